/*
 * Runs a background worker that asks the server, through HttpClient, for a pending notice and
 * posts it as a status-bar notification whenever a mobile or wifi connection is up. onCreate
 * starts the worker thread, which waits 30 seconds and then loops. Each round it refreshes the
 * network flags, calls queryNeedTips when connected, then waits on the shared static lock: one
 * hour when connected, with no time limit when offline, until onNetChanged or onScreenChanged
 * wakes it. Message notices are loaded in an AsyncTask and posted by showMessageNotify. onDestroy
 * sets shutdown and opens both mCondition and the lock so the worker can end.
 */
package com.dalroro.hzapp.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.ConditionVariable;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;
import android.widget.RemoteViews;

import com.dalroro.android.common.utils.LogCat;
import com.dalroro.android.common.utils.Result;
import com.dalroro.hzapp.R;
import com.dalroro.hzapp.bean.ImageContentBean;
import com.dalroro.hzapp.bean.MessageBean;
import com.dalroro.hzapp.bean.NotifyBean;
import com.dalroro.hzapp.dao.DBHelper;
import com.dalroro.hzapp.net.HttpClient;
import com.dalroro.hzapp.view.EPExhibitorsInforView;
import com.dalroro.hzapp.view.EventInforAct;
import com.dalroro.hzapp.view.ExhibitionInforView;
import com.dalroro.hzapp.view.GalleryPhoto;
import com.dalroro.hzapp.view.MainView;
import com.dalroro.hzapp.view.MessageInfor;

import java.util.List;

public class MainService extends Service {
	private NotificationManager mNM;
	private HttpClient httpClient;
	private String appName;
	/**
	 * Incremented before each post, so notifications and their PendingIntent request codes get
	 * distinct ids starting at 1; showNotification and showMessageNotify share it.
	 */
	private int notifyId = 0;

	// 定义0-4共5种提示
	public static final int TYPE_NOTIFY = 0;
	public static final int TYPE_EXHIBITION = 1;
	public static final int TYPE_EXHIBITOR = 2;
	public static final int TYPE_EVENT = 3;
	public static final int TYPE_MESSAGE = 4;
	/**
	 * Set by onDestroy; the worker loop tests it before each round.
	 */
	private boolean shutdown = false;
	private ConditionVariable mCondition;
	/**
	 * Milliseconds the worker waits on lock after a connected check; a notifyAll ends the wait
	 * early.
	 */
	private static long local_sleep_time;
	private static Thread notifyingThread;
	/**
	 * Static so the static hooks and the AsyncTask can reach the service; set in the constructor
	 * and replaceable through setMcontext.
	 */
	private static Context mcontext;
	/**
	 * Monitor the worker waits on; onNetChanged, onScreenChanged and onDestroy call notifyAll on
	 * it so the next round starts at once.
	 */
	private static Object lock = new Object();
	/**
	 * Set true in onCreate when the worker starts; read through isTaskThreadRun.
	 */
	private static boolean taskThreadRun = false;
	/**
	 * Written by updateNetState; at most one of the two is true at a time.
	 */
	public boolean isGprsConnect = false, isWifiConnect = false;
	ConnectivityManager connectivityManager;
	public MainService() {
		// Stores the instance in the static field before onCreate runs, so updateNetState can get
		// the connectivity service.
		mcontext = this;
		shutdown = false;
	}

	@Override
	public void onCreate() {
		appName = this.getResources().getString(R.string.app_name);
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Created closed and opened only by onDestroy, so each block(ms) works as a timed sleep
		// that returns false when it times out.
		mCondition = new ConditionVariable(false);
		httpClient = new HttpClient(this);
		// 每小时检测一次
		local_sleep_time = 3600000L;
		updateNetState();
		taskThreadRun = true;
		notifyingThread = new Thread(mTask, "NotifyingThread");
		notifyingThread.start();
		super.onCreate();
	}

	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		LogCat.i("MainService", "onStart MainService服务启动");
	}

	/**
	 * Mobile is checked first; the wifi flag is set only when mobile is not connected. Without a
	 * context, the method returns and leaves both flags as they are; otherwise both are found
	 * again.
	 */
	private void updateNetState() {
		// The ConnectivityManager is fetched once and kept for later calls.
		if (connectivityManager == null) {
			if (mcontext == null) {
				return;
			}
			connectivityManager = (ConnectivityManager) mcontext.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// 没有移动网络或WiFi的设备上对应的NetworkInfo为空
		this.isGprsConnect = false;
		this.isWifiConnect = false;
		if (mobNetInfo != null && mobNetInfo.isConnected()) {
			this.isGprsConnect = true;
		} else if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
			this.isWifiConnect = true;
		}
	}

	/**
	 * Static so a broadcast receiver can call it; wakes a waiting worker so it rechecks the
	 * network and, if connected, queries at once.
	 */
	public static void onNetChanged() {
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	public static void onScreenChanged(boolean isScreenOn) {
		// 屏幕解锁时，需要重新检测下提醒信息
		if (isScreenOn) {
			synchronized (lock) {
				lock.notifyAll();
			}
		}
	}

	@Override
	public void onDestroy() {
		LogCat.i("MainService", "MainService be Destroyed!");
		try {
			// All steps sit in one try, so an exception is logged rather than thrown out of
			// onDestroy.
			DBHelper db = new DBHelper(mcontext);
			db.close();
			shutdown = true;
			// Wakes the worker from its waits, so it sees shutdown and ends.
			mCondition.open();
			onNetChanged();
		} catch (Exception e) {
			LogCat.e("MainService", "onDestroy", e);
		}
	}

	/**
	 * A plain Binder that hands every transaction to the default handling, so binding gives
	 * clients no extra methods.
	 */
	private final IBinder mBinder = new Binder() {
		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			return super.onTransact(code, data, reply, flags);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	public void onLowMemory() {
		LogCat.v("MainService", "**************MainService onLowMemory***********");
		System.gc();
		super.onLowMemory();

	}

	public static Context getMcontext() {
		return mcontext;
	}

	public static void setMcontext(Context conext) {
		mcontext = conext;
	}

	public static boolean isTaskThreadRun() {
		return taskThreadRun;
	}

	/**
	 * Body of NotifyingThread; mCondition opening during the first 30 seconds ends it before any
	 * check.
	 */
	private Runnable mTask = new Runnable() {
		@Override
		public void run() {
			// 等待30s
			if (mCondition.block(30 * 1000)) {
				// 程序就退出
				return;
			}
			// 程序没有退出，程序就循环检测是否需要提醒
			while (!shutdown) {
				// 更新网络状态
				updateNetState();
				// Counts as connected when either flag is set; updateNetState sets at most one of
				// them.
				boolean isconnect = isGprsConnect;
				if (!isconnect) {
					isconnect = isWifiConnect;
				}
				if (isconnect) {
					// A failed check is logged so the loop keeps running.
					try {
						queryNeedTips();
					} catch (Exception e) {
						LogCat.e("MainService", "queryNeedTips error", e);
					}
				}
				if (!isconnect) {
					// Offline: waits with no time limit until a network change, a screen unlock or
					// onDestroy calls notifyAll, then starts the next round.
					synchronized (lock) {
						try {
							lock.wait();
						} catch (InterruptedException e) {

						}
					}
					continue;
				}
				// Connected: waits up to local_sleep_time, or less if notified, before the next
				// check.
				synchronized (lock) {
					try {
						lock.wait(local_sleep_time);
					} catch (InterruptedException e1) {
					}
				}
			}
		}

	};

	/**
	 * Runs one server check on the worker thread, and returns without a request if appid is still
	 * empty after the wait.
	 */
	void queryNeedTips() {
		// 获取appId，如果该值为空，那么需要等待10s再获取
		SharedPreferences sp = getSharedPreferences("hyt", Context.MODE_PRIVATE);
		String appId = sp.getString("appid", "");
		if (appId == null || appId.equals("")) {
			// Waits up to 10 seconds; returns early only if onDestroy opens mCondition.
			mCondition.block(10 * 1000);
			appId = sp.getString("appid", "");
			if (appId == null || appId.equals("")) {
				return;
			}
		}
		SharedPreferences.Editor edit = sp.edit();
		// 获取上次提醒的时间
		String lastTime = sp.getString("NOTIFY_LASTTIME", null);
		Result<NotifyBean> result = httpClient.checkNotify(lastTime);
		int code = result.getCode();
		// 保存success时间
		lastTime = result.getLastTime();
		// 0,没有需要通知的记录，1，有需要通知的记录，其他：查询失败
		if (code == 0) {
			// 保存lastTime时间
			edit.putString("NOTIFY_LASTTIME", lastTime);
			// The returned time is saved only for codes 0 and 1, so after a failed query the next
			// call sends the old time again.
			edit.commit();
			Log.i("queryNeedTips", "没有需要提醒的信息！");
		} else if (code == 1) {
			// 保存lastTime时间
			edit.putString("NOTIFY_LASTTIME", lastTime);
			edit.commit();
			// 弹出提示框
			int icon = R.drawable.logo;
			NotifyBean bean = result.getRecord();
			// 如果是仅通知只是notify消息
			if (bean.OnlyNotice == 1) {
				showNotification(icon, bean);
			} else {
				switch (bean.Type) {
				// TYPE_MESSAGE posts nothing here; the notice comes from showMessageNotify once
				// the detail has loaded.
				case TYPE_MESSAGE:
					// 需要加载消息详情
					asyTask().execute(TYPE_MESSAGE, bean.LinkID);
					break;
				default:
					showNotification(icon, bean);
					break;
				}
			}
		} else {
			Log.e("queryNeedTips", "查询需提醒的信息失败！");
		}

	}

	/**
	 * Posts a notice using the custom notifylayout view. The tap target depends on Type, and
	 * OnlyNotice 1 forces TYPE_NOTIFY. For example, Type 3 with OnlyNotice 0 opens EventInforAct
	 * with LinkID and Content. The same bean with OnlyNotice 1 opens MainView if Content is
	 * non-empty.
	 */
	private void showNotification(int moodId, NotifyBean bean) {
		String appName = this.appName;
		int type = bean.Type;
		int onlyNotice = bean.OnlyNotice;
		String linkId = bean.LinkID;
		String content = bean.Content;

		Notification notification = new Notification(moodId, appName, System.currentTimeMillis());
		// 修改自定义View中的图片和文字

		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notifylayout);
		contentView.setImageViewResource(R.id.notify_image, moodId);
		contentView.setTextViewText(R.id.title_text, appName);
		contentView.setTextViewText(R.id.notify_text, bean.Title);

		notification.contentView = contentView;
		// 点击后消失
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		/* 设置声音 */
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		/* 设置震动 */
		notification.defaults |= Notification.DEFAULT_VIBRATE;

		PendingIntent contentIntent = null;
		// notificationId不能重复
		notifyId++;
		String title = bean.Title;
		// 仅通知的，那么就不会去查询详细信息
		if (onlyNotice == 1)
			type = TYPE_NOTIFY;
		switch (type) {
		case TYPE_EXHIBITION:
			contentIntent = createContent(ExhibitionInforView.class, notifyId, linkId, content);
			break;
		case TYPE_EXHIBITOR:
			contentIntent = createContent(EPExhibitorsInforView.class, notifyId, linkId, content);
			break;
		case TYPE_EVENT:
			contentIntent = createContent(EventInforAct.class, notifyId, linkId, content);
			break;
		case TYPE_MESSAGE:
			contentIntent = createContent(MessageInfor.class, notifyId, linkId, content);
			break;
		case TYPE_NOTIFY:
			// 跳转到主界面，那么就不展示详情了
		default:
			// TYPE_NOTIFY and any unknown type: with text, MainView gets only the content and no
			// id.
			if (content != null && !content.equals("")) {
				contentIntent = createContent(MainView.class, notifyId, null, content);
			} else {
				// Without content, a tap starts an empty intent, and the notification is rebuilt
				// with the standard title and text layout instead of notifylayout. The rebuild
				// keeps the original time and defaults.
				Intent intent = new Intent();
				contentIntent = PendingIntent.getActivity(this, notifyId, intent, PendingIntent.FLAG_ONE_SHOT);
				notification = new Notification.Builder(this).setSmallIcon(moodId).setTicker(appName).setWhen(notification.when)
						.setContentTitle(appName).setContentText(title).setContentIntent(contentIntent)
						.setAutoCancel(true).setDefaults(notification.defaults).build();
			}
			break;
		}
		// For every branch except the Builder one, this is where the tap target is attached.
		notification.contentIntent = contentIntent;

		mNM.notify(notifyId, notification);
	}

	/**
	 * 
	 * 根据提示的类型，获取Intent
	 * 
	 * @param clazz
	 * @param notifiId
	 * @param sid
	 *            :id
	 * @param content
	 *            : 通知信息的内容
	 * @return
	 */
	private PendingIntent createContent(Class<?> clazz, int notifiId, String sid, String content) {
		// Extras are added only for non-empty values. The id key is "id" when clazz is
		// ExhibitionInforView or a supertype of it, and "id2" otherwise.
		Intent intent = new Intent(this, clazz);
		// exhibition 和exhibitor的Intent需要的参数关键字不一样
		if (sid != null && !sid.equals("")) {
			if (clazz.isAssignableFrom(ExhibitionInforView.class)) {
				intent.putExtra("id", sid);
			} else {
				intent.putExtra("id2", sid);
			}
		}
		if (content != null && !content.equals("")) {
			intent.putExtra("notify_content", content);
		}
		// FLAG_ONE_SHOT with the notification id as request code gives each notice its own
		// single-use intent.
		return PendingIntent.getActivity(this, notifiId, intent, PendingIntent.FLAG_ONE_SHOT);
	}

	/**
	 * Returns a new task on each call; execute must get the type and then the message id, in that
	 * order.
	 */
	public AsyncTask<Object, Integer, Object> asyTask() {
		AsyncTask<Object, Integer, Object> asyncTash = new AsyncTask<Object, Integer, Object>() {

			@Override
			protected Object doInBackground(Object... params) {
				// Only TYPE_MESSAGE is handled; with fewer than two params the task logs an error
				// and does nothing.
				if (params != null && params.length >= 2) {
					int type = (Integer) params[0];
					if (type == TYPE_MESSAGE) {
						// Builds its own HttpClient from the static context rather than using the
						// service's field.
						HttpClient http = new HttpClient(mcontext);
						String id = (String) params[1];
						Result<MessageBean> result = http.viewMessageInfo(id);
						if (result.getCode() == 1) {
							MessageBean bean = result.getRecord();
							// The notification is posted from the background thread.
							showMessageNotify(bean);
						} else {
							LogCat.e("加载资讯详情失败!");
						}
					}
				} else {
					LogCat.e("参数错误!");
				}
				return null;
			}
		};

		return asyncTash;
	}

	/**
	 * Builds the tap intent from the message detail. An image message opens GalleryPhoto with the
	 * whole bean; other messages open MessageInfor. An image message with an empty image list
	 * posts nothing.
	 */
	private void showMessageNotify(MessageBean bean) {
		int moodId = R.drawable.logo;
		String appName = this.appName;
		Intent intent = null;
		// 判断它是否包含图片
		if (bean.Type.toLowerCase().equals("images")) {
			List<ImageContentBean> list = bean.images;
			if (list == null || list.size() < 1) {
				LogCat.e("暂时没有资讯详情!");
				return;
			}
			intent = new Intent(mcontext, GalleryPhoto.class);
			// 设置参数
			intent.putExtra("parent_id", bean.ID);
			intent.putExtra("title", "资讯图片");
			intent.putExtra("type", 5);
			intent.putExtra("serializable", bean);// 传递MESSAGEBEAN
		} else {
			// 跳转到详情界面
			intent = new Intent(mcontext, MessageInfor.class);
			intent.putExtra("serial_data", bean);
		}
		Notification notification = new Notification(moodId, appName, System.currentTimeMillis());
		// 修改自定义View中的图片和文字
		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notifylayout);
		contentView.setImageViewResource(R.id.notify_image, moodId);
		contentView.setTextViewText(R.id.title_text, appName);
		contentView.setTextViewText(R.id.notify_text, bean.Title);
		notification.contentView = contentView;
		// 点击后消失
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// 设置声音
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		// 设置震动
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		// 点击通知时转移内容，notificationId不能重复
		PendingIntent contentIntent = PendingIntent.getActivity(this, ++notifyId, intent, PendingIntent.FLAG_ONE_SHOT);
		notification.contentIntent = contentIntent;
		mNM.notify(notifyId, notification);
	}

}
