package com.miriria.widget.swiperecyclerview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Row with a swipe menu. The first child is the content and fills the row; the second is the
 * menu, laid out just past the right edge. Dragging left scrolls the menu in; on release the row
 * opens fully if more than half of the menu shows and closes otherwise. A tap that is not a drag
 * still reaches the row's own click listener.
 */
public class SwipeMenuLayout extends FrameLayout {

    private final int mTouchSlop;
    private float mDownX, mDownY, mLastX;
    private boolean mDragging;
    private ObjectAnimator mAnimator;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void smoothCloseMenu() {
        smoothScrollTo(0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left, height = bottom - top;
        getChildAt(0).layout(0, 0, width, height);
        View menu = getChildAt(1);
        menu.layout(width, 0, width + menu.getMeasuredWidth(), height);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return trackDrag(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean wasDragging = mDragging;
        if (trackDrag(ev)) {
            if (!wasDragging) {
                // The gesture became a drag, so it must not end as a click.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Follows a horizontal drag, returning true while the gesture is one (its final UP included).
     */
    private boolean trackDrag(MotionEvent ev) {
        float x = ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = x;
                mDownY = ev.getY();
                mDragging = false;
                if (mAnimator != null) {
                    mAnimator.cancel();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(x - mDownX);
                if (!mDragging && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
                    mDragging = true;
                    mLastX = x;
                    // Keeps the list from taking the gesture over for a vertical scroll.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mDragging) {
                    int scrollX = getScrollX() + (int) (mLastX - x);
                    scrollTo(Math.max(0, Math.min(scrollX, getMenuWidth())), 0);
                    mLastX = x;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    smoothScrollTo(getScrollX() * 2 > getMenuWidth() ? getMenuWidth() : 0);
                    return true;
                }
                break;
        }
        return mDragging;
    }

    private int getMenuWidth() {
        return getChildAt(1).getWidth();
    }

    private void smoothScrollTo(int x) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ObjectAnimator.ofInt(this, "scrollX", getScrollX(), x).setDuration(200);
        mAnimator.start();
    }
}
