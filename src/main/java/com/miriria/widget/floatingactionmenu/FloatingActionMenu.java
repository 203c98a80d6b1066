package com.miriria.widget.floatingactionmenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Vertical menu of the FloatingActionButtons declared inside it in XML. A round "+" toggle, added
 * below them in code, opens the menu (showing the buttons) and closes it (hiding them).
 * Touches that reach the menu itself missed its buttons, so closing on outside touches needs the
 * menu to be laid out over the area that should react.
 */
public class FloatingActionMenu extends LinearLayout {

    private final TextView mToggle;
    private boolean mOpened;
    private boolean mClosedOnTouchOutside;

    public FloatingActionMenu(Context context) {
        this(context, null);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mToggle = new TextView(context);
        mToggle.setText("+");
        mToggle.setTextSize(28);
        mToggle.setTextColor(Color.WHITE);
        mToggle.setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(Color.DKGRAY);
        mToggle.setBackground(background);
        mToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOpened) {
                    close(true);
                } else {
                    setOpened(true);
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        addView(mToggle, new LayoutParams(size, size));
        setOpened(false);
    }

    public void setClosedOnTouchOutside(boolean closedOnTouchOutside) {
        mClosedOnTouchOutside = closedOnTouchOutside;
    }

    /**
     * There is no animation, whatever animate says.
     */
    public void close(boolean animate) {
        setOpened(false);
    }

    private void setOpened(boolean opened) {
        mOpened = opened;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mToggle) {
                child.setVisibility(opened ? VISIBLE : GONE);
            }
        }
        // The "+" turns into an "x" while the menu is open.
        mToggle.setRotation(opened ? 45 : 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mOpened && mClosedOnTouchOutside) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                close(true);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
