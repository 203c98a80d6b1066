/*
 * Helpers used around push registration: validating tag and alias strings, and checking the
 * network, which is delegated to DeviceUtils.
 */
package com.rentaren.xinwen.jpush;

import android.content.Context;

import com.rentaren.xinwen.utils.DeviceUtils;

import java.util.regex.Pattern;

/**
 * 极光推送用到的工具方法
 */
public class ExampleUtil {

    /**
     * 别名和标签只能由字母、数字、下划线和汉字组成
     */
    private static final Pattern TAG_ALIAS = Pattern.compile("^[\\u4E00-\\u9FA50-9a-zA-Z_]+$");

    public static boolean isValidTagAndAlias(String s) {
        // The + makes an empty string fail, and a null argument throws NullPointerException from
        // Pattern.matcher.
        return TAG_ALIAS.matcher(s).matches();
    }

    public static boolean isConnected(Context context) {
        return DeviceUtils.isNetworkAvailable(context);
    }
}
