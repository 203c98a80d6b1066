package com.miriria.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose height follows its width at RATIO (height / width). Only the square is used.
 */
public class CustomRatioImageView extends ImageView {

    private static final float RATIO = 1f;

    public CustomRatioImageView(Context context) {
        super(context);
    }

    public CustomRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        setMeasuredDimension(width, Math.round(width * RATIO));
    }
}
