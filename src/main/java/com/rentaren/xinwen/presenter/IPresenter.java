/*
 * Base for presenters that bind one view: onTakeView stores it in mView, and unTakeView clears
 * both view and context, so getContext then returns null.
 */
package com.rentaren.xinwen.presenter;

import android.content.Context;

import com.rentaren.xinwen.base.BasePresenter;

public abstract class IPresenter<T> extends BasePresenter {
    protected T mView;
    private Context mContext;

    public IPresenter(Context context) {
        mContext = context;
    }

    public void onTakeView(T view) {
        mView = view;
    }

    public void unTakeView() {
        mView = null;
        mContext = null;
    }

    public Context getContext() {
        return mContext;
    }

}
