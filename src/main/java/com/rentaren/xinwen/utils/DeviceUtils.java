/*
 * Independent device and app queries: pixel conversion and screen size from display metrics,
 * network and main-thread checks, and version data from the PackageManager. Also builds a coloured
 * shape drawable for text avatars and shows a dialog that replaces the shared server address held
 * in BaseDao. Each call reads its state fresh.
 */
package com.rentaren.xinwen.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.miriria.widget.DialogSelector.OnSelectorListener;
import com.miriria.widget.utils.DialogUtils;
import com.rentaren.xinwen.base.BaseDao;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 设备相关工具类
 */
public class DeviceUtils {

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
     * which becomes 5.
     */
    public static int dp2px(float dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 屏幕尺寸（像素），x 为宽，y 为高
     */
    public static Point getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the info is null, which counts as unavailable, the same as a
        // network that exists but is not connected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Both version getters fall back, to 0 and to "", when the lookup in getPackageInfo fails.
     */
    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static String getDeviceSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 文字头像的背景；shape 为 GradientDrawable 的形状，1 为圆形
     */
    public static Drawable getBackgroundDrawable(int shape, String argb) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(shape);
        // parseColor accepts "#RRGGBB" or "#AARRGGBB" and throws IllegalArgumentException for
        // anything else.
        drawable.setColor(Color.parseColor(argb));
        return drawable;
    }

    /**
     * 选择服务器地址（后台测试用）
     */
    public static void showServerSeletor(Activity activity) {
        // The server list is copied into a new ArrayList, and the current domain is passed along
        // with it. A selection rewrites the static BaseDao.SERVER_DOMAIN, so every later read of
        // it sees the new address.
        DialogUtils.showServerSelecter(activity, new ArrayList<>(Arrays.asList(BaseDao.serverIps)),
                BaseDao.SERVER_DOMAIN, new OnSelectorListener() {
                    @Override
                    public void select(String selectResult) {
                        // An empty selection leaves the address unchanged, as does cancel.
                        if (!TextUtils.isEmpty(selectResult)) {
                            BaseDao.SERVER_DOMAIN = selectResult;
                        }
                    }

                    @Override
                    public void cancel() {
                    }
                });
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
