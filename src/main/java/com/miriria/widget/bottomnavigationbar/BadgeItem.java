package com.miriria.widget.bottomnavigationbar;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Badge in the corner of a tab: a rounded label of width x height px that shows its text, so it
 * is a count when it has text and a plain dot when it has none. The bar binds it to a view in
 * initialise(), and each binding shows it again.
 */
public class BadgeItem {

    final int mWidth, mHeight;
    private int mBorderWidth;
    private int mBackgroundColorRes;
    /**
     * 0 leaves the text white.
     */
    private int mTextColorRes;
    private CharSequence mText;
    private boolean mHidden;
    /**
     * Null until the badge is bound, so setText and hide before that only store their state.
     */
    private TextView mTextView;

    public BadgeItem(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * Width in px of a white border around the badge.
     */
    public BadgeItem setBorderWidth(int borderWidth) {
        mBorderWidth = borderWidth;
        return this;
    }

    public BadgeItem setBackgroundColorResource(int colorRes) {
        mBackgroundColorRes = colorRes;
        return this;
    }

    public BadgeItem setTextColorResource(int colorRes) {
        mTextColorRes = colorRes;
        return this;
    }

    public void setText(CharSequence text) {
        mText = text;
        refresh();
    }

    /**
     * Hides a shown badge and shows a hidden one. No animation is drawn, whatever animate says.
     */
    public void toggle(boolean animate) {
        mHidden = !mHidden;
        refresh();
    }

    public void hide() {
        mHidden = true;
        refresh();
    }

    public boolean isHidden() {
        return mHidden;
    }

    void bind(TextView textView) {
        mTextView = textView;
        mHidden = false;
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(Math.min(mWidth, mHeight) / 2f);
        background.setColor(ContextCompat.getColor(textView.getContext(), mBackgroundColorRes));
        background.setStroke(mBorderWidth, Color.WHITE);
        textView.setBackground(background);
        textView.setTextColor(mTextColorRes == 0 ? Color.WHITE
                : ContextCompat.getColor(textView.getContext(), mTextColorRes));
        textView.setTextSize(10);
        textView.setGravity(Gravity.CENTER);
        textView.setIncludeFontPadding(false);
        refresh();
    }

    private void refresh() {
        if (mTextView != null) {
            mTextView.setText(mText);
            mTextView.setVisibility(mHidden ? View.GONE : View.VISIBLE);
        }
    }
}
