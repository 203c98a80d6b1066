/*
 * Draws a horizontal range selector: two indicator drawables mark the ends of a selected span, the
 * area outside the span is filled with one color, and thin bars along the top and bottom edges
 * join the indicators. Progress values from 0 to mMax map to pixel positions through mSeekWidth,
 * the content width left after both indicator widths. The place methods turn progress into
 * indicator bounds, and freshProgress turns bounds back into progress. The bounds are created on
 * the first onDraw, so the placement calls do nothing before then. Touch drags move one indicator,
 * or the whole span when enabled, and report each change to an optional listener.
 */
package com.miriria.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class SelectableRectSeekBar extends View {
    /**
     * Fill color for the area outside the selected span; the outRectColor attribute replaces it
     * when present.
     */
    private int mOutRectColor = Color.BLACK;
    private int mSideColor = Color.BLACK;

    private Paint mOutRectPaint;
    private Paint mSidePaint;

    /**
     * Extra pixels added on each side of an indicator's bounds when hit-testing, so a touch up to
     * 40 px outside an indicator still grabs it.
     */
    public static final int TOUCH_SLOP = 40;

    /**
     * The indicator drawn at the left end of the selected range.
     */
    private Drawable mLeftIndicator = getResources().getDrawable(android.R.drawable.btn_radio);
    /**
     * Defaults to the very same Drawable instance as the left indicator; onDraw sets each one's
     * bounds right before drawing it, so one shared instance still draws both ends in place.
     */
    private Drawable mRightIndicator = mLeftIndicator;

    /**
     * Thickness in pixels of the top and bottom bars; 0 unless the sideWidth attribute sets it.
     */
    private float mSideWidth = 0;

    /**
     * Indicator bounds in view coordinates; null until the first onDraw creates them, then
     * rewritten in place by the placement and touch code.
     */
    private Rect mLeftIndicatorBounds;
    private Rect mRightIndicatorBounds;

    /**
     * Optional drawables shown instead of the normal indicator while mMode names that side; null
     * when the attribute is absent, and then the normal drawable is drawn.
     */
    private Drawable mLeftIndicatorSelected;
    private Drawable mRightIndicatorSelected;

    /**
     * Positions from 0 to mMax; the setters keep mLeftProgress no greater than mRightProgress.
     */
    private int mLeftProgress;
    private int mRightProgress;
    /**
     * Smallest and largest allowed gap between the indicators, in progress units; converted to
     * pixels by getMinSeekWidth and getMaxSeekWidth and applied only while a single indicator is
     * dragged.
     */
    private int mMinLimit;
    private int mMaxLimit;

    /**
     * Progress value that matches the full mSeekWidth; every progress-to-pixel conversion divides
     * by it.
     */
    private int mMax;

    /**
     * The gap between the two indicators, kept in step by placeCenterBounds; a touch inside it can
     * start a center drag.
     */
    private Rect mCenterBounds = new Rect();

    /**
     * Snapshot of the dragged rectangle taken on ACTION_DOWN; each move offsets this snapshot by
     * the total distance from the down point rather than the previous position, and ACTION_UP
     * clears it.
     */
    private Rect mOriginalRect;

    /**
     * The length of the track the indicators move along (content width minus both indicator widths).
     */
    private float mSeekWidth = -1;

    /**
     * When false, touches inside the gap are ignored and only the indicators can be dragged.
     */
    private boolean mCanMoveCenter;

    /**
     * Touch point recorded on ACTION_DOWN; moves are measured from tX, while tY is used only for
     * that first hit test.
     */
    private float tX;
    private float tY;
    /**
     * What is being dragged or highlighted; null at first and after a center drag ends, and passed
     * to the listener as it stands.
     */
    private Mode mMode;
    private OnProgressChangedListener listener;

    public SelectableRectSeekBar(Context context) {
        super(context);
        init(null, 0);
    }

    public SelectableRectSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public SelectableRectSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    public int getMax() {return mMax;}
    /**
     * Distance from the right indicator's left edge to the view's right edge, padding included;
     * like getLeftStroke it reads bounds that exist only after the first onDraw.
     */
    public int getRightStroke() {return getWidth() - mRightIndicatorBounds.left;}
    public int getLeftStroke() {return mLeftIndicatorBounds.right;}

    /**
     * Reads the styled attributes, each falling back to the field's current value or 0, then
     * builds both paints from the resolved colors.
     */
    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.SelectableRectSeekBar, defStyle, 0);

        mOutRectColor = a.getColor(R.styleable.SelectableRectSeekBar_outRectColor, mOutRectColor);
        mSideColor = a.getColor(R.styleable.SelectableRectSeekBar_sideColor, mSideColor);

        mSideWidth = a.getDimensionPixelSize(R.styleable.SelectableRectSeekBar_sideWidth, (int) mSideWidth);

        mLeftProgress = a.getInt(R.styleable.SelectableRectSeekBar_leftProgress, 0);
        mRightProgress = a.getInt(R.styleable.SelectableRectSeekBar_rightProgress, 0);

        mMinLimit = a.getInt(R.styleable.SelectableRectSeekBar_minLimit, 0);
        // The defaults for maxLimit and max are the fields' current values, still 0 at this point.
        mMaxLimit = a.getInt(R.styleable.SelectableRectSeekBar_maxLimit, mMaxLimit);

        mMax = a.getInt(R.styleable.SelectableRectSeekBar_max, mMax);

        // setCallback lets a state or animated drawable ask this view to redraw.
        if (a.hasValue(R.styleable.SelectableRectSeekBar_leftIndicatorSelected)) {
            mLeftIndicatorSelected = a.getDrawable(R.styleable.SelectableRectSeekBar_leftIndicatorSelected);
            mLeftIndicatorSelected.setCallback(this);
        }

        if (a.hasValue(R.styleable.SelectableRectSeekBar_leftIndicator)) {
            mLeftIndicator = a.getDrawable(R.styleable.SelectableRectSeekBar_leftIndicator);
            mLeftIndicator.setCallback(this);
        }

        if (a.hasValue(R.styleable.SelectableRectSeekBar_rightIndicator)) {
            mRightIndicator = a.getDrawable(R.styleable.SelectableRectSeekBar_rightIndicator);
            mRightIndicator.setCallback(this);
        }

        if (a.hasValue(R.styleable.SelectableRectSeekBar_rightIndicatorSelected)) {
            mRightIndicatorSelected = a.getDrawable(R.styleable.SelectableRectSeekBar_rightIndicatorSelected);
            mRightIndicatorSelected.setCallback(this);
        }

        // The TypedArray must be recycled once read; nothing uses it after this.
        a.recycle();

        // Set up the paints
        mOutRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mOutRectPaint.setColor(mOutRectColor);

        mSidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSidePaint.setColor(mSideColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        int width = getWidth() - paddingLeft - paddingRight;
        int height = getHeight() - paddingTop - paddingBottom;

        // An indicator whose intrinsic height differs from the content height is replaced by a
        // scaled copy; scaleImage returns non-bitmap drawables unchanged, so for those this test
        // runs again on every draw.
        if (mLeftIndicator.getIntrinsicHeight() != height) {
            mLeftIndicator = scaleImage(mLeftIndicator, height / mLeftIndicator.getIntrinsicHeight());
        }

        if (mRightIndicator.getIntrinsicHeight() != height) {
            mRightIndicator = scaleImage(mRightIndicator, height / mRightIndicator.getIntrinsicHeight());
        }

        // Each bar is mSideWidth tall at the top or bottom of the content area; their left and
        // right edges are overwritten below with the gap between the indicators.
        Rect topSideR = new Rect(paddingLeft, paddingTop, paddingLeft + width, (int) (paddingTop+mSideWidth));
        Rect bottomSideR = new Rect(paddingLeft, (int) (paddingTop+height-mSideWidth), paddingLeft + width, paddingTop + height);

        // -1 marks a track length not yet computed. With a 240 px content width and two 20 px
        // indicators it becomes 200.
        if (mSeekWidth == -1) {
            mSeekWidth = width - mLeftIndicator.getIntrinsicWidth() - mRightIndicator.getIntrinsicWidth();
        }

        // place bounds.
        if (mLeftIndicatorBounds == null) {
            // Create left indicator's bounds.
            mLeftIndicatorBounds = new Rect(paddingLeft, paddingTop, paddingLeft + mLeftIndicator.getIntrinsicWidth(),
                    paddingTop + height);
            // Create right indicator's bounds.
            mRightIndicatorBounds = new Rect(mLeftIndicatorBounds.right, paddingTop, mLeftIndicatorBounds.right + mRightIndicator.getIntrinsicWidth(),
                    paddingTop + height);
            // The right indicator is placed first, starting from the left one's initial bounds at
            // the track start, then the left one is placed so it is clamped against the right
            // one's final position.
            placeRightIndicator();
            placeLeftIndicator();
        }

        // The left outside fill runs from the content edge to the middle of the left indicator and
        // is drawn first, so the indicator covers its last half-width.
        canvas.drawRect(paddingLeft, paddingTop, mLeftIndicatorBounds.left + mLeftIndicator.getIntrinsicWidth() / 2,
                paddingTop + height, mOutRectPaint);

        // The selected drawable is used only while mMode names this side and one was supplied.
        if (mMode == Mode.LEFT && mLeftIndicatorSelected != null) {
            mLeftIndicatorSelected.setBounds(mLeftIndicatorBounds);

            mLeftIndicatorSelected.draw(canvas);
        } else {
            mLeftIndicator.setBounds(mLeftIndicatorBounds);
            mLeftIndicator.draw(canvas);
        }

        // The right outside fill starts at the middle of the right indicator and runs to the
        // content's right edge.
        canvas.drawRect(mRightIndicatorBounds.left + mRightIndicator.getIntrinsicWidth() / 2, paddingTop, paddingLeft + width,
                paddingTop + height, mOutRectPaint);
        if (mMode == Mode.RIGHT && mRightIndicatorSelected != null) {
            mRightIndicatorSelected.setBounds(mRightIndicatorBounds);

            mRightIndicatorSelected.draw(canvas);
        } else {
            mRightIndicator.setBounds(mRightIndicatorBounds);
            mRightIndicator.draw(canvas);
        }

        // The bars span exactly the gap, so they have zero width when the indicators touch.
        topSideR.left = bottomSideR.left = mLeftIndicatorBounds.right;
        topSideR.right = bottomSideR.right = mRightIndicatorBounds.left;

        canvas.drawRect(topSideR, mSidePaint);
        canvas.drawRect(bottomSideR, mSidePaint);
    }

    /**
     * Maps a progress value to the left indicator's bounds: its left edge sits mSeekWidth *
     * progress / mMax past the left padding. With padding 0, mSeekWidth 200, mMax 100 and progress
     * 25 that is 50, giving bounds 50 to 70 for a 20 px indicator. The result never overlaps the
     * right indicator, and the gap rectangle is updated afterwards.
     */
    private void placeLeftIndicator(int progress) {
        // The left indicator can not pass the right indicator.
        if (mLeftIndicatorBounds != null) {
            // Equal progress values put the left indicator flush against the right one without
            // computing a position.
            if (progress == mRightProgress) {
                mLeftIndicatorBounds.right = mRightIndicatorBounds.left;
                mLeftIndicatorBounds.left = mRightIndicatorBounds.left - mLeftIndicator.getIntrinsicWidth();
            } else {
                int paddingLeft = getPaddingLeft();

                int left = (int) (paddingLeft + mSeekWidth * progress / mMax);
                int right = left + mLeftIndicator.getIntrinsicWidth();

                // A position that would cross into the right indicator is clamped to sit flush
                // against it.
                if (right <= mRightIndicatorBounds.left) {
                    mLeftIndicatorBounds.left = left;
                    mLeftIndicatorBounds.right = right;
                } else {
                    mLeftIndicatorBounds.right = mRightIndicatorBounds.left;
                    mLeftIndicatorBounds.left = mRightIndicatorBounds.left - mLeftIndicator.getIntrinsicWidth();
                }
            }
            placeCenterBounds();
        }
    }

    private void placeLeftIndicator() {
        placeLeftIndicator(mLeftProgress);
    }

    /**
     * Places the right indicator from mRightProgress; its track starts one left-indicator width
     * past the padding, so with the numbers above progress 75 gives a left edge of 20 + 150 = 170.
     * A position inside the left indicator is pushed flush to that indicator's right edge.
     */
    private void placeRightIndicator() {
        if (mRightIndicatorBounds != null) {
            int paddingLeft = getPaddingLeft();

            int left = (int) (paddingLeft + mLeftIndicator.getIntrinsicWidth() + mSeekWidth * mRightProgress / mMax);
            int right = left + mRightIndicator.getIntrinsicWidth();

            if (left >= mLeftIndicatorBounds.right) {
                mRightIndicatorBounds.left = left;
                mRightIndicatorBounds.right = right;
            } else {
                mRightIndicatorBounds.left = mLeftIndicatorBounds.right;
                mRightIndicatorBounds.right = mLeftIndicatorBounds.right + mRightIndicator.getIntrinsicWidth();
            }
            placeCenterBounds();
        }
    }

    /**
     * Copies the gap into mCenterBounds, left and top from the left indicator and right and bottom
     * from the right one; each half is skipped while its bounds are null.
     */
    private void placeCenterBounds() {
        if (mLeftIndicatorBounds != null) {
            mCenterBounds.top = mLeftIndicatorBounds.top;
            mCenterBounds.left = mLeftIndicatorBounds.right;
        }

        if (mRightIndicatorBounds != null) {
            mCenterBounds.right = mRightIndicatorBounds.left;
            mCenterBounds.bottom = mRightIndicatorBounds.bottom;
        }

    }

    /**
     * ACTION_DOWN picks a target by testing the left indicator, then the right, then the gap, so
     * an area both slop boxes cover goes to the left indicator. Returning false from ACTION_DOWN
     * means no further events of that gesture reach this view. ACTION_MOVE uses only the
     * horizontal distance from the down point.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:// 按下

                tX = event.getX();
                tY = event.getY();
                if (isTouchLeftIndicator((int) tX, (int) tY)) {
                    mMode = Mode.LEFT;

                    mOriginalRect = new Rect(mLeftIndicatorBounds);

                    invalidate();

                    // Progress is recomputed and reported on touch down, so the listener hears of
                    // a press even if nothing moves.
                    freshProgress();
                } else if (isTouchRightIndicator((int) tX, (int) tY)) {
                    mMode = Mode.RIGHT;

                    mOriginalRect = new Rect(mRightIndicatorBounds);

                    invalidate();

                    freshProgress();
                } else if (mCanMoveCenter && isTouchCenter((int) tX, (int) tY)) {
                    mMode = Mode.CENTER;
                    mOriginalRect = new Rect(mCenterBounds);
                    freshProgress();
                } else {
                    result = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float dx = x - tX;

                if (mMode == Mode.LEFT) {
                    // leftLimit is where the left edge must stop so the gap stays at most
                    // getMaxSeekWidth pixels, but never before the left padding. With the right
                    // indicator at 170, a 100 px max gap and a 20 px indicator it is 50.
                    float leftLimit = Math.max(mRightIndicatorBounds.left - getMaxSeekWidth() - mLeftIndicator.getIntrinsicWidth(), getPaddingLeft());
                    // Tested first, so when both limits are crossed the max-gap limit wins.
                    if (mOriginalRect.left + dx < leftLimit) {
                        placeLeftIndicatorToLeftLimit(leftLimit);
                    } else if (mOriginalRect.right + dx > mRightIndicatorBounds.left - getMinSeekWidth()) {
                        placeLeftIndicatorToRightLimit();
                    } else {
                        mLeftIndicatorBounds.left = (int) (mOriginalRect.left + dx);
                        mLeftIndicatorBounds.right = (int) (mOriginalRect.right + dx);
                    }
                    notifyPositionChanged();
                } else if (mMode == Mode.RIGHT) {
                    // Mirror of the left case: the right edge stops at the content's right edge or
                    // where the gap would exceed getMaxSeekWidth, whichever is smaller.
                    float rightLimit = Math.min(getWidth() - getPaddingRight(), mLeftIndicatorBounds.right + getMaxSeekWidth() +
                            mRightIndicator.getIntrinsicWidth());
                    if (mOriginalRect.right + dx > rightLimit) {
                        placeRightIndicatorToRightLimit(rightLimit);
                    } else if (mOriginalRect.left + dx < mLeftIndicatorBounds.right + getMinSeekWidth()) {
                        placeRightIndicatorToLeftLimit();
                    } else {
                        mRightIndicatorBounds.left = (int) (mOriginalRect.left + dx);
                        mRightIndicatorBounds.right = (int) (mOriginalRect.right + dx);
                    }
                    notifyPositionChanged();
                } else if (mMode == Mode.CENTER) {
                    // mOriginalRect is the gap here, so its left edge is the left indicator's
                    // right edge. If the shift would push the left indicator past the padding, it
                    // is pinned there and the right one is rebuilt getCenterSeekWidth pixels away.
                    if (mOriginalRect.left + dx < getPaddingLeft()+mLeftIndicator.getIntrinsicWidth()) {
                        mLeftIndicatorBounds.left = getPaddingLeft();
                        mLeftIndicatorBounds.right = mLeftIndicatorBounds.left + mLeftIndicator.getIntrinsicWidth();

                        mRightIndicatorBounds.left = (int) (mLeftIndicatorBounds.right + getCenterSeekWidth());
                        mRightIndicatorBounds.right = mRightIndicatorBounds.left + mRightIndicator.getIntrinsicWidth();
                    } else if (mOriginalRect.right + dx > getWidth()-getPaddingRight()-mRightIndicator.getIntrinsicWidth()) {
                        mRightIndicatorBounds.right = getWidth() - getPaddingRight();
                        mRightIndicatorBounds.left = mRightIndicatorBounds.right - mRightIndicator.getIntrinsicWidth();

                        mLeftIndicatorBounds.right = (int) (mRightIndicatorBounds.left - getCenterSeekWidth());
                        mLeftIndicatorBounds.left = mLeftIndicatorBounds.right - mLeftIndicator.getIntrinsicWidth();
                    } else {
                        // Otherwise both indicators move by dx and the snapshot's gap width is
                        // kept.
                        mLeftIndicatorBounds.right = (int) (mOriginalRect.left + dx);
                        mLeftIndicatorBounds.left = mLeftIndicatorBounds.right - mLeftIndicator.getIntrinsicWidth();

                        mRightIndicatorBounds.left = (int) (mOriginalRect.right + dx);
                        mRightIndicatorBounds.right = mRightIndicatorBounds.left + mRightIndicator.getIntrinsicWidth();
                    }
                    notifyPositionChanged();
                } else {
                    result = false;
                }
                break;
            // A center drag clears mMode and consumes the event; after an indicator drag mMode
            // stays set, so that indicator keeps its selected drawable, and false is returned.
            case MotionEvent.ACTION_UP:
                mOriginalRect = null;
                if (mMode == Mode.CENTER) {
                    mMode = null;
                } else {
                    result = false;
                }
                break;
            // Other actions, such as cancel, go to the default View handling.
            default:
                result = super.onTouchEvent(event);
                break;
        }
        return result;
    }

    /**
     * The gap is updated first so the next hit test sees it, then progress is recomputed and
     * reported, then a redraw is requested.
     */
    private void notifyPositionChanged() {
        placeCenterBounds();
        freshProgress();
        invalidate();
    }

    /**
     * Current span in track pixels: with mSeekWidth 200, mMax 100 and progresses 25 and 75 it is
     * 100.
     */
    private float getCenterSeekWidth() {
        return mSeekWidth * (mRightProgress - mLeftProgress) / mMax;
    }

    private float getMinSeekWidth() {
        return mSeekWidth * mMinLimit / mMax;
    }

    private float getMaxSeekWidth() {
        return (float) mMaxLimit / mMax * mSeekWidth;
    }

    /**
     * Inverse of the place methods: each progress is the indicator's track offset scaled by mMax /
     * mSeekWidth and truncated. Left bounds 50 to 70 and a right left edge of 170 give 100 * (70 -
     * 20) / 200 = 25 and 100 * (170 - 20) / 200 = 75. The right side subtracts the left
     * indicator's width because its track begins after it.
     */
    private void freshProgress() {
        mLeftProgress = (int) (mMax * (mLeftIndicatorBounds.right - getPaddingLeft() - mLeftIndicator.getIntrinsicWidth()) / mSeekWidth);
        mRightProgress = (int) (mMax * (mRightIndicatorBounds.left - getPaddingLeft() - mLeftIndicator.getIntrinsicWidth()) / mSeekWidth);

        notifyProgress(true);
    }

    /**
     * Rounding up keeps the gap from falling below the minimum.
     */
    private void placeRightIndicatorToLeftLimit() {
        mRightIndicatorBounds.left = (int) Math.ceil(mLeftIndicatorBounds.right + getMinSeekWidth());
        mRightIndicatorBounds.right = mRightIndicatorBounds.left + mRightIndicator.getIntrinsicWidth();
    }

    /**
     * For positive positions the truncating cast can only widen the gap.
     */
    private void placeLeftIndicatorToRightLimit() {
        mLeftIndicatorBounds.right = (int) (mRightIndicatorBounds.left - getMinSeekWidth());
        mLeftIndicatorBounds.left = mLeftIndicatorBounds.right - mLeftIndicator.getIntrinsicWidth();
    }

    private void placeRightIndicatorToRightLimit(float rightLimit) {
        mRightIndicatorBounds.right = (int) rightLimit;
        mRightIndicatorBounds.left = mRightIndicatorBounds.right - mRightIndicator.getIntrinsicWidth();
    }

    private void placeLeftIndicatorToLeftLimit(float leftLimit) {
        mLeftIndicatorBounds.left = (int) leftLimit;
        mLeftIndicatorBounds.right = mLeftIndicatorBounds.left + mLeftIndicator.getIntrinsicWidth();
    }

    /**
     * A size change recomputes the track and indicator positions from the stored progress.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resizeBounds();
    }

    /**
     * Rescales the indicators to the content height, recomputes mSeekWidth and re-places both
     * indicators; a content area with no width or height leaves everything as it was. A 48 px tall
     * bitmap in 72 px of content is scaled by 1.5.
     */
    private void resizeBounds() {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        int width = getWidth() - paddingLeft - paddingRight;
        int height = getHeight() - paddingTop - paddingBottom;

        if (height <= 0 || width <= 0) return;

        if (mLeftIndicator.getIntrinsicHeight() != height) {
            mLeftIndicator = scaleImage(mLeftIndicator, 1.0f * height / mLeftIndicator.getIntrinsicHeight());
        }

        if (mRightIndicator.getIntrinsicHeight() != height) {
            mRightIndicator = scaleImage(mRightIndicator, 1.0f * height / mRightIndicator.getIntrinsicHeight());
        }

        mSeekWidth = width - mLeftIndicator.getIntrinsicWidth() - mRightIndicator.getIntrinsicWidth();

        // Before the first draw the bounds are still null, so these calls do nothing and only
        // mSeekWidth takes effect. The left one is placed again against the right one's new bounds.
        placeLeftIndicator();
        placeRightIndicator();
        placeLeftIndicator();
    }

    /**
     * Padding shifts the content area, so positions are recomputed as for a size change.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        resizeBounds();
    }

    private boolean isTouchCenter(int x, int y) {
        return mCenterBounds.contains(x, y);
    }

    /**
     * The box grows by TOUCH_SLOP on every side, except that its right side stops at the
     * indicator's edge when the space before the right indicator is no wider than the slop. The
     * conditional operator binds looser than ||, so being inside the bounds or having that room
     * both select the full box.
     */
    private boolean isTouchLeftIndicator(int x, int y) {
        if (mLeftIndicator == null) {
            return false;
        }

        int left = mLeftIndicatorBounds.left - TOUCH_SLOP;
        int top = mLeftIndicatorBounds.top - TOUCH_SLOP;

        int right = mLeftIndicatorBounds.right + TOUCH_SLOP;
        int bottom = mLeftIndicatorBounds.bottom + TOUCH_SLOP;

        // Without room before the right indicator, the slop does not extend to the right.
        return mLeftIndicatorBounds.contains(x, y) ||
                mLeftIndicatorBounds.right + TOUCH_SLOP < mRightIndicatorBounds.left
                ? x >= left && x <= right && y >= top && y <= bottom
                : x >= left && x <= mLeftIndicatorBounds.right && y >= top && y <= bottom;
    }

    /**
     * Mirror of the left test: the box's left side stops at the indicator's edge when the gap is
     * no wider than TOUCH_SLOP.
     */
    private boolean isTouchRightIndicator(int x, int y) {
        if (mRightIndicator == null) {
            return false;
        }

        int left = mRightIndicatorBounds.left - TOUCH_SLOP;
        int top = mRightIndicatorBounds.top - TOUCH_SLOP;

        int right = mRightIndicatorBounds.right + TOUCH_SLOP;
        int bottom = mRightIndicatorBounds.bottom + TOUCH_SLOP;

        // Without room after the left indicator, the slop does not extend to the left.
        return mRightIndicatorBounds.contains(x, y) ||
                mRightIndicatorBounds.left - TOUCH_SLOP > mLeftIndicatorBounds.right
                ? x >= left && x <= right && y >= top && y <= bottom
                : x >= mRightIndicatorBounds.left && x <= right && y >= top && y <= bottom;
    }

    /**
     * Returns a resized copy of a bitmap drawable, with filtering off and sizes rounded to whole
     * pixels; a 48 by 48 bitmap with factor 1.5 becomes 72 by 72. Null and non-bitmap drawables
     * come back unchanged.
     */
    public Drawable scaleImage(Drawable image, float scaleFactor) {

        if ((image == null) || !(image instanceof BitmapDrawable)) {
            return image;
        }

        Bitmap b = ((BitmapDrawable)image).getBitmap();

        int sizeX = Math.round(image.getIntrinsicWidth() * scaleFactor);
        int sizeY = Math.round(image.getIntrinsicHeight() * scaleFactor);

        Bitmap bitmapResized = Bitmap.createScaledBitmap(b, sizeX, sizeY, false);

        image = new BitmapDrawable(getResources(), bitmapResized);

        return image;
    }

    /**
     * The new limit takes effect on the next drag; nothing is re-placed.
     */
    public void setMinLimit(int minLimit) {
        mMinLimit = minLimit;

        checkLimit();
    }

    /**
     * Only logs an inconsistent pair; both values are kept.
     */
    private void checkLimit() {
        if (mMaxLimit < mMinLimit) {
            Log.e(getClass().getSimpleName(), "Max limit is " + mMaxLimit + ", and it is less than min limit " + mMinLimit);
        }
    }

    public void setMaxLimit(int maxLimit) {
        mMaxLimit = maxLimit;

        checkLimit();
    }

    /**
     * Existing progress values are kept and the indicators move to their new pixel positions; the
     * left is placed twice so it is clamped against the right one's new place. The listener gets
     * fromUser false.
     */
    public void setMax(int max) {
        mMax = max;

        placeLeftIndicator();
        placeRightIndicator();
        placeLeftIndicator();

        invalidate();
        notifyProgress(false);
    }

    public Drawable getLeftIndicator() {
        return mLeftIndicator;
    }

    public Drawable getRightIndicator() {
        return mRightIndicator;
    }

    /**
     * mMode may be null when no drag is active.
     */
    private void notifyProgress(boolean fromUser) {
        if (null != listener) {
            listener.onProgress(mMode, mLeftProgress, mRightProgress, mMax, fromUser);
        }
    }

    public int getLeftProgress() {
        return mLeftProgress;
    }

    public int getRightProgress() {
        return mRightProgress;
    }

    /**
     * Clamps to the range 0 to mRightProgress, so a negative value becomes 0; only the left
     * indicator moves.
     */
    public void setLeftProgress(int progress) {
        if (progress <= 0) {
            mLeftProgress = 0;
        } else if (progress >= mRightProgress) {
            mLeftProgress = mRightProgress;
        } else {
            mLeftProgress = progress;
        }

        placeLeftIndicator(mLeftProgress);

        invalidate();

        notifyProgress(false);
    }

    /**
     * Only the right indicator is re-placed, and the listener gets fromUser false.
     */
    public void setRightProgress(int progress) {
        // The result is clamped to mLeftProgress through mMax.
        if (progress <= mLeftProgress) {
            mRightProgress = mLeftProgress;
        } else if (progress >= mMax) {
            mRightProgress = mMax;
        } else {
            mRightProgress = progress;
        }

        placeRightIndicator();

        invalidate();

        notifyProgress(false);
    }

    public void setCanMoveCenter(boolean canMoveCenter) {
        this.mCanMoveCenter = canMoveCenter;
    }

    public enum Mode { LEFT, RIGHT, CENTER }

    /**
     * fromUser is true for changes made by touch and false for those from the setters.
     */
    public interface OnProgressChangedListener {
        public void onProgress(Mode mode, int leftProgress, int rightProgress, int maxProgress, boolean fromUser);
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    /**
     * An EXACTLY spec is used as given; otherwise the view asks for the indicators' size plus
     * padding, capped by an AT_MOST size. Two 20 px indicators and 8 px padding on each side
     * request a width of 56.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMeasure = measureWidth(widthMeasureSpec);
        int heightMeasure = measureHeight(heightMeasureSpec);
        setMeasuredDimension(widthMeasure, heightMeasure);
    }

    private int measureHeight(int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int size = MeasureSpec.getSize(heightMeasureSpec);
        int result = size;
        if (mode != MeasureSpec.EXACTLY) {
            result = Math.max(mLeftIndicator.getIntrinsicHeight(), mRightIndicator.getIntrinsicHeight()) + getPaddingBottom() + getPaddingTop();
            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, size);
            }
        }
        return result;
    }

    private int measureWidth(int widthMeasureSpec) {
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int size = MeasureSpec.getSize(widthMeasureSpec);
        int result = size;
        if (mode != MeasureSpec.EXACTLY) {
            result = mLeftIndicator.getIntrinsicWidth() + mRightIndicator.getIntrinsicWidth() + getPaddingLeft() + getPaddingRight();
            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, size);
            }
        }
        return result;
    }

    /**
     * Chooses which indicator shows its selected drawable; the listener also receives this value
     * with the next report.
     */
    public void setMode(Mode mode) {
        this.mMode = mode;
        invalidate();
    }
}
