/*
 * Keeps the context and index view given to its constructor; beyond BasePresenter it adds no
 * behavior.
 */
package com.rentaren.xinwen.presenter;

import android.content.Context;

import com.rentaren.xinwen.base.BasePresenter;
import com.rentaren.xinwen.view.IIndexView;

public class IndexPresenter extends BasePresenter {

    private Context context;
    private IIndexView iIndexView;

    public IndexPresenter(Context context, IIndexView iIndexView) {
        this.context = context;
        this.iIndexView = iIndexView;
    }

}
