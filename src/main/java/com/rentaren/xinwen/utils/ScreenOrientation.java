/*
 * Static helpers that request or read an activity's screen orientation and switch the status bar
 * and navigation bar off. Each method returns early, or returns -1 or false, when given null, and
 * otherwise needs an Activity. A Context that is not an Activity passes the null check and then
 * fails the cast with ClassCastException. Orientation requests go through setRequestedOrientation.
 * The landscape and portrait checks instead read the resource configuration, so they report the
 * orientation in effect rather than the one requested.
 */
package com.rentaren.xinwen.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

public class ScreenOrientation {
    /**
     * 强制水平方向
     * @param context
     */
    public static void setLandscape(Context context) {
        if (context == null) {
            return;
        }

        // From API level 9 the sensor variant is requested, so the screen can turn between both
        // landscape directions; older levels get the fixed landscape value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            ((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            ((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * 强制垂直方向
     * @param context
     */
    public static void setPortrait(Context context) {
        if (context == null) {
            return;
        }

        // Same split as setLandscape: sensor portrait from API level 9, fixed portrait before
        // that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            ((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            ((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * 获取当前请求的屏幕方向
     * @param context
     */
    public static int getOrientationConfig(Context context) {
        // The platform also uses -1 for SCREEN_ORIENTATION_UNSPECIFIED, so a caller can't tell a
        // null context from an activity that made no request.
        if (context == null) {
            return -1;
        }

        // Returns the last value passed to setRequestedOrientation, not the physical orientation.
        return ((Activity)context).getRequestedOrientation();
    }

    /**
     * 当前是否为水平方向
     * @param context
     */
    public static boolean getIsLandscape(Context context) {
        if (context == null) {
            return false;
        }

        // Configuration.orientation can also be ORIENTATION_UNDEFINED, in which case this method
        // and getIsPortrait both return false.
        int orientation = ((Activity)context).getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 当前是否为垂直方向
     * @param context
     */
    public static boolean getIsPortrait(Context context) {
        if (context == null) {
            return false;
        }

        int orientation = ((Activity)context).getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return true;
        } else {
            return false;
        }
    }

    public static void setStatusBarVisible(android.app.Activity ctx, boolean isVisible) {
        if (ctx == null) {
            return;
        }

        // The window's current attributes are changed in place and written back with
        // setAttributes, so only FLAG_FULLSCREEN changes and the other flags stay as they were.
        WindowManager.LayoutParams lp = ctx.getWindow().getAttributes();
        // false adds FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS; true clears both.
        if (!isVisible) {
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            ctx.getWindow().setAttributes(lp);
            // FLAG_LAYOUT_NO_LIMITS lets the window content extend under the area the status bar
            // covered.
            ctx.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            lp.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            ctx.getWindow().setAttributes(lp);
            ctx.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    public static void hideNavigationBar(Activity activity) {
        if(activity == null){
            return;
        }

        // This replaces all system UI flags with SYSTEM_UI_FLAG_HIDE_NAVIGATION alone. No
        // immersive flag is added, so the platform shows the bar again on the next user touch.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
}
