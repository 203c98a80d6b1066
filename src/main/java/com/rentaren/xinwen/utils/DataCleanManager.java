/*
 * Sums the lengths of every file in a directory tree and renders the total in the largest unit
 * that fits. Also empties the shared_prefs folder that sits beside the app's files directory.
 */
package com.rentaren.xinwen.utils;

import android.content.Context;

import java.io.File;

/**
 * 缓存大小计算与清理
 */
public class DataCleanManager {

    /**
     * 目录大小，如 "0.0Byte"、"1.50KB"、"2.00MB"
     */
    public static String getCacheSize(File file) {
        return getFormatSize(getFolderSize(file));
    }

    /**
     * 清除本应用的 SharedPreferences 文件
     */
    public static void cleanSharedPreference(Context context) {
        deleteFilesByDirectory(new File(context.getFilesDir().getParentFile(), "shared_prefs"));
    }

    /**
     * listFiles returns null for a plain file, which ends the recursion with that file's own
     * length; a missing path adds 0.
     */
    private static long getFolderSize(File file) {
        File[] files = file.listFiles();
        if (files == null) {
            return file.length();
        }
        long size = 0;
        for (File f : files) {
            size += getFolderSize(f);
        }
        return size;
    }

    /**
     * Only direct children are deleted; File.delete does not remove a child directory that still
     * has contents.
     */
    private static void deleteFilesByDirectory(File directory) {
        File[] files = directory.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    /**
     * For 1536 bytes, 1.5 KB is at least 1 but 0.0015 MB is not, so the result is "1.50KB". Below
     * 1024 the raw double is printed, such as "512.0Byte".
     */
    private static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return size + "Byte";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return String.format("%.2fKB", kiloByte);
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return String.format("%.2fMB", megaByte);
        }
        return String.format("%.2fGB", gigaByte);
    }
}
