package com.miriria.widget.floatingactionmenu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Item of a FloatingActionMenu, shown as its label: the android:text of the view.
 */
public class FloatingActionButton extends TextView {

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Colours are colour values, not resource ids. The ripple is only drawn from Lollipop on.
     */
    public void setLabelColors(int colorNormal, int colorPressed, int colorRipple) {
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(colorPressed));
        background.addState(new int[]{}, new ColorDrawable(colorNormal));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setBackground(new RippleDrawable(ColorStateList.valueOf(colorRipple), background, null));
        } else {
            setBackground(background);
        }
    }

    public void setLabelTextColor(int color) {
        setTextColor(color);
    }
}
