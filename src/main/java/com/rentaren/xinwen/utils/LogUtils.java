/*
 * Thin wrappers over android.util.Log whose output depends on one flag, read once at class load
 * from Log.isLoggable for the tag LogUtils. Error reporting through MobclickAgent is not gated by
 * that flag.
 */
package com.rentaren.xinwen.utils;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

public class LogUtils {
	/**
	 * The value is fixed for the life of the process, so changing the log level later has no
	 * effect until restart.
	 */
	private static final boolean DEBUG = Log.isLoggable(LogUtils.class.getSimpleName(), Log.DEBUG);

	public static void d(String Tag, String msg) {
		if (DEBUG) {
			Log.d(Tag, msg);
		}
	}

	public static void w(String Tag, String msg) {
		if (DEBUG) {
		}
	}
	
	public static void w(String Tag, Throwable tr) {
		if (DEBUG) {
		}
	}

	public static void e(String Tag, String msg) {
		if (DEBUG) {
			Log.e(Tag, msg);
		}
	}

	public static void i(String Tag, String msg) {
		if (DEBUG) {
			Log.i(Tag, msg);
		}
	}

	public static void e(String tag, String msg, Exception e) {
		if(DEBUG){
			Log.e(tag, msg, e);
		}
	}

	public static void uploadThrowable(Context context, Throwable e) {
		MobclickAgent.reportError(context, e);
	}

	public static void uploadThrowable(Context context, String e) {
		MobclickAgent.reportError(context, e);
	}
}
