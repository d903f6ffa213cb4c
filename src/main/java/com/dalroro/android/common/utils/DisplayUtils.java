/*
 * Static holders that stay 0 until init runs; they are not updated on rotation unless init is
 * called again.
 */
package com.dalroro.android.common.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen's size in pixels, filled by init.
 */
public class DisplayUtils {

	public static int screenWidth;
	public static int screenHeight;

	public static void init(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}
}
