/*
 * String helpers: Java-unescaping of JSON that was stored as a quoted string, formatting
 * milliseconds as a clock time, CJK and Latin letter tests, and picking a two-character label from
 * a user name. The methods are independent and keep no state.
 */
package com.rentaren.xinwen.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringEscapeUtils;

public class StringUtil {
    /**
     * The Commons Lang unescape runs first, and then quotes next to braces are stripped everywhere
     * in the string. For example, "{\"a\":1}" first becomes "{"a":1}" and then {"a":1}.
     */
    public static String formatString(String string) {
        return StringEscapeUtils.unescapeJava(string)
                .replace("\"{", "{")
                .replace("}\"", "}");
    }

    /**
     * Milliseconds are split into units: 3723456 gives 1 h, 2 min, 3 s and 456 ms, printed as
     * 01:02:03.456. Calendar is lenient, so hours past 23 wrap around the day.
     */
    public static String formatVideoSeekDuration(int duration) {
        Calendar date = Calendar.getInstance();

        int mills = duration % 1000;
        duration /= 1000;
        int seconds = duration % 60;
        duration /= 60;
        int minute = duration % 60;
        duration /= 60;
        int hour = duration;

        date.set(Calendar.HOUR_OF_DAY, hour);
        date.set(Calendar.MINUTE, minute);
        date.set(Calendar.SECOND, seconds);
        date.set(Calendar.MILLISECOND, mills);

        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss.S");

        String durationStr = format.format(new Date(date.getTimeInMillis()));
        // Cuts the text one character after the last dot, so 01:02:03.456 becomes 01:02:03.4.
        durationStr = durationStr.substring(0, durationStr.lastIndexOf('.') + 2);

        return durationStr;
    }

    public static boolean isChinese(char ch) {
        // The range U+4E00 to U+9FA5 is the common CJK unified ideographs, so CJK punctuation and
        // extension characters give false.
        return ch >= '\u4e00' && ch <= '\u9fa5';
    }

    public static boolean isEnglish(String input) {
        // The * allows zero letters, so an empty string returns true, and null throws
        // NullPointerException.
        return input.matches("^[a-zA-Z]*");
    }

    /**
     * Names of one or two characters are returned whole. Longer names give the last two characters
     * if both are Chinese, else the first two if they are ASCII letters, else the last two. For
     * example, 张小明 gives 小明, Tommy gives To and 3abc gives bc.
     */
    public static String getShowStr(String mUsername) {
        if (TextUtils.isEmpty(mUsername)) {
            return "";
        } else if (mUsername.length() <= 2) {
            return mUsername;
        } else if (mUsername.length() > 2) {
            if (isChinese(mUsername.charAt(mUsername.length() - 1))
                    && isChinese(mUsername.charAt(mUsername.length() - 2))) {
                return mUsername.substring(mUsername.length() - 2);
            } else if (isEnglish(mUsername.substring(0, 2))) {
                return mUsername.substring(0, 2);
            } else {
                return mUsername.substring(mUsername.length() - 2);
            }
        } else {
            return "";
        }
    }
}
