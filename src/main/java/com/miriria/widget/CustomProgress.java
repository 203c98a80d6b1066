/*
 * Shows one app-wide loading dialog, a spinner beside a message, kept in a static field. Each show
 * first closes the dialog already held, so showing twice leaves one on screen. close and isDismiss
 * work on whichever dialog was shown last.
 */
package com.miriria.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miriria.widget.utils.DeviceUtils;

/**
 * 全局唯一的加载对话框：转圈加提示文字，同一时间只显示一个
 */
public class CustomProgress {

    private static Dialog dialog;

    public static void show(Context context, String message, boolean cancelable,
                            DialogInterface.OnCancelListener cancelListener) {
        show(context, message, cancelable, false, cancelListener);
    }

    /**
     * @param cancelable             返回键能否取消
     * @param canceledOnTouchOutside 点击对话框外部能否取消
     * @param cancelListener         取消时的回调，可为 null
     */
    public static void show(Context context, String message, boolean cancelable, boolean canceledOnTouchOutside,
                            DialogInterface.OnCancelListener cancelListener) {
        // Closing first keeps a single dialog; without it, the older one would stay on screen with
        // no reference left to dismiss it.
        close();
        // The 16 dp padding, for example 48 px at density 3, pads the box and separates the text
        // from the spinner.
        int padding = DeviceUtils.dp2px(16, context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(message);
        text.setPadding(padding, 0, 0, 0);
        layout.addView(text);

        dialog = new Dialog(context);
        // The title bar is removed before setContentView, as window features cannot be requested
        // once content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
    }

    public static void close() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /**
     * 当前没有显示加载对话框
     */
    public static boolean isDismiss() {
        return dialog == null || !dialog.isShowing();
    }
}
