/*
 * Draws a playback bar: two filled rectangles at the sides and a vertical line that moves between
 * their inner edges in proportion to mCurrent/mDuration. A worker thread, started on attach, adds
 * 40 to mCurrent about every 40 ms while the state is Play. It posts refresh messages to a Handler
 * that reports progress and redraws. When the end is reached, it sets Idle and posts a finished
 * message. start() wakes the thread through mLock; pause and stop only change state, and the
 * thread then waits. Detaching sets a flag and interrupts the thread to end it.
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
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class VideoProgressBar extends View {

    /**
     * Loop condition of the worker thread; detach sets it under mLock before interrupting.
     */
    private boolean isDetached;
    /**
     * One worker per attachment; a new one replaces it only when the old one has ended.
     */
    private Thread mTimeTask;


    private OnProgressChangedListener onProgressChangedListener;

    public interface OnProgressChangedListener{
        void onProgress(int progress);
    }

    /**
     * Sent from the worker to mH so listener calls and redraws run on the Handler's thread.
     */
    public static final int WHAT_REFRESH = 1000;
    public static final int WHAT_PLAY_FINISHED = WHAT_REFRESH + 1;

    private Paint mOutRectPaint;
    private Paint mTimeLinePaint;

    //左侧矩形的宽度,默认为0
    private int mLeftStrokeWidth;
    //右侧矩形的宽度,默认为0
    private int mRightStrokeWidth;

    //超出上下部分
    private int mTimeLineJut;


    //默认是黑色的矩形
    private int mOutRectColor = Color.BLACK;
    /**
     * Pixel width of the moving line, used as the paint stroke and as the wrap_content width.
     */
    private int mTimeLineWidth = 10;
    private int mTimeLineColor = Color.WHITE;

    private Rect mLeftOutRect = new Rect();
    private Rect mRightOutRect = new Rect();

    //总时长
    private int mDuration = 1000;
    //当前的进度
    private volatile int mCurrent = 0;
    /**
     * Monitor the worker waits on while not playing; start() notifies it.
     */
    private final Object mLock = new Object();

    private OnStateChangeListener onStateListener;

    public interface OnStateChangeListener{
        void onStateChanged(State state);
    }

    public enum State{
        Play,Pause,Stop,Idle
    }

    private State state = State.Idle;

    /**
     * REFRESH reports mCurrent and redraws; PLAY_FINISHED sets Idle again on this thread and tells
     * the state listener.
     */
    private Handler mH = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case WHAT_PLAY_FINISHED:
                    state = State.Idle;
                    notifyState();
                    break;
                case WHAT_REFRESH:
                    if(onProgressChangedListener != null) {
                        onProgressChangedListener.onProgress(mCurrent);
                    }
                    invalidate();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };




    public VideoProgressBar(Context context) {
        super(context);
        init(null, 0);
    }

    public VideoProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public VideoProgressBar(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs,int defStyle){
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.VideoProgressBar,
            defStyle, 0);
        mOutRectColor = a.getColor(R.styleable.VideoProgressBar_outRectColor,
            mOutRectColor);

        mTimeLineColor = a.getColor(R.styleable.VideoProgressBar_timeLineColor,mTimeLineColor);
        mTimeLineJut = a.getDimensionPixelSize(R.styleable.VideoProgressBar_timeLineJut, mTimeLineJut);
        mTimeLineWidth = a.getDimensionPixelSize(R.styleable.VideoProgressBar_timeLineWidth, mTimeLineWidth);

        // Read with getInt, so both strokes are plain integers taken as pixels, unlike the jut and
        // line width, which go through getDimensionPixelSize.
        mLeftStrokeWidth = a.getInt(R.styleable.VideoProgressBar_strokeLeft,
            0);
        mRightStrokeWidth = a.getInt(R.styleable.VideoProgressBar_stokeRight,
            0);

        mDuration = a.getInt(R.styleable.VideoProgressBar_duration, mDuration);

        a.recycle();

        mOutRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mOutRectPaint.setColor(mOutRectColor);

        mTimeLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTimeLinePaint.setColor(mTimeLineColor);
        mTimeLinePaint.setStrokeWidth(mTimeLineWidth);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // a finished thread cannot be restarted, so a new one is created on re-attach
        if(mTimeTask == null || !mTimeTask.isAlive()){
            // Cleared before the new thread starts so its loop runs.
            isDetached = false;
            mTimeTask = new Thread(new TimerTask());
            mTimeTask.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(mTimeTask.isAlive()){
            synchronized (mLock) {
                isDetached = true;
            }
            // The interrupt wakes the worker from wait or sleep. From wait it breaks out at once;
            // after a sleep the loop condition sees the flag.
            mTimeTask.interrupt();
        }
        Log.d("VideoProgressBar", "onDetachedFromWindow");
    }

    private class TimerTask implements Runnable{

        /**
         * Serves as both the progress increment and the sleep time, so a duration of 1000 takes 25
         * steps, about one second.
         */
        public static final int STEP = 40;

        @Override
        public void run() {
            while (!isDetached) {
                synchronized (mLock) {
                    if(state == State.Play){
                        // The comparison comes before the add; once mCurrent is at or past the
                        // duration, the next pass ends playback.
                        if(mCurrent < mDuration){
                            mCurrent += STEP;
                            try {
                                Thread.sleep(STEP);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            mH.sendEmptyMessage(WHAT_REFRESH);
                        }else{
                            // Idle is set here so it is sent once; the thread then waits.
                            state = State.Idle;
                            mH.sendEmptyMessage(WHAT_PLAY_FINISHED);
                        }
                    }else{
                        try {
                            // Waiting releases mLock until start() notifies or detach interrupts.
                            mLock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            if(isDetached) break;
                        }
                    }
                }
            }
            Log.d("TimerTask", "TimeTask is canceled!");
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        int contentHeight = getHeight() - paddingTop - paddingBottom;


        //绘制两侧的矩形边框
        canvas.drawRect(mLeftOutRect, mOutRectPaint);
        canvas.drawRect(mRightOutRect,mOutRectPaint);

        // Linear interpolation between the inner edges. Example: edges at 20 and 420 with 250 of
        // 1000 give 20 + 400 * 0.25 = 120.
        float timeLineStartX = mLeftOutRect.right + 1.0f*(mRightOutRect.left - mLeftOutRect.right) * mCurrent/mDuration;


        // The line spans the full padded height, so it extends mTimeLineJut past each rectangle at
        // the top and bottom.
        canvas.drawLine(timeLineStartX,paddingTop,timeLineStartX,paddingTop+contentHeight,mTimeLinePaint);

    }

    public int getCurrent() {
        return mCurrent;
    }

    public void setCurrent(int current) {
        mCurrent = current;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resizeBounds();
    }

    /**
     * Both rectangles are inset vertically by mTimeLineJut; the left one starts at x 0, and the
     * right one ends at the right padding edge.
     */
    private void resizeBounds() {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        int contentWidth = getWidth() - paddingLeft - paddingRight;
        int contentHeight = getHeight() - paddingTop - paddingBottom;


        // Before the view has a positive content size, the rectangles keep their previous bounds,
        // empty at first.
        if(contentHeight > 0 && contentWidth > 0){
            mLeftOutRect.left = 0;
            mLeftOutRect.right = mLeftStrokeWidth;
            mLeftOutRect.top = getPaddingTop() + mTimeLineJut;
            mLeftOutRect.bottom = getHeight() - paddingBottom - mTimeLineJut;

            mRightOutRect.left = getWidth() - paddingRight - mRightStrokeWidth;
            mRightOutRect.right = paddingLeft + contentWidth;
            mRightOutRect.top = mLeftOutRect.top;
            mRightOutRect.bottom = mLeftOutRect.bottom;
        }
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        resizeBounds();
    }

    public void setLeftStrokeWidth(int leftStrokeWidth) {
        // Clamps to 0 through width minus right padding, then rebuilds the bounds and redraws.
        if(leftStrokeWidth <= 0){
            mLeftStrokeWidth = 0;
        }else if(leftStrokeWidth >= getWidth() - getPaddingRight()){
            mLeftStrokeWidth = getWidth() - getPaddingRight();
        }else{
            mLeftStrokeWidth = leftStrokeWidth;
        }
        resizeBounds();
        invalidate();
    }

    public void setRightStrokeWidth(int rightStrokeWidth) {
        // Same clamping as the left side, measured against the left padding.
        if(rightStrokeWidth <= 0){
            mRightStrokeWidth = 0;
        }else if(rightStrokeWidth >= getWidth() - getPaddingLeft()){
            mRightStrokeWidth = getWidth() - getPaddingLeft();
        }else{
            mRightStrokeWidth = rightStrokeWidth;
        }
        resizeBounds();
        invalidate();
    }

    public void setOnStateChangeListner(OnStateChangeListener listener) {
        onStateListener = listener;
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        onProgressChangedListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width,height;

        width = measureWidth(widthMeasureSpec);

        height = measureHeight(heightMeasureSpec);

        setMeasuredDimension(width,height);
    }

    private int measureHeight(int calculateSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(calculateSpec);
        int specSize = MeasureSpec.getSize(calculateSpec);
        if(specMode == MeasureSpec.EXACTLY){
            result = specSize;
        }else{
            // Wrap height leaves room for the jut above and below; an exact spec wins, and AT_MOST
            // caps the value.
            result = mTimeLineJut*2 + getPaddingBottom() + getPaddingTop();
            if(specMode == MeasureSpec.AT_MOST){
                result = Math.min(result,specSize);
            }
        }
        return result;
    }

    private int measureWidth(int calculateSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(calculateSpec);
        int specSize = MeasureSpec.getSize(calculateSpec);
        if(specMode == MeasureSpec.EXACTLY){
            result = specSize;
        }else{
            result = mTimeLineWidth + getPaddingLeft() + getPaddingRight();
            if(specMode == MeasureSpec.AT_MOST){
                result = Math.min(result,specSize);
            }
        }
        return result;
    }

    private void notifyState(){
        if(onStateListener != null){
            onStateListener.onStateChanged(state);
        }
    }

    public void start(){
        // Play is set before notifyAll so the woken worker sees it. After a finished run mCurrent
        // stays at the end, so calling reset first lets playback start from 0.
        if(state != State.Play) {
            state = State.Play;
            synchronized (mLock) {
                mLock.notifyAll();
            }
            notifyState();
        }
    }

    public void pause(){
        if(state == State.Play) {
            // Only a playing bar pauses; mCurrent is kept, and the worker waits on its next pass.
            state = State.Pause;
            notifyState();
        }
    }

    public void stop(){
        if(state == State.Pause || state == State.Play) {
            // Rewinds to 0 and redraws; the worker waits because the state is no longer Play.
            state = State.Stop;
            mCurrent = 0;
            invalidate();
            notifyState();
        }
    }

    public void reset(){
        // mCurrent always returns to 0, but a redraw and notification happen only when leaving
        // another state.
        mCurrent = 0;
        if(state != State.Idle){
            state = State.Idle;
            invalidate();
            notifyState();
        }
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        // No redraw follows; the new value takes effect at the next onDraw and worker step.
        mDuration = duration;
    }
}
