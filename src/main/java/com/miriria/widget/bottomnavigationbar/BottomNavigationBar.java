package com.miriria.widget.bottomnavigationbar;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of equal-width tabs, each an icon over a title with an optional badge. Items are added with
 * the chained setters and shown by initialise(); the selected tab is tinted with the active colour
 * and the others with the inactive one.
 */
public class BottomNavigationBar extends LinearLayout {

    public interface OnTabSelectedListener {

        void onTabSelected(int position);

        void onTabUnselected(int position);

        void onTabReselected(int position);
    }

    private final List<BottomNavigationItem> mItems = new ArrayList<>();
    private int mFirstSelectedPosition;
    private int mSelectedPosition;
    private int mActiveColorRes, mInActiveColorRes;
    private OnTabSelectedListener mListener;

    public BottomNavigationBar(Context context) {
        this(context, null);
    }

    public BottomNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public BottomNavigationBar addItem(BottomNavigationItem item) {
        mItems.add(item);
        return this;
    }

    /**
     * Only one mode is drawn, with tabs sharing the width equally, so the mode is not kept.
     */
    public BottomNavigationBar setMode(int mode) {
        return this;
    }

    public BottomNavigationBar setFirstSelectedPosition(int position) {
        mFirstSelectedPosition = position;
        return this;
    }

    public BottomNavigationBar setInActiveColor(int colorRes) {
        mInActiveColorRes = colorRes;
        return this;
    }

    public BottomNavigationBar setActiveColor(int colorRes) {
        mActiveColorRes = colorRes;
        return this;
    }

    public BottomNavigationBar setTabSelectedListener(OnTabSelectedListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Builds one tab per added item and selects the first selected position without telling the
     * listener.
     */
    public void initialise() {
        removeAllViews();
        for (int i = 0; i < mItems.size(); i++) {
            addView(createTab(mItems.get(i), i), new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        mSelectedPosition = mFirstSelectedPosition;
        updateTabColors();
    }

    /**
     * Removes the items and their tabs, so a new chain of addItem and initialise can rebuild the bar.
     */
    public void clearAll() {
        removeAllViews();
        mItems.clear();
    }

    /**
     * Selects a tab as a tap on it does, telling the listener.
     */
    public void selectTab(int position) {
        int oldPosition = mSelectedPosition;
        mSelectedPosition = position;
        updateTabColors();
        if (mListener == null) {
            return;
        }
        if (oldPosition == position) {
            mListener.onTabReselected(position);
        } else {
            mListener.onTabUnselected(oldPosition);
            mListener.onTabSelected(position);
        }
    }

    private View createTab(BottomNavigationItem item, final int position) {
        Context context = getContext();
        FrameLayout tab = new FrameLayout(context);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(VERTICAL);
        box.setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(context);
        icon.setImageResource(item.mIconRes);
        box.addView(icon);
        TextView title = new TextView(context);
        title.setText(item.mTitleRes);
        title.setTextSize(12);
        box.addView(title);
        tab.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        BadgeItem badgeItem = item.mBadgeItem;
        if (badgeItem != null) {
            // The badge sits at the top, right of the icon's centre.
            float density = getResources().getDisplayMetrics().density;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(badgeItem.mWidth, badgeItem.mHeight,
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            params.leftMargin = (int) (16 * density);
            params.topMargin = (int) (4 * density);
            TextView badge = new TextView(context);
            tab.addView(badge, params);
            badgeItem.bind(badge);
        }

        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(position);
            }
        });
        return tab;
    }

    private void updateTabColors() {
        int active = ContextCompat.getColor(getContext(), mActiveColorRes);
        int inactive = ContextCompat.getColor(getContext(), mInActiveColorRes);
        for (int i = 0; i < getChildCount(); i++) {
            int color = i == mSelectedPosition ? active : inactive;
            ViewGroup box = (ViewGroup) ((ViewGroup) getChildAt(i)).getChildAt(0);
            ((ImageView) box.getChildAt(0)).setColorFilter(color);
            ((TextView) box.getChildAt(1)).setTextColor(color);
        }
    }
}
