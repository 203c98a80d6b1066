/*
 * A horizontal slider view that draws the min and max labels at each end, a bar with rounded ends,
 * an indicator drawable and the current value label above it, and keeps progress between min and
 * max. Each layout rebuilds every rectangle from the current progress. Dragging moves the
 * indicator rect directly, and progress is derived back from its center. On release a Scroller
 * snaps the indicator to the nearest step through computeScroll. A change of value reformats the
 * text, remeasures it and notifies the listener.
 */
package com.miriria.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.Scroller;

/**
 * 一种可设置上下限(max和min)的SeekBar，不能拖过头
 * 
 */
public class DurationSeekBar extends View {

	/**
	 * Raw pixels, not scaled by density; it is the default text spacing and also the fixed gap
	 * kept between the value label and the min and max labels.
	 */
	private static final int TEXT_HORIZONTAL_SPACE = 5;

	/** 文字大小 */
	private float mTextSize = 10;
	/** 文字之间的间距，文字和图标，文字和进度条之间 */
	private float mTextSpace = TEXT_HORIZONTAL_SPACE;
	/** 文字颜色 */
	private int mTextColor = 0xffff0000;
	/** 进度条颜色 */
	private int mProgressColor = 0xffffffff;
	/** 进度条画笔宽度 */
	private int mProgressStrokeWidth = 2;
	/** 指示图标大小 */
	private float mIndicatorSize = 6;

	// ////////////////////////////////////////////////////////////////////////////////////////////////
	/** 最小值 */
	private int mMin = 0;
	/** 最大值 */
	private int mMax = 8;
	/**
	 * 当前进度值<br>
	 * progress >= min <br>
	 * progress <= max <br>
	 * min <= max
	 */
	private int mProgress = 2;

	/**
	 * Pixels per step, set in initComponentLocation; stays 0 until the first layout, when touches
	 * are still rejected because mRectIndicator is null.
	 */
	private float seekPerUnit;
	// ////////////////////////////////////////////////////////////////////////////////////////////////

	private Drawable mIndicatorDrawable;

	/**
	 * Rebuilt from the numbers by formatText on every value change, so text set through
	 * setTextMin, setTextMax or setTextProgress lasts only until then.
	 */
	private String mTextMin;
	private String mTextMax;
	private String mTextProgress;

	private TextPaint mTextPaint;
	private Paint mStrokePaint;

	/**
	 * Height from font top to descent, rounded up, plus 2 px; it is used as the height of every
	 * label rect.
	 */
	private float mTextHeight;
	private float mTextMinWidth;
	private float mTextMaxWidth;
	private float mTextProgressWidth;

	private Rect mRectMaxText;
	private Rect mRectMinText;
	private Rect mRectProgressText;

	private RectF mRectLeftArc;
	private RectF mRectRightArc;
	private Rect mRectProgressBar;
	private Rect mRectIndicator;
	/**
	 * Snapshot taken on touch down and again on release; its width keeps the indicator's size
	 * while clamped, and its left is the base that scroller offsets are added to.
	 */
	private Rect mOriginalIndicatorRect;

	/**
	 * Anchor of the previous touch event; tX moves on each drag step, while tY is only used for
	 * the hit test on down.
	 */
	private float tX;
	private float tY;

	private OnProgressChangeListener mListener;

	private Scroller mScroller;

	public DurationSeekBar(Context context) {
		super(context);
		init(null, 0);
	}

	public DurationSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public DurationSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	private void init(AttributeSet attrs, int defStyle) {

		// Load attributes
		final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.DurationSeekBar, defStyle, 0);

		mTextColor = a.getColor(R.styleable.DurationSeekBar_textColor, mTextColor);
		mProgressColor = a.getColor(R.styleable.DurationSeekBar_progressColor, mProgressColor);
		mProgressStrokeWidth = (int) a.getDimension(R.styleable.DurationSeekBar_progressStrokeWidth, mProgressStrokeWidth);
		mIndicatorSize = a.getDimension(R.styleable.DurationSeekBar_indicatorSize, mIndicatorSize);

		mMin = a.getInt(R.styleable.DurationSeekBar_minUtmost, mMin);
		mMax = a.getInt(R.styleable.DurationSeekBar_maxUtmost, mMax);
		mProgress = a.getInt(R.styleable.DurationSeekBar_progress, mProgress);
		// Clamps the progress read from attributes before its text is formatted.
		validProgress();

		// Update TextPaint and text measurements from attributes
		mTextSize = a.getDimension(R.styleable.DurationSeekBar_textSize, mTextSize);
		mTextSpace = a.getDimension(R.styleable.DurationSeekBar_textSpace, mTextSpace);

		if (a.hasValue(R.styleable.DurationSeekBar_indicatorDrawable)) {
			mIndicatorDrawable = a.getDrawable(R.styleable.DurationSeekBar_indicatorDrawable);
			// Lets the drawable ask this view to redraw when its state changes.
			mIndicatorDrawable.setCallback(this);
		}

		a.recycle();

		// Set up a default TextPaint object
		mTextPaint = new TextPaint();
		mTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setTextAlign(Paint.Align.LEFT);

		// Needs the paint to exist and the text size and color to be read first.
		invalidateTextPaintAndMeasurements();

		mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mStrokePaint.setColor(mProgressColor);
		mStrokePaint.setStrokeWidth(mProgressStrokeWidth);
		mStrokePaint.setStrokeCap(Paint.Cap.ROUND);

		// AccelerateInterpolator makes the snap start slowly and speed up toward the step.
		mScroller = new Scroller(getContext(), new AccelerateInterpolator());
	}

	/**
	 * Clamps progress into the range; for example min 0, max 8 and progress 11 give 8.
	 */
	private void validProgress() {
		if (mProgress < mMin) {
			mProgress = mMin;
		} else if (mProgress > mMax) {
			mProgress = mMax;
		}
	}

	private void invalidateTextPaintAndMeasurements() {
		// Runs first so the widths below are measured on the new strings, including any text a
		// listener set in beforeProgressChanged.
		formatText();

		mTextPaint.setTextSize(mTextSize);
		mTextPaint.setColor(mTextColor);
		mTextMinWidth = mTextPaint.measureText(mTextMin);
		mTextMaxWidth = mTextPaint.measureText(mTextMax);
		mTextProgressWidth = mTextPaint.measureText(mTextProgress);

		Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
		mTextHeight = (float) (Math.ceil(fontMetrics.descent - fontMetrics.top) + 2);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Every layout pass rebuilds all rects from mProgress, so the indicator is put back
		// exactly on its step.
		initComponentLocation();
	}

	/**
	 * Stacks vertically the labels at the top, the indicator mTextSpace below them and the bar
	 * centered on the indicator's height; horizontally the indicator is placed by progress.
	 */
	private void initComponentLocation() {
		final int paddingLeft = getPaddingLeft();
		final int paddingTop = getPaddingTop();
		final int paddingRight = getPaddingRight();

		final int contentWidth = getWidth() - paddingLeft - paddingRight;

		// Pixels per unit of progress. The indicator's left edge moves across contentWidth minus
		// its own size. For example, 206 px wide, indicator 6 and range 0..8 gives 200 / 8 = 25 px
		// per step. With min equal to max it is infinite: the indicator stays at the left and
		// any drag snaps back to it.
		seekPerUnit = (contentWidth - mIndicatorSize) / (mMax - mMin);

		// left
		float rectProgressCenterX = paddingLeft + (mProgress == mMin ? 0 : (mProgress - mMin) * seekPerUnit) + mIndicatorSize / 2;

		// Centered on the indicator and not yet clamped, so at the ends it can overlap the min or
		// max label until refreshProgress moves it.
		mRectProgressText = new Rect((int) (rectProgressCenterX - mTextProgressWidth / 2), paddingTop, //
				(int) (mTextProgressWidth / 2 + rectProgressCenterX), (int) (paddingTop + mTextHeight));

		mRectIndicator = new Rect((int) (rectProgressCenterX - mIndicatorSize / 2), //
				(int) (mRectProgressText.bottom + mTextSpace), //
				(int) (mIndicatorSize / 2 + rectProgressCenterX), //
				(int) (mRectProgressText.bottom + mTextSpace + mIndicatorSize));

		mRectMinText = new Rect(paddingLeft, paddingTop, (int) (paddingLeft + mTextMinWidth),
				(int) (paddingTop + mTextHeight));

		// right
		mRectMaxText = new Rect((int) (paddingLeft + contentWidth - mTextMaxWidth), paddingTop, //
				paddingLeft + contentWidth, (int) (paddingTop + mTextHeight));

		// Inset by half the stroke width at each end, where the two half-circle arcs below fill in
		// the rounded caps.
		mRectProgressBar = new Rect(mProgressStrokeWidth / 2 + paddingLeft, //
				(mRectIndicator.bottom + mRectIndicator.top) / 2 - mProgressStrokeWidth / 2, //
				paddingLeft + contentWidth - mProgressStrokeWidth / 2, //
				(mRectIndicator.bottom + mRectIndicator.top) / 2 + mProgressStrokeWidth / 2);

		mRectLeftArc = new RectF(paddingLeft, mRectProgressBar.top, mProgressStrokeWidth + paddingLeft,
				mRectProgressBar.bottom);
		mRectRightArc = new RectF(paddingLeft + contentWidth - mProgressStrokeWidth, mRectProgressBar.top, //
				paddingLeft + contentWidth, mRectProgressBar.bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// drawText takes a baseline, so each label is drawn with the bottom of its rect as the
		// baseline.
		canvas.drawText(mTextMin, mRectMinText.left, mRectMinText.bottom, mTextPaint);
		canvas.drawText(mTextMax, mRectMaxText.left, mRectMaxText.bottom, mTextPaint);

		// 过短时，隐藏
		if (!((mProgress == mMin && mRectProgressText.left - 10 <= mRectMinText.right) || (mProgress == mMax && mRectProgressText.right
				+ 10 >= mRectMaxText.left))) {
			// Skipped only when progress sits at min or max and its label comes within 10 px of
			// that end's label; at other values refreshProgress keeps a gap instead.
			canvas.drawText(mTextProgress, mRectProgressText.left, mRectProgressText.bottom, mTextPaint);
		}

		// Draw the progress bar
		canvas.drawArc(mRectLeftArc, 90, 180, true, mStrokePaint);
		canvas.drawRect(mRectProgressBar, mStrokePaint);
		// The paint has the default fill style, so with useCenter each arc is a filled half disc:
		// the left one sweeps from 90 to 270 degrees and this one from -90 to 90.
		canvas.drawArc(mRectRightArc, -90, 180, true, mStrokePaint);

		if (mIndicatorDrawable != null) {
			// Bounds are set on each draw because drag and scroll change mRectIndicator in place.
			mIndicatorDrawable.setBounds(mRectIndicator);
			mIndicatorDrawable.draw(canvas);
		}
	}

	/**
	 * The listener runs after the strings are set and before they are measured, so it can replace
	 * them through the setText methods and the new text gets measured.
	 */
	private void formatText() {
		mTextMax = String.valueOf(mMax);
		mTextMin = String.valueOf(mMin);
		mTextProgress = String.valueOf(mProgress);
		if (mListener != null) {
			mListener.beforeProgressChanged(this, mMin, mMax, mProgress);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = measureWidth(widthMeasureSpec);
		int height = measureHeight(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	/**
	 * Determines the height of this view
	 * 
	 * @param measureSpec
	 *            A measureSpec packed into an int
	 * @return The height of the view, honoring constraints from measureSpec
	 */
	private int measureHeight(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			// We were told how big to be
			result = specSize;
		} else {
			// Text height plus the bar/indicator and spacing
			result = (int) (mTextHeight + Math.max(mProgressStrokeWidth, mIndicatorSize) + mTextSpace)
					+ getPaddingBottom() + getPaddingTop();

			if (specMode == MeasureSpec.AT_MOST) {
				// Respect AT_MOST value if that was what is called for by
				// measureSpec
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	/**
	 * Determines the width of this view
	 * 
	 * @param measureSpec
	 *            A measureSpec packed into an int
	 * @return The width of the view, honoring constraints from measureSpec
	 */
	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			// We were told how big to be
			result = specSize;
		} else {
			// Leaves room for both end labels side by side with the wider of the value label and
			// the indicator.
			result = (int) (mTextMinWidth + Math.max(mTextProgressWidth, mIndicatorSize) + mTextMaxWidth
					+ getPaddingLeft() + getPaddingRight());
			if (specMode == MeasureSpec.AT_MOST) {
				// Respect AT_MOST value if that was what is called for by
				// measureSpec
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false on a down outside the indicator means this view gets no further events
		// of that gesture.
		boolean result = true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			tX = event.getX();
			tY = event.getY();
			if (isTouchIndicator((int) tX, (int) tY)) {
				// A snap still running would keep moving the indicator from the new snapshot.
				mScroller.forceFinished(true);
				mOriginalIndicatorRect = new Rect(mRectIndicator);
			} else {
				result = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			float indicatorCenterX = getIndicatorCenterX();
			// Distance of the indicator past the step below it; with 25 px per step, an offset of
			// 60 leaves 10, which is under 12.5, so it scrolls back 10 to step 2, while an offset
			// of 70 leaves 20 and scrolls forward 5 to step 3.
			float rightDuration = (indicatorCenterX - getPaddingLeft() - mIndicatorSize / 2) % seekPerUnit;
			if (rightDuration < seekPerUnit / 2) {
				mScroller.startScroll(0, 0, (int) (-1 * rightDuration), 0);
			} else {
				mScroller.startScroll(0, 0, (int) (seekPerUnit - rightDuration), 0);
			}
			// The snapshot is taken after the drag, so the scroller offsets are added to the
			// released position.
			mOriginalIndicatorRect = new Rect(mRectIndicator);
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			float moveX = event.getX() - tX;
			// A drag past the left padding pins the indicator there and keeps its width from the
			// snapshot.
			if (mRectIndicator.left - getPaddingLeft() + moveX < 0) {
				mRectIndicator.left = getPaddingLeft();
				mRectIndicator.right = mRectIndicator.left + mOriginalIndicatorRect.right
						- mOriginalIndicatorRect.left;
			} else if (mRectIndicator.right + moveX > getMeasuredWidth() - getPaddingRight()) {
				// The right limit uses the measured width less the right padding.
				mRectIndicator.right = getMeasuredWidth() - getPaddingRight();
				mRectIndicator.left = mRectIndicator.right
						- (mOriginalIndicatorRect.right - mOriginalIndicatorRect.left);
			} else {
				mRectIndicator.left += (int) moveX;
				mRectIndicator.right += (int) moveX;
			}
			refreshProgress();
			// Resetting the anchor makes each move step apply only the delta since the previous
			// event. The fraction of a pixel not applied is kept for the next one.
			tX = event.getX() - moveX % 1;
			invalidate();
			break;
		default:
			// Other actions, including cancel, go to View's own handling and start no snap.
			result = super.onTouchEvent(event);
			break;
		}
		return result;
	}

	@Override
	public void computeScroll() {
		// While the snap runs, each pass sets left to the snapshot left plus the current offset
		// and resets the width to mIndicatorSize.
		if (mScroller.computeScrollOffset()) {
			mRectIndicator.left = mOriginalIndicatorRect.left + mScroller.getCurrX();
			mRectIndicator.right = (int) (mRectIndicator.left + mIndicatorSize);
			invalidate();
		}
		// Runs on every call, with or without a scroll, and reports any change as coming from the
		// user.
		refreshProgress();
	}

	private void refreshProgress(boolean isUserTouch) {
		float indicatorCenterX = getIndicatorCenterX();
		// Rounds the offset up to a step once it is more than about a pixel past one; at 25 px per
		// step an offset of 50 gives 74 / 25 = 2, 51 gives 3, and 25 gives 1.
		int finalProgress = (int) ((indicatorCenterX - getPaddingLeft() - mIndicatorSize / 2 + seekPerUnit - 1) / seekPerUnit + mMin);
		if (mProgress != finalProgress) {
			mProgress = finalProgress;
			// This reformats the text and calls beforeProgressChanged before onProgressChanged is
			// reported.
			invalidateTextPaintAndMeasurements();
			if (mListener != null) {
				mListener.onProgressChanged(this, mProgress, isUserTouch);
			}
		}

		// Text left超过界限 左右放到界限上
		int progressTextLeft = (int) (indicatorCenterX - mTextProgressWidth / 2);
		int progressTextRight = (int) (mTextProgressWidth / 2 + indicatorCenterX);
		// Keeps the label's width and holds it at least TEXT_HORIZONTAL_SPACE clear of the min
		// label's right edge and the max label's left edge.
		if (progressTextLeft < getProgressTextLeftLimit()) {
			mRectProgressText.left = getProgressTextLeftLimit();
			mRectProgressText.right = (int) (getProgressTextLeftLimit() + mTextProgressWidth);
		} else if (progressTextRight > getProgressTextRightLimit()) {
			mRectProgressText.right = getProgressTextRightLimit();
			mRectProgressText.left = (int) (getProgressTextRightLimit() - mTextProgressWidth);
		} else {
			mRectProgressText.left = progressTextLeft;
			mRectProgressText.right = progressTextRight;
		}
	}

	/**
	 * 刻度文字离最大值leftlimit的居左边界的坐标
	 * 
	 * @return
	 */
	private int getProgressTextRightLimit() {
		return mRectMaxText.left - TEXT_HORIZONTAL_SPACE;
	}

	/**
	 * 刻度文字离最小值rightlimit的居右边界的坐标
	 * 
	 * @return
	 */
	private int getProgressTextLeftLimit() {
		return mRectMinText.right + TEXT_HORIZONTAL_SPACE;
	}

	/**
	 * 根据标尺指示mIndicator的位置刷新,当前刻度
	 */
	private void refreshProgress() {
		refreshProgress(true);
	}

	/**
	 * 获得标尺指示mIndicator的中心坐标
	 * 
	 * @return
	 */
	private float getIndicatorCenterX() {
		// Kept as a float so an odd sum of left and right holds its half pixel.
		return (mRectIndicator.left + mRectIndicator.right) * 1.0f / 2;
	}

	/**
	 * 判断是否点击了标尺指示mIndicator
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	private boolean isTouchIndicator(int x, int y) {
		// False before the first layout, when the indicator rect does not exist yet.
		return mRectIndicator != null && mRectIndicator.contains(x, y);
	}

	/**
	 * 设置当前进度
	 * 
	 * @param progress
	 */
	public void setProgress(int progress) {
		// Clamped by scaleChanged; before the first layout only the stored value and text change.
		mProgress = progress;
		scaleChanged();
	}

	/**
	 * 设置最大值
	 * 
	 * @param max
	 */
	public void setMax(int max) {
		mMax = max;
		scaleChanged();
	}

	/**
	 * 设置最小值
	 * 
	 * @param min
	 */
	public void setMin(int min) {
		mMin = min;
		scaleChanged();
	}

	/**
	 * 上下限发生了变化
	 */
	private void scaleChanged() {
		// The order matters: clamp, then remeasure text, since layout uses the widths, then lay
		// out again, and then re-derive progress from the new indicator position.
		validProgress();
		invalidateTextPaintAndMeasurements();
		if (mRectIndicator != null) {
			initComponentLocation();
			// Any change found here is reported as not from the user, and the value label is
			// clamped away from the end labels.
			refreshProgress(false);
			invalidate();
		}
	}

	/**
	 * 获取最大值
	 * 
	 * @return
	 */
	public int getMax() {
		return mMax;
	}

	/**
	 * 获取最小值
	 * 
	 * @return
	 */
	public int getMin() {
		return mMin;
	}

	/**
	 * 设置拖动监听接口
	 * 
	 * @param l
	 */
	public void setOnProgressChangeListener(OnProgressChangeListener l) {
		mListener = l;
	}

	/**
	 * 拖动进度的监听接口
	 * 
	 */
	public interface OnProgressChangeListener {

		/**
		 * 拖动发生之前，即刻度结束变更，相当于初始化相关信息供使用者将其刻度文字外显
		 * 
		 * @param seekBar
		 * @param min
		 * @param max
		 * @param progress
		 */
		void beforeProgressChanged(DurationSeekBar seekBar, int min, int max, int progress);

		/**
		 * 拖动时刻度发生变更
		 * 
		 * @param seekBar
		 * @param progress
		 * @param fromUser
		 */
		void onProgressChanged(DurationSeekBar seekBar, int progress, boolean fromUser);
	}

	/**
	 * Only the string is stored, with no new measurement or redraw, and formatText replaces it on
	 * the next value change.
	 */
	public void setTextMax(String max) {
		this.mTextMax = max;
	}

	public void setTextMin(String min) {
		this.mTextMin = min;
	}

	public void setTextProgress(String progress) {
		this.mTextProgress = progress;
	}

}
