/*
 * Draws a horizontal range selector with two draggable indicator drawables whose positions stand
 * for a left and right progress value on a 0..mMax scale. The pixel range for travel, mSeekWidth,
 * is the content width minus both indicator widths. The place methods turn progress into indicator
 * bounds, and freshProgress turns dragged bounds back into progress. onTouchEvent picks on
 * touch-down what is dragged, clamps each move against the span limits and the view edges, then
 * recomputes progress and reports it. onDraw fills the areas outside the indicators and frames the
 * selected span with top and bottom bars.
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
import android.view.MotionEvent;
import android.view.View;

public class RectSeekBar extends View {
	
	/**
	 * Receives both progress values together with the current max each time a drag step or setter
	 * changes them.
	 */
	public interface OnProgressChangedListener {
		public void onProgress(float left, float right, float max);
	}

	private int mOutRectColor = Color.BLACK;
	private int mSideColor = Color.BLACK;
	
	private Drawable mLeftIndicator = getResources().getDrawable(android.R.drawable.btn_radio);
	/**
	 * Unless the right indicator is set from attributes, both fields start as the same drawable
	 * instance.
	 */
	private Drawable mRightIndicator = mLeftIndicator;
	
	/**
	 * Progress values are in units of mMax, not pixels; the left one positions the left edge of
	 * the left indicator.
	 */
	private float mLeftProgress;
	
	private float mRightProgress;
	
	/**
	 * The x coordinate of the touch-down
	 */
	private float tX;
	
	/**
	 * The y coordinate of the touch-down
	 */
	private float tY;
	
	/**
	 * mMinLimit and mMaxLimit bound the span between the indicators in progress units. mMaxLimit
	 * defaults to mMax, so by default the span is not restricted.
	 */
	private int mMax;
	private int mMaxLimit;
	private int mMinLimit;
	/**
	 * Progress units kept free at the right end: with approach 10, mMax 100 and seek width 260,
	 * the right indicator stops 26 px short of the right edge.
	 */
	private float mRightLimitApproach;
	private float mSideWidth =0;
	private boolean mIsMoveRight;
	private boolean mIsMoveLeft;
	private boolean mIsMoveCenter;
	private Rect mLeftIndicatorBounds;
	private Rect mRightIndicatorBounds;
	/**
	 * The gap between the inner edges of the two indicators, used for hit-testing when the whole
	 * span is dragged.
	 */
	private Rect mCenterBounds = new Rect();
	/**
	 * A copy of the dragged bounds taken on touch-down, so each move is applied as an offset from
	 * the starting position, not added to the previous step.
	 */
	private Rect mOriginalRect;
	private Paint mOutRectPaint;
	private Paint mSidePaint;
	/**
	 * -1 means not yet computed; onSizeChanged or the first onDraw fills it in.
	 */
	private float mSeekWidth = -1;
	private boolean mCanMoveCenter;
	private OnProgressChangedListener l;
	
	public RectSeekBar(Context context) {
		super(context);
		init(null, 0);
	}

	public RectSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public RectSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	private void init(AttributeSet attrs, int defStyle) {
		// Load attributes
		final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RectSeekBar, defStyle, 0);
		
		mOutRectColor = a.getColor(R.styleable.RectSeekBar_outRectColor, mOutRectColor);
		mSideColor = a.getColor(R.styleable.RectSeekBar_sideColor, mSideColor);
		mSideWidth = a.getDimensionPixelSize(R.styleable.RectSeekBar_sideWidth, (int) mSideWidth);
		mLeftProgress = a.getFloat(R.styleable.RectSeekBar_leftProgress, 0);
		mRightProgress = a.getFloat(R.styleable.RectSeekBar_rightProgress, 0);
		mMax = a.getInt(R.styleable.RectSeekBar_max, 1);
		
		mMinLimit = a.getInt(R.styleable.RectSeekBar_minLimit, 0);
		mMaxLimit = a.getInt(R.styleable.RectSeekBar_maxLimit, mMax);
		
		if (a.hasValue(R.styleable.RectSeekBar_leftIndicator)) {
			mLeftIndicator = a.getDrawable(
					R.styleable.RectSeekBar_leftIndicator);
			mLeftIndicator.setCallback(this);
		}
		
		if (a.hasValue(R.styleable.RectSeekBar_rightIndicator)) {
			mRightIndicator = a.getDrawable(
					R.styleable.RectSeekBar_rightIndicator);
			mRightIndicator.setCallback(this);
		}
		
		a.recycle();
		
		// Set up the paints for the outer rect and the sides
		mOutRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mOutRectPaint.setColor(mOutRectColor);
		mSidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mSidePaint.setColor(mSideColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		final int paddingLeft = getPaddingLeft();
		final int paddingTop = getPaddingTop();
		final int paddingRight = getPaddingRight();
		final int paddingBottom = getPaddingBottom();

		final int contentWidth = getWidth() - paddingLeft - paddingRight;
		final int contentHeight = getHeight() - paddingTop - paddingBottom;
		
		// scale the indicator image
		{
			// scaleImage returns drawables that are not bitmaps unchanged, so those keep their own
			// size and this test repeats on each draw.
			if (mLeftIndicator.getIntrinsicHeight() != contentHeight) {
				mLeftIndicator = scaleImage(mLeftIndicator, 
						(float)contentHeight/mLeftIndicator.getIntrinsicHeight());
			}
			
			if (mRightIndicator.getIntrinsicHeight() != contentHeight) {
				mRightIndicator = scaleImage(mRightIndicator, 
						(float)contentHeight/mRightIndicator.getIntrinsicHeight());
			}
		}
		
		// Only the heights of these bars are fixed here; their left and right edges are set after
		// the indicators have been placed.
		Rect tSide = new Rect(paddingLeft, paddingTop, 
				paddingLeft+contentWidth, (int) (paddingTop + mSideWidth));
		Rect bSide = new Rect(paddingLeft, (int) (paddingTop + contentHeight - mSideWidth), 
				paddingLeft+contentWidth, paddingTop + contentHeight);
		
		if (mSeekWidth == -1) {
			mSeekWidth = contentWidth 
				- mLeftIndicator.getIntrinsicWidth() 
				- mRightIndicator.getIntrinsicWidth();
		}
		
		// Bounds are created only on the first draw: the right indicator starts just after the
		// left one at the padding edge. The right one is placed from its progress before the left
		// one, so the left check compares against the final right position.
		if (mLeftIndicatorBounds == null) {
			mLeftIndicatorBounds = new Rect(paddingLeft, paddingTop, 
					paddingLeft + mLeftIndicator.getIntrinsicWidth(), paddingTop + contentHeight);	
			
			mRightIndicatorBounds = new Rect(mLeftIndicatorBounds.right, paddingTop, 
					mLeftIndicatorBounds.right + mRightIndicator.getIntrinsicWidth(), 
					paddingTop + contentHeight);
			
			placeRightIndicator();
			placeLeftIndicator();
		}
		
		// draw left side
		canvas.drawRect(paddingLeft, paddingTop, 
				mLeftIndicatorBounds.left + mLeftIndicator.getIntrinsicWidth()/2,
				paddingTop + contentHeight, mOutRectPaint);
		
		mLeftIndicator.setBounds(mLeftIndicatorBounds);
		mLeftIndicator.draw(canvas);
		
		// draw right side
		canvas.drawRect(mRightIndicatorBounds.left + mRightIndicator.getIntrinsicWidth()/2, 
				paddingTop, 
				paddingLeft + contentWidth, paddingTop + contentHeight, mOutRectPaint);
		
		mRightIndicator.setBounds(mRightIndicatorBounds);
		mRightIndicator.draw(canvas);
		
		
		// The side bars run from the inner edge of the left indicator to the inner edge of the
		// right one, so they outline only the selected range.
		bSide.left = tSide.left = mLeftIndicatorBounds.right;
		bSide.right = tSide.right = mRightIndicatorBounds.left;
		canvas.drawRect(tSide, mSidePaint);
		canvas.drawRect(bSide, mSidePaint);
	}
	
	/**
	 * With padding 0, seek width 260, mMax 100 and progress 25, the left edge lands at 65. A
	 * position whose right edge would pass the right indicator's left edge is not applied and the
	 * old bounds remain.
	 */
	private void placeLeftIndicator() {
		if (mLeftIndicatorBounds != null) {
			final int paddingLeft = getPaddingLeft();
			int left = (int) (paddingLeft + mSeekWidth*mLeftProgress/mMax);
			int right = left + mLeftIndicator.getIntrinsicWidth();
			if (right <= mRightIndicatorBounds.left) {
				mLeftIndicatorBounds.left = left;
				mLeftIndicatorBounds.right = right;	
			}
			placeCenterBounds();
		}
	}
	
	private void placeRightIndicator() {
		if (mRightIndicatorBounds != null) {
			final int paddingLeft = getPaddingLeft();
			// The right indicator's offset starts after the left indicator's width: with left
			// width 20 and progress 75 of 100 over 260 px, left = 20 + 195 = 215.
			int left = (int) (paddingLeft + mLeftIndicator.getIntrinsicWidth() + mSeekWidth*mRightProgress/mMax);
			int right = left + mRightIndicator.getIntrinsicWidth();
			if (left >= mLeftIndicatorBounds.right) {
				mRightIndicatorBounds.left = left;
				mRightIndicatorBounds.right = right;
			}
			
			placeCenterBounds();
		}
	}
	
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

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false from ACTION_DOWN tells the framework this view does not want the rest of
		// the gesture.
		boolean result = true;
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			tX = event.getX();
			tY = event.getY();
			// Hit tests run in order left, right, then center, so a point inside an indicator
			// never starts a span drag.
			if (isTouchLeftIndicator((int) tX, (int) tY)) {
				mIsMoveLeft = true;
				mOriginalRect = new Rect(mLeftIndicatorBounds);
			} else if (isTouchRightIndicator((int) tX, (int) tY)) {
				mIsMoveRight = true;
				mOriginalRect = new Rect(mRightIndicatorBounds);
			} else if (mCanMoveCenter && isTouchCenter((int) tX, (int) tY)) {
				mIsMoveCenter = true;
				mOriginalRect = new Rect(mCenterBounds);
			} else {
				result = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX()-tX;
			if (mIsMoveLeft) {
				
				// The lower clamp keeps the span no wider than mMaxLimit and the indicator inside
				// the left padding; the upper clamp keeps the span at least mMinLimit wide.
				float leftLimit = Math.max(mRightIndicatorBounds.left - getMaxSeekWidth() 
						- mLeftIndicator.getIntrinsicWidth(), 
						getPaddingLeft());
				
				if (mOriginalRect.left + dx < leftLimit) {
					placeLeftIndicatorToLeftLimit(leftLimit);
				} else if (mOriginalRect.right+dx > mRightIndicatorBounds.left-getMinSeekWidth()) {
					placeLeftIndicatorToRightLimit();
				} else {
					mLeftIndicatorBounds.left = (int) (mOriginalRect.left + dx);
					mLeftIndicatorBounds.right = (int) (mOriginalRect.right + dx);
				}

				notifyPositionChanged();
			} else if (mIsMoveRight) {
				
				// The limit is the smallest of three positions: the edge minus the approach
				// reserve, the view edge itself, and the furthest point the max span allows.
				float rightLimit = Math.min(getWidth() - getPaddingRight() 
						- mRightLimitApproach/mMax*mSeekWidth, 
						Math.min(getWidth() - getPaddingRight(), mLeftIndicatorBounds.right + getMaxSeekWidth() + mRightIndicator.getIntrinsicWidth()));
				
				if (mOriginalRect.right + dx > rightLimit) {
					placeRightIndicatorToRightLimit(rightLimit);
				} else if (mOriginalRect.left + dx < mLeftIndicatorBounds.right + getMinSeekWidth()) {
					placeRightIndicatorToLeftLimit();
				} else {
					mRightIndicatorBounds.left = (int) (mOriginalRect.left + dx);
					mRightIndicatorBounds.right = (int) (mOriginalRect.right + dx);
				}
				notifyPositionChanged();
			} else if (mIsMoveCenter) {
				// mOriginalRect holds the center gap here, so its left edge is the left
				// indicator's right edge. The edge tests compare against the padding plus the
				// indicator width.
				if (mOriginalRect.left+dx < getPaddingLeft()+mLeftIndicator.getIntrinsicWidth()) {
					// stop at the left edge, keeping the center width
					mLeftIndicatorBounds.left = getPaddingLeft();
					mLeftIndicatorBounds.right = mLeftIndicatorBounds.left + mLeftIndicator.getIntrinsicWidth();
					
					mRightIndicatorBounds.left = (int) (mLeftIndicatorBounds.right + getCenterSeekWidth());
					mRightIndicatorBounds.right = mRightIndicatorBounds.left + mRightIndicator.getIntrinsicWidth();
				} else if (mOriginalRect.right+dx > getWidth()-getPaddingRight()-mRightIndicator.getIntrinsicWidth()) {
					// stop at the right edge, keeping the center width
					mRightIndicatorBounds.right = getWidth() - getPaddingRight();
					mRightIndicatorBounds.left = mRightIndicatorBounds.right - mRightIndicator.getIntrinsicWidth();
					
					mLeftIndicatorBounds.right = (int) (mRightIndicatorBounds.left - getCenterSeekWidth());
					mLeftIndicatorBounds.left = mLeftIndicatorBounds.right - mLeftIndicator.getIntrinsicWidth();
				} else {
					// The indicators move as a pair by the same offset, which keeps the span width
					// from the drag start.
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
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// ACTION_CANCEL is treated like a release, so a gesture taken over by a parent also
			// clears the drag state.
			if (mIsMoveLeft || mIsMoveRight || mIsMoveCenter) {
				mIsMoveLeft = mIsMoveRight = mIsMoveCenter = false;
				mOriginalRect = null;
			} else {
				result = false;
			}
			break;
		default: 
			result = super.onTouchEvent(event);
			break;
		}
		return result;
	}
	
	/**
	 * The center bounds are recomputed before progress, so the next touch-down tests against the
	 * moved gap.
	 */
	private void notifyPositionChanged() {
		placeCenterBounds();
		freshProgress();
		invalidate();
	}

	/**
	 * The current span converted to pixels; center drags use it to keep the span width when they
	 * stop at an edge.
	 */
	private float getCenterSeekWidth() {
		return (mRightProgress-mLeftProgress)/mMax*mSeekWidth;
	}

	private float getMinSeekWidth() {
		return (float) mMinLimit/mMax*mSeekWidth;
	}
	
	private float getMaxSeekWidth() {
		return (float) mMaxLimit/mMax*mSeekWidth;
	}

	private void freshProgress() {
		// This is the inverse of the place methods: for the left indicator, bounds.right minus its
		// width equals bounds.left, so a left edge at 65 with seek width 260 and mMax 100 gives
		// back progress 25.
		mLeftProgress = mMax*(mLeftIndicatorBounds.right - getPaddingLeft() - mLeftIndicator.getIntrinsicWidth())/mSeekWidth;
		mRightProgress = mMax*(mRightIndicatorBounds.left - getPaddingLeft() - mLeftIndicator.getIntrinsicWidth())/mSeekWidth;
		notifyProgress();
	}

	private void placeRightIndicatorToLeftLimit() {
		mRightIndicatorBounds.left = (int) (mLeftIndicatorBounds.right + getMinSeekWidth());
		mRightIndicatorBounds.right = mRightIndicatorBounds.left + mRightIndicator.getIntrinsicWidth();
	}
	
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

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		final int paddingLeft = getPaddingLeft();
		final int paddingTop = getPaddingTop();
		final int paddingRight = getPaddingRight();
		final int paddingBottom = getPaddingBottom();

		final int contentWidth = getWidth() - paddingLeft - paddingRight;
		final int contentHeight = getHeight() - paddingTop - paddingBottom;
		
		// These scale the drawables already held, which may have been scaled before, to the new
		// content height; non-bitmap drawables keep their size.
		mLeftIndicator = scaleImage(mLeftIndicator, 
				(float)contentHeight/mLeftIndicator.getIntrinsicHeight());
		mRightIndicator = scaleImage(mRightIndicator, 
				(float)contentHeight/mRightIndicator.getIntrinsicHeight());
		
		mSeekWidth = contentWidth 
			- mLeftIndicator.getIntrinsicWidth()
			- mRightIndicator.getIntrinsicWidth();
	
		// When called before the first draw, the bounds are null and these calls do nothing.
		// onDraw then creates and places them. The left one is placed again against the right
		// one's new bounds.
		placeLeftIndicator();
		placeRightIndicator();
		placeLeftIndicator();
	}
	
	/**
	 * @param x The x coordinate
	 * @param y The y coordinate
	 * @return True if is the center area
	 */
	private boolean isTouchCenter(int x, int y) {
		return mCenterBounds.contains(x, y);
	}
	
	/**
	 * @param x The x coordinate
	 * @param y The y coordinate
	 * @return True if is the left indicator
	 */
	private boolean isTouchLeftIndicator(int x, int y) {
		return mLeftIndicator != null ? mLeftIndicatorBounds.contains(x, y) : false;
	}
	

	/**
	 * @param x The x coordinate
	 * @param y The y coordinate
	 * @return True if is the right indicator
	 */
	private boolean isTouchRightIndicator(int x, int y) {
		return mRightIndicator != null ? mRightIndicatorBounds.contains(x, y) : false;
	}

	/**
	 * A 40x40 bitmap with factor 1.5 becomes a 60x60 bitmap, scaled with filtering off; null and
	 * non-bitmap drawables are returned as given.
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
	
	public void setMinLimit(int min) {
		mMinLimit = min;
		checkLimit();
	}

	/**
	 * Throws when the limits cross, for example min 30 with max 20.
	 */
	private void checkLimit() {
		if (mMaxLimit < mMinLimit) {
			throw new IndexOutOfBoundsException("Max limit is "+mMaxLimit+", and it is less than min limit"+mMinLimit);
		}
	}
	
	public void setMaxLimit(int maxLimit) {
		mMaxLimit = maxLimit;
		checkLimit();
	}
	
	/**
	 * Left, right, then left again follows the same order as onSizeChanged, so the second left
	 * pass checks against the right indicator's new bounds.
	 */
	public void setMax(int max) {
		mMax = max;
		placeLeftIndicator();
		placeRightIndicator();
		placeLeftIndicator();
		invalidate();
		notifyProgress();
	}

	public Drawable getLeftIndicator() {
		return mLeftIndicator;
	}

	public Drawable getRightIndicator() {
		return mRightIndicator;
	}

	private void notifyProgress() {
		if (l != null) {
			l.onProgress(mLeftProgress, mRightProgress, mMax);
		}
	}

	/**
	 * Only the left indicator is moved; the right one and the limits are not rechecked.
	 */
	public void setLeftProgress(float leftProgress) {
		mLeftProgress = leftProgress;
		placeLeftIndicator();
		invalidate();
		notifyProgress();
	}
	
	public void setRightProgress(float rightProgress) {
		mRightProgress = rightProgress;
		placeRightIndicator();
		invalidate();
		notifyProgress();
	}

	public void setRightLimitApproach(float rightLimitApproach) {
		mRightLimitApproach = rightLimitApproach;
	}

	public void setCanMoveCenter(boolean canMoveCenter) {
		mCanMoveCenter = canMoveCenter;
	}

	public void setOnProgressChangedListener(OnProgressChangedListener l) {
		this.l = l;
	}
}
