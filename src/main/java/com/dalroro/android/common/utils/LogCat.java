/*
 * Thin wrappers over android.util.Log that check the system property on every call, so logging can
 * be switched at run time. The forms without a tag use the fixed tag. Messages pass through
 * String.valueOf, so a null message logs the text "null" instead of failing.
 */
package com.dalroro.android.common.utils;

import android.util.Log;

/**
 * The app's logger. It stays silent once the app has set the system property "isDedbug" to
 * "false" (a release build).
 */
public class LogCat {

	private static final String TAG = "hzapp";

	private static boolean on() {
		// Any value other than exactly "false", or no property at all, leaves logging on.
		return !"false".equals(System.getProperty("isDedbug"));
	}

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (on()) Log.d(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		if (on()) Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (on()) Log.e(tag, String.valueOf(msg), tr);
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (on()) Log.i(tag, String.valueOf(msg));
	}

	public static void v(String msg) {
		v(TAG, msg);
	}

	public static void v(String tag, String msg) {
		if (on()) Log.v(tag, String.valueOf(msg));
	}

	public static void w(String msg) {
		if (on()) Log.w(TAG, String.valueOf(msg));
	}
}
