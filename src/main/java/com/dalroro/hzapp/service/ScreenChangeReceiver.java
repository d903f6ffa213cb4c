/*
 * Receives system broadcasts and turns an unlock or a connectivity change into a wake-up of
 * MainService's worker; screen on and off are only logged. One shared instance is created on
 * demand and registered at most once, until unRegisterReceiver clears it.
 */
package com.dalroro.hzapp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.dalroro.android.common.utils.LogCat;

/**
 * 功能：系统广播接收类
 */
public class ScreenChangeReceiver extends BroadcastReceiver {

	private static ScreenChangeReceiver mReceiver;
	private static boolean hasRegister = false;
	private static Object lock = new Object();

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (Intent.ACTION_SCREEN_ON.equals(action)) {
			// 开屏
			LogCat.d("ScreenChangeReceiver", "screen is on...");
		} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			// 锁屏
			LogCat.d("ScreenChangeReceiver", "screen is off...");
		} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
			// 解锁
			LogCat.d("ScreenChangeReceiver", "screen is unlock...");
			// An unlock wakes the worker so it checks for notices again at once.
			MainService.onScreenChanged(true);
		} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			// 网络状态改变
			LogCat.d("ScreenChangeReceiver", "net changed...");
			MainService.onNetChanged();
		}
	}

	/**
	 * Creates the shared instance on the first call; the context argument is not used.
	 */
	public static ScreenChangeReceiver getInstance(Context context) {
		if (mReceiver == null) {
			synchronized (lock) {
				if (mReceiver == null)
					mReceiver = new ScreenChangeReceiver(context);
			}
		}
		return mReceiver;
	}

	public ScreenChangeReceiver() {

	}

	public ScreenChangeReceiver(Context context) {

	}

	/**
	 * 注册广播，传入context
	 * 
	 * @param context
	 */
	public static void registerReceiver(Context context) {
		if (mReceiver == null) {
			synchronized (lock) {
				if (mReceiver == null)
					mReceiver = new ScreenChangeReceiver(context);
			}
		}
		// hasRegister stops a second registration of the shared instance; the filter lists screen
		// on and screen off.
		if (!hasRegister) {
			IntentFilter filter = new IntentFilter();
			// 注册：关屏和开屏幕
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_SCREEN_ON);
			context.registerReceiver(mReceiver, filter);
			hasRegister = true;
		} else {
			LogCat.v("ScreenChangeReceiver registerReceiver", "Receiver has bean register,needn't register again!");
		}
	}

	/**
	 * 取消注册广播
	 * 
	 * @param context
	 */
	public static void unRegisterReceiver(Context context) {
		// Clearing mReceiver means the next registerReceiver call creates and registers a new
		// instance.
		synchronized (lock) {
			if (mReceiver != null && hasRegister) {
				hasRegister = false;
				context.unregisterReceiver(mReceiver);
				mReceiver = null;
			}
		}
	}

}
