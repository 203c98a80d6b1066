/*
 * Shows a full-screen popup anchored at the bottom that holds a WheelView of strings, and reports
 * the chosen index and string when the done button is pressed. The private constructor, reached
 * through newInstance, builds the popup at once, so show() only displays it. mIndex starts at the
 * given index and is updated by the wheel's selection callback. onAction reads it and looks up the
 * string in mData.
 */
package com.miriria.widget.wheeldialog;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.miriria.widget.R;

import java.util.List;

public class WheelDialog {
    /**
     * Passed to the wheel as its offset, and subtracted from every index the wheel reports.
     */
    private final static int OFFSET = 2;

    public interface OnActionDoneListener {
        void onActionDone(int index, String item);
    }
    private OnActionDoneListener mListener;
    private View mParent;
    private PopupWindow mPopupWindow;
    private int mIndex;
    private List<String> mData;

    public void setListener(OnActionDoneListener listener) {
        mListener = listener;
    }

    private WheelDialog(Activity activity, List<String> data, int index, OnActionDoneListener listener) {
        mParent = activity.getWindow().getDecorView();
        mData = data;
        mIndex = index;
        setListener(listener);
        createWheelDialog(activity);
    }

    private void createWheelDialog(Activity activity) {
        View content = activity.getLayoutInflater().inflate(R.layout.dialog_wheel, null);
        mPopupWindow = new PopupWindow(activity);
        mPopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setContentView(content);

        WheelView wheelView = (WheelView)content.findViewById(R.id.wv);
        wheelView.setOffset(OFFSET);
        wheelView.setItems(mData);
        wheelView.setSelection(mIndex);
        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // Converts the wheel's reported index to a data index, so a reported 4 is stored
                // as 2.
                mIndex = selectedIndex - OFFSET;
            }
        });

        content.findViewById(R.id.txt_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAction();
                dismiss();
            }
        });
        // Tapping the surrounding container closes the popup without notifying the listener, so
        // the choice goes unreported.
        content.findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void dismiss() {
        mPopupWindow.dismiss();
    }

    public void onAction() {
        // Reports nothing when no listener is set. Otherwise mIndex must be a valid index into
        // mData, or get throws IndexOutOfBoundsException.
        if (mListener != null) {
            mListener.onActionDone(mIndex, mData.get(mIndex));
        }
    }

    public static WheelDialog newInstance(Activity activity,
                                          List<String> data, int index, OnActionDoneListener listener) {
        return new WheelDialog(activity, data, index, listener);
    }

    public static WheelDialog newInstance(Activity activity,
                                          List<String> data, OnActionDoneListener listener) {
        // Sets the starting selection to the first entry.
        return newInstance(activity, data, 0, listener);
    }

    public void show() {
        if (mPopupWindow != null) {
            // Anchored to the activity's decor view at the bottom, with no offset.
            mPopupWindow.showAtLocation(mParent, Gravity.BOTTOM, 0, 0);
        }
    }
}
