package com.rentaren.xinwen.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * sharepreference辅助类
 */
public class PrefUtils {

    /**
     * The "config" file, opened lazily by the first method that needs it, then reused. The
     * listener variants write to "userConfig" and leave it alone.
     */
    private static SharedPreferences mPref;

    /**
     * 存值
     */
    public static void putBoolean(Context context, String key, Boolean value) {
        if (mPref == null) {
            mPref = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        // commit() writes to disk synchronously on the calling thread, unlike apply().
        mPref.edit().putBoolean(key, value).commit();
    }

    /**
     * 取值
     */
    public static Boolean getBoolean(Context context, String key, Boolean defValue) {
        if (mPref == null) {
            mPref = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        // defValue is returned when the key is absent. A key stored under another type makes the
        // getter throw ClassCastException.
        return mPref.getBoolean(key, defValue);
    }

    /**
     * 存值
     *
     * @param context
     * @param key
     * @param value
     */
    public static void putString(Context context, String key, String value) {
        if (mPref == null) {
            mPref = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        mPref.edit().putString(key, value).commit();
    }

    /**
     * 取值
     *
     * @param context
     * @param key
     * @param defValue 默认值
     * @return
     */
    public static String getString(Context context, String key, String defValue) {
        if (mPref == null) {
            mPref = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        // With a null defValue, a missing key returns null.
        return mPref.getString(key, defValue);
    }

    /**
     * 存值
     *
     * @param context
     * @param key
     * @param value
     */
    public static void putInt(Context context, String key, int value) {
        if (mPref == null) {
            mPref = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        mPref.edit().putInt(key, value).commit();
    }

    /**
     * 取值
     *
     * @param context
     * @param key
     * @param defValue 默认值
     * @return
     */
    public static int getInt(Context context, String key, int defValue) {
        if (mPref == null) {
            mPref = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        return mPref.getInt(key, defValue);
    }

    /**
     * 存值
     *
     * @param context
     * @param key
     * @param value
     */
    public static void putLong(Context context, String key, long value) {
        if (mPref == null) {
            mPref = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        mPref.edit().putLong(key, value).commit();
    }

    /**
     * 取值
     *
     * @param context
     * @param key
     * @param defValue 默认值
     * @return
     */
    public static long getLong(Context context, String key, long defValue) {
        if (mPref == null) {
            mPref = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        return mPref.getLong(key, defValue);
    }

    public static void remove(Context context, String key) {
        if (mPref == null) {
            mPref = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        }
        // Removes the key from the "config" file.
        mPref.edit().remove(key).commit();
    }

    /**
     * Writes to "userConfig", with the listener registered before the write, like putString with
     * a file name.
     */
    public static void putBoolean(Context context, String key, Boolean value, SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
        SharedPreferences userPref = context.getSharedPreferences("userConfig", Context.MODE_PRIVATE);
        userPref.registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
        userPref.edit().putBoolean(key, value).commit();
    }


    /**
     * 将信息保存至指定的share file中
     */
    public static void putString(Context context, String fileName, String key, String value, SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
        // Opens the named file on every call and never touches mPref, so it works apart from the
        // shared instance.
        SharedPreferences userPref = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // Registered before the write, so this commit can notify it when the value changes.
        userPref.registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
        userPref.edit().putString(key, value).commit();
    }

    /**
     * 获取指定的userfile中存储的值
     */
    public static String getString(Context context, String fileName, String key, String defValue) {
        // Reads the named file directly; neither mPref nor its file is involved.
        SharedPreferences userPref = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return userPref.getString(key, defValue);
    }

    /**
     * Same rule as the Boolean variant: "userConfig", with the listener.
     */
    public static void putInt(Context context, String key, int value, SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
        SharedPreferences userPref = context.getSharedPreferences("userConfig", Context.MODE_PRIVATE);
        userPref.registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
        userPref.edit().putInt(key, value).commit();
    }

    public static void putLong(Context context, String key, long value, SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
        SharedPreferences userPref = context.getSharedPreferences("userConfig", Context.MODE_PRIVATE);
        userPref.registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
        userPref.edit().putLong(key, value).commit();
    }
}
