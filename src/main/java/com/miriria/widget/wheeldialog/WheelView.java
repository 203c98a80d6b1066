package com.miriria.widget.wheeldialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Picker wheel: a column of rows showing 2 * offset + 1 of them, where the centre row is the
 * selection. offset blank rows pad each end, so every item can reach the centre; row indexes
 * count those blanks, which makes an item's selected index its data index plus offset.
 * After a touch the wheel snaps to the row nearest the centre and reports it.
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    private static final int COLOR_SELECTED = 0xFF333333;
    private static final int COLOR_NORMAL = 0xFFBBBBBB;
    private static final int CHECK_DELAY = 50;

    private final LinearLayout mRows;
    private final int mItemHeight;
    /**
     * The items with the blank rows at both ends.
     */
    private final List<String> mItems = new ArrayList<>();
    private int mOffset;
    private int mLastScrollY;
    private OnWheelViewListener mListener;

    /**
     * Waits until the scroll stops, then snaps to the nearest row, and once it rests on one
     * reports it.
     */
    private final Runnable mScrollCheck = new Runnable() {
        @Override
        public void run() {
            int y = getScrollY();
            if (y != mLastScrollY) {
                mLastScrollY = y;
                postDelayed(this, CHECK_DELAY);
                return;
            }
            int remainder = y % mItemHeight;
            if (remainder == 0) {
                int selectedIndex = y / mItemHeight + mOffset;
                if (mListener != null) {
                    mListener.onSelected(selectedIndex, mItems.get(selectedIndex));
                }
            } else {
                smoothScrollTo(0, remainder * 2 < mItemHeight ? y - remainder : y - remainder + mItemHeight);
                postDelayed(this, CHECK_DELAY);
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        mItemHeight = (int) (40 * getResources().getDisplayMetrics().density);
        mRows = new LinearLayout(context);
        mRows.setOrientation(LinearLayout.VERTICAL);
        addView(mRows);
    }

    public void setOffset(int offset) {
        mOffset = offset;
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        mListener = listener;
    }

    /**
     * Call after setOffset, which decides the blank rows added here.
     */
    public void setItems(List<String> items) {
        mItems.clear();
        mRows.removeAllViews();
        for (int i = 0; i < mOffset; i++) {
            mItems.add("");
        }
        mItems.addAll(items);
        for (int i = 0; i < mOffset; i++) {
            mItems.add("");
        }
        for (String item : mItems) {
            TextView row = new TextView(getContext());
            row.setText(item);
            row.setTextSize(16);
            row.setGravity(Gravity.CENTER);
            row.setSingleLine(true);
            mRows.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mItemHeight));
        }
        updateRowColors(mOffset);
    }

    /**
     * Centres the item at this data index (blank rows not counted), without reporting it.
     */
    public void setSelection(final int position) {
        updateRowColors(position + mOffset);
        // Before the first layout the wheel cannot scroll yet.
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, position * mItemHeight);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(mItemHeight * (mOffset * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateRowColors((t + mItemHeight / 2) / mItemHeight + mOffset);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            removeCallbacks(mScrollCheck);
            mLastScrollY = getScrollY();
            postDelayed(mScrollCheck, CHECK_DELAY);
        }
        return super.onTouchEvent(ev);
    }

    private void updateRowColors(int centre) {
        for (int i = 0; i < mRows.getChildCount(); i++) {
            ((TextView) mRows.getChildAt(i)).setTextColor(i == centre ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }
}
