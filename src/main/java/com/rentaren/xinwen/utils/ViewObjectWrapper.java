/*
 * Gives an animator a "height" property backed by the view's layout params.
 */
package com.rentaren.xinwen.utils;

import android.view.View;

/**
 * 包装 View，供属性动画改变其高度
 */
public class ViewObjectWrapper {
    private final View mTarget;

    public ViewObjectWrapper(View target) {
        mTarget = target;
    }

    public int getHeight() {
        // This is the layout-param value, not the measured size, so MATCH_PARENT and WRAP_CONTENT
        // read as -1 and -2.
        return mTarget.getLayoutParams().height;
    }

    public void setHeight(int height) {
        mTarget.getLayoutParams().height = height;
        mTarget.requestLayout();
    }
}
