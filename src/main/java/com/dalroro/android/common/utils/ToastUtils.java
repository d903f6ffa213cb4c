/*
 * showToastNoReuslt only forwards to showMessage, so both behave the same; the caller supplies the
 * notice text.
 */
package com.dalroro.android.common.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts, shown from the UI thread.
 */
public class ToastUtils {

	public static void showMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** The notice that a refresh brought nothing new (or failed) while cached rows stay shown. */
	public static void showToastNoReuslt(Context context, String msg) {
		showMessage(context, msg);
	}
}
