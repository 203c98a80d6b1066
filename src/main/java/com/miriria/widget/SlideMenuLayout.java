/*
 * A two-child FrameLayout in which child 0 is the content and child 1 is a menu kept just past the
 * right edge, so dragging the content left reveals the menu beside it. ViewDragHelper moves the
 * content during a drag, and each move repositions the menu through updateSlideMenu. On release, a
 * Scroller animates to fully open or fully closed, and computeScroll applies each frame to both
 * views. After every menu placement the listener hears opened, closed or sliding. Both children
 * must exist by onFinishInflate, since every other method uses them.
 */
package com.miriria.widget;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class SlideMenuLayout extends FrameLayout {

    private static final String TAG = SlideMenuLayout.class.getSimpleName();

    /**
     * Filled only in onFinishInflate from children 0 and 1; the content's x is zero or negative,
     * and the menu's x is derived from it.
     */
    private View mContent, mSlideMenu;

    private ViewDragHelper mDragHelper;
    private Scroller mScroller;
    private boolean mCanSlide = true;
    private OnMenuSlidingListener mListener;
    /**
     * Milliseconds for an animation across the full menu width; shorter distances get a
     * proportional share.
     */
    private static final int TOTAL_SCROLL_TIME = 300;
    /**
     * Fraction of the menu width that must be showing at release for the menu to snap open rather
     * than closed.
     */
    private static final double OPEN_CLOSE_RADIO = 0.5;

    public interface OnMenuSlidingListener {

        void menuOpened();

        /**
         * menuOffsets is the number of menu pixels now visible, from 0 up to menuWidth.
         */
        void menuSliding(float menuOffsets, int menuWidth);

        void menuClosed();

    }

    public void setOnMenuSlidingListener(OnMenuSlidingListener listener) {
        mListener = listener;
    }

    public boolean canSlide() {
        return mCanSlide;
    }

    public void setCanSlide(boolean canSlide) {
        mCanSlide = canSlide;
    }

    public SlideMenuLayout(Context context) {
        this(context, null);
    }

    public SlideMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A sensitivity of 0.1 makes ViewDragHelper scale its touch slop by 1/0.1, so a finger
        // must move ten times the usual slop before a drag starts.
        mDragHelper = ViewDragHelper.create(this, 0.1f, new DragCallback());
        // Only the Scroller's x is used: it holds the visible menu offset as a positive number,
        // which computeScroll negates into the content's x.
        mScroller = new Scroller(getContext(), new AccelerateDecelerateInterpolator());
    }

    /**
     * 获取到当前的View
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContent = getChildAt(0);
        mSlideMenu = getChildAt(1);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Every layout pass puts the menu just right of the content, which keeps its offset.
        mSlideMenu.setX(getMeasuredWidth() + mContent.getX());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here, so the drag helper sees every
        // move and the release.
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    /**
     * 设置菜单离屏幕最左边的距离
     */
    private void updateSlideMenu(int contentLeft) {
        // Example: a layout 1080 wide, a 300 menu and contentLeft -120 give menu x 960, which
        // shows 120 px. If contentLeft goes past -300, the else branch pins the menu at 780, fully
        // open.
        int menuLeft = getMeasuredWidth() + contentLeft;
        int slideMenuWidth = mSlideMenu.getMeasuredWidth();
        if ((contentLeft + slideMenuWidth) > 0) {
            mSlideMenu.setX(menuLeft);
        } else {
            mSlideMenu.setX(getMeasuredWidth() - slideMenuWidth);
        }
        updateSlidingListener();
    }

    private void updateSlidingListener() {
        if(mListener == null)return;
        // The float comparisons must hit the exact end positions; any x between them reports the
        // visible pixel count as sliding.
        if ( mSlideMenu.getX() == getMeasuredWidth()) {
            mListener.menuClosed();
        }else if( mSlideMenu.getX() == getMeasuredWidth() - getMenuWidth()){
            mListener.menuOpened();
        } else {
            mListener.menuSliding(getMenuOffset(),getMenuWidth());
        }
    }

    /**
     * 关闭当前的菜单
     */
    public void smoothCloseMenu() {
        // Scrolls from the current offset down to 0. Example: 120 px showing on a 300 menu gives
        // 0.4 * 300 = 120 ms.
        int distanceX = (int) -getMenuOffset();
        int scrollTime = (int) (((getMenuOffset() / (float) getMenuWidth())) * TOTAL_SCROLL_TIME);
        mScroller.startScroll((int)getMenuOffset(), 0, distanceX, 0, scrollTime);
        // The redraw triggers computeScroll, which advances the animation frame by frame.
        invalidate();
    }

    /**
     * 打开当前菜单
     */
    public void smoothOpenMenu() {
        int distanceX = (int) (getMenuWidth() - getMenuOffset());
        // Example: 150 left to open on a 300 menu gives 0.5 * 300 = 150 ms.
        int scrollTime = (int) ((distanceX * 1.0f / getMenuWidth()) * TOTAL_SCROLL_TIME);
        mScroller.startScroll((int)getMenuOffset(), 0, distanceX, 0, scrollTime);
        invalidate();
    }

    public void closeMenu() {
        // Jumps closed without animation; the menu is placed as if the content's left were 0.
        mContent.setX(getPaddingLeft());
        updateSlideMenu(0);
    }

    public void openMenu() {
        // Jumps fully open without animation: the content shifts left by the menu width, the menu
        // sits at width minus menu width, and the listener hears menuOpened.
        mContent.setX(getMenuWidth() * -1 );
        updateSlideMenu(getMenuWidth() * -1);
    }

    private class DragCallback extends ViewDragHelper.Callback{
        @Override
        public boolean tryCaptureView(View child, int pointerId) {

            // Only the content can be grabbed, and only while sliding is enabled; the menu itself
            // never drags.
            return mCanSlide && child == mContent;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {

            // Keeps left between minus the menu width and 0. Example: with a 300 menu, a drag to
            // -400 stops at -300, and a drag right of 0 stops at 0.
            if(left > 0){
                left = 0;
            }else if(mSlideMenu.getMeasuredWidth() + left <= 0){
                left = mSlideMenu.getMeasuredWidth() * -1;
            }
            return left;
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Velocity is ignored; only the position decides. With a 300 menu, 151 px showing
            // opens it, and 150 closes it.
            if(getMenuOffset() > getMenuWidth() * OPEN_CLOSE_RADIO){
                //打开当前的SlideMenu
                smoothOpenMenu();
            }else{
                //关闭当前的菜单
                smoothCloseMenu();
            }
        }

        @Override
        public void onViewPositionChanged(final View changedView, int left, int top, int dx, int dy) {
            // The menu update runs in a later main-thread message and reads the content's x at
            // that moment instead of the left argument.
            post(new Runnable() {
                @Override
                public void run() {
                    updateSlideMenu((int) changedView.getX());
                }
            });

        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A positive range lets ViewDragHelper count horizontal motion toward its slop check,
            // so a drag can begin over clickable content.
            return getMenuWidth();
        }
    }

    /**
     * 获取的是当前菜单的宽度
     */
    private int getMenuWidth() {
        return mSlideMenu.getMeasuredWidth();
    }

    /**
     * 获取出当前菜单的偏移量
     */
    private float getMenuOffset() {
        // Visible menu width in pixels: 0 when closed, equal to the menu width when fully open.
        return getMeasuredWidth() - mSlideMenu.getX();
    }

    boolean isMenuOut() {
        // True once the truncated offset reaches the full menu width.
        return (int)getMenuOffset() >= mSlideMenu.getMeasuredWidth();
    }

    @Override
    public void computeScroll() {
        // While the Scroller runs, each frame moves the content to -currX, re-places the menu, and
        // asks for another frame until the animation ends.
        if(mScroller.computeScrollOffset()){
            mContent.setX(mScroller.getCurrX() * -1);
            updateSlideMenu(mScroller.getCurrX() * -1);
            postInvalidate();
        }
    }
}
