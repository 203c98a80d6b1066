/*
 * Static helpers that hide or show the soft keyboard through the activity's InputMethodManager,
 * and that map a user id to one of ten avatar colour slots; no state is kept between calls.
 */
package com.rentaren.xinwen.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 通用工具类
 */
public class CommonUtils {

    /**
     * The window token comes from the focused view, so with nothing focused there is no token to
     * use and the keyboard is left alone.
     */
    public static void hideIME(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Focus is moved to the field first so that the keyboard opens for it; SHOW_IMPLICIT lets the
     * system decline the request.
     */
    public static void showIME(Activity activity, EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 由用户id得到 0~9 的下标，用于选取文字头像的颜色
     */
    public static int getIndex(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return 0;
        }
        // The remainder of a negative hash lies in -9..9, so abs keeps the result in 0..9: a hash
        // of -23 gives -3, then 3.
        return Math.abs(userId.hashCode() % 10);
    }
}
