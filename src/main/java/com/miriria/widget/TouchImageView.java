package com.miriria.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that zooms with two fingers, from its fitted size up to MAX_SCALE times it, and pans
 * with a finger while zoomed. Zooming back out to the fitted size restores the layout's scale
 * type.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private final ScaleGestureDetector mScaleDetector;
    private final Matrix mMatrix = new Matrix();
    private ScaleType mFitScaleType;
    /**
     * Zoom relative to the fitted size; 1 means not zoomed.
     */
    private float mScale = 1f;
    private float mLastX, mLastY;
    private int mLastPointerCount;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = Math.max(1f / mScale, Math.min(detector.getScaleFactor(), MAX_SCALE / mScale));
                if (mScale == 1f) {
                    // Zooming starts from the matrix the fitting scale type worked out.
                    mFitScaleType = getScaleType();
                    mMatrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                mScale *= factor;
                if (mScale < 1.01f) {
                    mScale = 1f;
                    setScaleType(mFitScaleType);
                } else {
                    mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    setImageMatrix(mMatrix);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // The pan follows the centre of the touching fingers. When a finger goes down or up the
        // centre jumps, so that move only takes the new centre.
        int pointerCount = event.getPointerCount();
        float x = 0, y = 0;
        for (int i = 0; i < pointerCount; i++) {
            x += event.getX(i) / pointerCount;
            y += event.getY(i) / pointerCount;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && pointerCount == mLastPointerCount && mScale > 1f) {
            mMatrix.postTranslate(x - mLastX, y - mLastY);
            setImageMatrix(mMatrix);
        }
        mLastX = x;
        mLastY = y;
        mLastPointerCount = event.getActionMasked() == MotionEvent.ACTION_MOVE ? pointerCount : 0;
        return true;
    }
}
