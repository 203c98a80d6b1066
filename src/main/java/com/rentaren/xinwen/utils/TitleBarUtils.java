/*
 * Binds the views of a shared title bar found under a root view and offers setters for its title,
 * background and side buttons. The constructor wires the first left button to finish the activity.
 * The handler setters pass the button views to caller callbacks, which decide their content and
 * actions.
 */
package com.rentaren.xinwen.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentaren.xinwen.R;
import com.rentaren.xinwen.interfaces.ILeftButton;
import com.rentaren.xinwen.interfaces.IRightButton;

/**
 * 标题栏（layout_title_bar）的设置工具；左边按钮默认关闭当前页面
 */
public class TitleBarUtils {

    private final RelativeLayout titleBar;
    private final TextView left;
    private final TextView left1;
    private final TextView title;
    private final TextView right;
    private final TextView right1;

    /**
     * rootView must contain every title_* id used here, because each view is cast and used without
     * a null check.
     */
    public TitleBarUtils(View rootView, final Activity activity) {
        titleBar = (RelativeLayout) rootView.findViewById(R.id.title_bar);
        left = (TextView) rootView.findViewById(R.id.title_left);
        left1 = (TextView) rootView.findViewById(R.id.title_left1);
        title = (TextView) rootView.findViewById(R.id.title_title);
        right = (TextView) rootView.findViewById(R.id.title_right);
        right1 = (TextView) rootView.findViewById(R.id.title_right1);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setLeftHandler(ILeftButton handler) {
        handler.invokeLeft(left, left1);
    }

    public void setRightHandler(IRightButton handler) {
        // Both right views are made visible before the handler runs, so the handler only has to
        // fill them in.
        right.setVisibility(View.VISIBLE);
        right1.setVisibility(View.VISIBLE);
        handler.invokeRight(right, right1);
    }

    /**
     * 用自定义的 View 替换标题
     */
    public void setCustomTitle(View view) {
        // The replacement takes the title's index and layout params, so RelativeLayout rules on
        // the title carry over. The old title then has no parent, so this works only once.
        ViewGroup parent = (ViewGroup) title.getParent();
        int index = parent.indexOfChild(title);
        parent.removeView(title);
        parent.addView(view, index, title.getLayoutParams());
    }

    public void setBackground(Drawable background) {
        titleBar.setBackgroundDrawable(background);
    }

    public void setBackgroundColor(int color) {
        titleBar.setBackgroundColor(color);
    }

    public void setBackgroundResource(int resid) {
        titleBar.setBackgroundResource(resid);
    }
}
