/*
 * Installs itself as the process-wide handler for uncaught exceptions; it logs and uploads each
 * one, then passes it to the handler that was installed before it. getInstance returns the single
 * shared instance. Nothing reaches it until init runs, and init also stores the context that the
 * upload uses.
 */
package com.rentaren.xinwen.utils;

import android.content.Context;

/**
 * 未捕获异常处理：上报异常后交给系统默认的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = CrashHandler.class.getSimpleName();
    private static CrashHandler instance;

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        mContext = context;
        // 再次初始化时默认处理器已是自己，不能再交给自己处理
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        // Registration repeats on every call, and each later init also replaces the context used
        // for uploads.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        LogUtils.e(TAG, "uncaught exception in " + thread.getName() + ": " + ex);
        LogUtils.uploadThrowable(mContext, ex);
        // With no earlier handler saved, the exception stops here after being reported.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
