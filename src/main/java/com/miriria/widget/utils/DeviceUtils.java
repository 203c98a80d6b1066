/*
 * Converts dp to px and reads the screen size, both from the context's display metrics.
 */
package com.miriria.widget.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 设备尺寸工具类
 */
public class DeviceUtils {

    /**
     * 屏幕尺寸（像素）：[0] 宽，[1] 高
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static int dp2px(float dp, Context context) {
        // Adding 0.5 before truncating rounds the result: 3 dp at density 1.5 gives 4.5, stored as
        // 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
