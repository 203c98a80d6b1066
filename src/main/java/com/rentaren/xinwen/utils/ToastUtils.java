/*
 * Shows short toasts in one of two ways: the custom toast_custom layout with an icon and a title,
 * or a standard text toast. The overloads that take an icon end in the custom-layout method. The
 * overloads that take only a string or a resource id end in Toast.makeText, guarded by an isShow
 * switch.
 */
package com.rentaren.xinwen.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentaren.xinwen.R;

public class ToastUtils {

    /**
     * No duration is set, so this toast uses Toast's default duration.
     */
    public static void showToast(Context ctx, int iconId, String text) {
        LayoutInflater inflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.toast_custom,
                null);

        ImageView iv = (ImageView) layout.findViewById(R.id.toast_icon);
        TextView tv = (TextView) layout.findViewById(R.id.toast_title);

        // Resource ids are positive, so 0 or a negative value keeps the image the layout already
        // has.
        if (iconId > 0) {
            iv.setImageResource(iconId);
        }

        // Null or empty text keeps the title the layout defines.
        if (!TextUtils.isEmpty(text)) {
            tv.setText(text);
        }

        Toast toast = new Toast(ctx);
        // The toast is pinned near the top, centred horizontally and offset 240 pixels down.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 240);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Unlike showToast(ctx, id), this two-int form takes the icon first and uses the custom
     * layout.
     */
    public static void showToast(Context ctx, int iconId, int id) {
        showToast(ctx, iconId, ctx.getString(id));
    }

    public static void showToast(Context ctx, int id) {
        showToast(ctx, id, true);
    }

    /**
     * With isShow false nothing appears, so callers can mute a toast with a flag instead of an if.
     */
    public static void showToast(Context ctx, int id, boolean isShow) {
        if (isShow) {
            Toast.makeText(ctx, id, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    public static void showToast(Context ctx, String text) {
        showToast(ctx, text, true);
    }

    public static void showToast(Context ctx, String text, boolean isShow) {
        if (isShow) {
            Toast.makeText(ctx, text, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    public static void showLoadFailedToast(Context ctx) {
        showToast(ctx, R.string.toast_load_failed);
    }
}
