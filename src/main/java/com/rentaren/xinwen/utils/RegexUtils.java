/*
 * Checks a phone number against a fixed pattern; null is rejected instead of throwing.
 */
package com.rentaren.xinwen.utils;

import java.util.regex.Pattern;

/**
 * 正则校验工具类
 */
public class RegexUtils {
    /**
     * For example, "13912345678" matches, while "12345678901" fails on its second digit.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 是否为手机号：1 开头的 11 位数字，第二位为 3~9
     */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }
}
