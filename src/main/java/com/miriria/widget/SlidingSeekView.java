/*
 * Turns a horizontal drag into a signed value: moving right scales toward mMax and moving left
 * toward mMin, both across the content width, starting from wherever the finger went down. Each
 * change is rounded to one decimal, formatted with a plus sign when positive, reported to the
 * listener, and drawn as centered text at the top. On release or cancel the final value goes out
 * with isLast true, and a delayed Handler message hides the text. The text size measured once at
 * init sets the wrap_content size.
 */
package com.miriria.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class SlidingSeekView extends View {

    /**
     * Message code for the delayed hide; down and move events clear any pending one, so the text
     * stays up during a drag.
     */
    public static final int WHAT_DISMISS_PROGRESS = 1000;

    public static final String TAG = SlidingSeekView.class.getSimpleName();

    private OnProgressChangeListener mListener;

    public interface OnProgressChangeListener{

        void onProgressChanged(SlidingSeekView seekView,float progress,boolean isLast);

    }

    private TextPaint mTextPaint;

    private float mTextWidth;
    private float mTextHeight;
    
    /**
     * Both limits default to 0 unless the attributes set them; a zero limit keeps that direction
     * at 0.
     */
    private int mMax;
    private int mMin;

    /**
     * X of the last ACTION_DOWN; progress depends only on the distance from here, not on where the
     * view starts.
     */
    private float mOriginalX;
    /**
     * Locale.US symbols fix '.' as the decimal point and ',' as grouping regardless of device
     * locale, so the parse in refreshProgress works. The pattern keeps one decimal, e.g. 12.36
     * becomes "12.4".
     */
    private DecimalFormat PROGRESS_FORMAT = new DecimalFormat("#,###,##0.0", DecimalFormatSymbols.getInstance(Locale.US));

    

    private int mTextColor = Color.RED;
    /**
     * Used directly as a pixel size when the attribute is absent; the attribute path gives pixels
     * through getDimension.
     */
    private float mTextSize = 10;

    private float mProgress = 0;
    private String mProgressTxt = "0.0";
    private boolean mShowProgress = false;

    /**
     * Milliseconds between the end of a gesture and hiding the text.
     */
    private int mAutoHideDelay = 250;

    /**
     * Created with no looper argument, so it runs on the looper of the thread that builds the
     * view, where invalidate may be called.
     */
    private Handler mH = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case WHAT_DISMISS_PROGRESS:
                    mShowProgress = false;
                    invalidate();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };


    public SlidingSeekView(Context context) {
        super(context);
        init(null, 0);
    }

    public SlidingSeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public SlidingSeekView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs,int defStyle){
        final TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.SlidingSeekView,
            defStyle, 0);
        // Each attribute falls back to the field's current default when absent.
        mMin = array.getInt(R.styleable.SlidingSeekView_min,mMin);
        mMax = array.getInt(R.styleable.SlidingSeekView_max,mMax);

        mAutoHideDelay = array.getInt(R.styleable.SlidingSeekView_autoHideProgressDelay,mAutoHideDelay);

        mTextColor = array.getColor(R.styleable.SlidingSeekView_progressTextColor,mTextColor);
        mTextSize = array.getDimension(R.styleable.SlidingSeekView_progressTextSize,mTextSize);

        array.recycle();

        mTextPaint = new TextPaint();
        mTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.LEFT);

        // The listener is still null during construction, so this first refresh reports nothing
        // and only sets the text to "0.0".
        invalidateTextPaintAndMeasurements();
    }

    private void invalidateTextPaintAndMeasurements() {

        refreshProgress(true);

        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setColor(mTextColor);
        // Width and height are measured only here, from the text at init time; onDraw centering
        // and the measure methods keep using these numbers as the text changes.
        mTextWidth = mTextPaint.measureText(mProgressTxt);

        Rect textBounds = new Rect();
        String templet = mProgressTxt;
        mTextPaint.getTextBounds(templet, 0, templet.length(), textBounds);
        // Full glyph height of the text; onDraw adds it to the top padding to place the baseline.
        mTextHeight = textBounds.bottom - textBounds.top;

    }


    private void refreshProgress(boolean isLast) {
        // Rounds by formatting, then parses the text back so mProgress equals what is shown.
        // Example: 12.36 gives "12.4" and then "+12.4", while -3.21 gives "-3.2" and 0 gives
        // "0.0", both with no sign added.
        mProgressTxt = PROGRESS_FORMAT.format(mProgress);
        // grouping separators must be dropped before parsing the rounded value
        mProgress = Float.parseFloat(mProgressTxt.replace(",", ""));
        if(mProgress > 0){
            mProgressTxt = "+"+mProgressTxt;
        }
        if(mListener != null){
            mListener.onProgressChanged(this,mProgress,isLast);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consume = true;
        switch (event.getAction()){
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The final value goes out with isLast true, and the text hides after
                // mAutoHideDelay ms. A cancelled drag ends the same way.
                mH.sendEmptyMessageDelayed(WHAT_DISMISS_PROGRESS,mAutoHideDelay);
                refreshProgress(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float offset = event.getX() - mOriginalX;
                if(offset >= 0){
                    // Example: a content width of 200 and mMax 100 turn a 50 px move right into
                    // 25.0; with mMin -50, a 100 px move left gives -25.0. Nothing clamps the
                    // result, so a drag longer than the content width goes past the limit.
                    mProgress = (1.0f * mMax/(getMeasuredWidth() - getPaddingLeft() - getPaddingRight())) * offset;
                }else{
                    mProgress = (1.0f * Math.abs(mMin)/(getMeasuredWidth() - getPaddingLeft() - getPaddingRight())) * offset;
                }
                refreshProgress(false);

                invalidate();
                mH.removeMessages(WHAT_DISMISS_PROGRESS);
                break;
            case MotionEvent.ACTION_DOWN:
                // Every gesture starts from 0 and reports it with isLast false; the text first
                // appears on the first move's invalidate.
                mProgress = 0;
                refreshProgress(false);
                mOriginalX = event.getX();
                mShowProgress = true;
                mH.removeMessages(WHAT_DISMISS_PROGRESS);
                break;
            default:
                // Other actions go to the default handling and schedule no hide.
                consume = super.onTouchEvent(event);
                break;
        }
        // True for down and move keeps the gesture coming to this view.
        return consume;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();

        int contentWidth = getWidth() - paddingLeft - paddingRight;
        if(mShowProgress) {
            // Centered in the padded area using the init-time text width; the y is the baseline.
            canvas.drawText(mProgressTxt, paddingLeft + (contentWidth - mTextWidth) / 2, paddingTop + mTextHeight, mTextPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width,height;

        width = measureWidth(widthMeasureSpec);

        height = measureHeight(heightMeasureSpec);

        setMeasuredDimension(width,height);
    }

    /**
     * An exact spec wins. Otherwise the text height plus vertical padding is used, capped under
     * AT_MOST; e.g. 8 + 4 + 4 = 16.
     */
    private int measureHeight(int calculateSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(calculateSpec);
        int specSize = MeasureSpec.getSize(calculateSpec);
        if(specMode == MeasureSpec.EXACTLY){
            result = specSize;
        }else{
            result = (int) (mTextHeight + getPaddingBottom() + getPaddingTop());
            if(specMode == MeasureSpec.AT_MOST){
                result = Math.min(result,specSize);
            }
        }
        return result;
    }

    /**
     * Same rule as height, using the text width and horizontal padding.
     */
    private int measureWidth(int calculateSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(calculateSpec);
        int specSize = MeasureSpec.getSize(calculateSpec);
        if(specMode == MeasureSpec.EXACTLY){
            result = specSize;
        }else{
            result = (int) (mTextWidth + getPaddingLeft() + getPaddingRight());
            if(specMode == MeasureSpec.AT_MOST){
                result = Math.min(result,specSize);
            }
        }
        return result;
    }

    public void setOnProgressChangedListener(OnProgressChangeListener listener) {
        mListener = listener;
    }
}
