/*
 * A title bar view showing a title and an indicator icon that switches between open and closed on
 * each tap. Every state change, whether from a tap or from setToggle, is first reported to the
 * listener with a flag saying if the user caused it, and then the icon is updated to match.
 */
package com.rentaren.xinwen.libs.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentaren.xinwen.R;

public class ToggleTitle extends RelativeLayout {

    private static final int INDICATOR_CLOSE = R.mipmap.ic_indicator_closed;
    private static final int INDICATOR_OPEN = R.mipmap.ic_indicator_opened;
    private final TextView mTitleTxt;
    private final ImageView mIndicator;

    /**
     * Starts false, matching the closed icon set in the constructor.
     */
    private Boolean isOpen = false;

    /**
     * Called without a null check from both the click handler and setToggle, so the constructor
     * needs a non-null listener.
     */
    private OnToggleChangedListener mListener;

    public interface OnToggleChangedListener {
        void onToggle(boolean isOpen, boolean isFromUser);
    }

    public ToggleTitle(Context context, String title, OnToggleChangedListener listener) {
        super(context);
        mListener = listener;
        LayoutInflater inflater = (LayoutInflater) getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_toggle_title, this, true);
        mTitleTxt = (TextView) findViewById(R.id.txt_title);
        mTitleTxt.setText(title);
        mIndicator = (ImageView) findViewById(R.id.indicator);
        mIndicator.setImageResource(INDICATOR_CLOSE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state flips before the listener runs, so the listener sees the new value,
                // with isFromUser true.
                isOpen = !isOpen;
                mListener.onToggle(isOpen, true);
                changeIndicator();
            }
        });
    }

    private void changeIndicator() {
        if (isOpen) {
            mIndicator.setImageResource(INDICATOR_OPEN);
        } else {
            mIndicator.setImageResource(INDICATOR_CLOSE);
        }
    }

    public void setTitle(int resId) {
        mTitleTxt.setText(resId);
    }

    public void setTitle(String title) {
        mTitleTxt.setText(title);
    }

    /**
     * The listener is notified with isFromUser false, even when open equals the current state.
     */
    public void setToggle(boolean open) {
        isOpen = open;
        mListener.onToggle(isOpen, false);
        changeIndicator();
    }
}
