/*
 * Caches the session values (app ids, uid, sid, last time, main venue id, screen names) in one
 * process-wide instance backed by the private preferences file "hyt". getInstance builds the
 * instance on the first call and stores the given context on every call, and the constructor reads
 * every key once through loadData. Getters return the cached field but first reread the stored
 * keys when it is null or empty (not positive for confId). Setters update the field and commit the
 * value at once, but with a null context the value stays in memory only.
 */
package com.dalroro.hzapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 数据的持久化
 * 
 */
public class SessionData {

	private String appid;
	private String uid;
	private String sid;
	/**
	 * 主会场ID
	 */
	private long confId;

	// 屏幕名称
	private String screenName;
	// 腾讯微博屏幕名称
	private String tencentScreenName;

	private SharedPreferences sp;
	/**
	 * Static, so the context from the latest getInstance call is the one used to open the
	 * preferences; once sp is opened it is kept even if the context changes later.
	 */
	private static Context CONTEXT;
	private static SessionData sessionData = null;
	private static Object lock = new Object();
	private String appSn;
	private String lastTime;
	private String dalroroAppid;

	private SessionData(Context context) {
		CONTEXT = context;
		loadData();
	}

	/**
	 * 获取SessionData实例
	 */
	public static SessionData getInstance(Context context) {
		// Checked again under the lock so two threads racing on the first call build only one
		// instance.
		if (sessionData == null) {
			synchronized (lock) {
				if (sessionData == null) {
					sessionData = new SessionData(context);
				}
			}
		}
		// Runs on every call, so each caller replaces the stored context.
		CONTEXT = context;
		return sessionData;
	}

	private void loadData() {
		if (sp == null) {
			// With no context nothing is read and every field keeps its current value.
			if (CONTEXT == null)
				return;
			sp = CONTEXT.getSharedPreferences("hyt", Context.MODE_PRIVATE);
		}
		appid = sp.getString("appid", null);
		dalroroAppid = sp.getString("dalroro_appid", null);
		// appSn, sid and the screen names default to "" when absent, while appid, dalroro_appid,
		// lastTime and uid default to null.
		appSn = sp.getString("appSn", "");
		lastTime = sp.getString("lastTime", null);
		sid = sp.getString("sid", "");
		confId = sp.getLong("confid",0);
		screenName = sp.getString("screen_name", "");
		tencentScreenName = sp.getString("tencent_screenname", "");
		uid = sp.getString("uid", null);
	}

	public void reLoad() {
		loadData();
	}

	public String getAppid() {
		// An empty cache triggers loadData, which rereads all keys, not only appid; a key never
		// saved still yields null.
		if (appid == null || appid.equals(""))
			loadData();
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
		saveVal("appid", appid);
	}

	public String getAppSn() {
		if (appSn == null || appSn.equals(""))
			loadData();
		return appSn;
	}

	public void setAppSn(String appSn) {
		this.appSn = appSn;
		saveVal("appSn", appSn);
	}

	public String getLastTime() {
		if (lastTime == null || lastTime.equals(""))
			loadData();
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
		// A null or empty time updates the cache but is not written, so the stored time is kept
		// and the next getLastTime reloads it.
		if (lastTime != null && !lastTime.equals("")) {
			saveVal("lastTime", lastTime);
		}

	}

	public String getDalroroAppid() {
		if (dalroroAppid == null || dalroroAppid.equals(""))
			loadData();
		return dalroroAppid;
	}

	public void setDalroroAppid(String dalroroAppid) {
		this.dalroroAppid = dalroroAppid;
		saveVal("dalroro_appid", dalroroAppid);
	}

	public String getUid() {
		if (uid == null || uid.equals(""))
			loadData();
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
		saveVal("uid", uid);
	}

	public String getScreenName() {
		// Unlike the other getters this rereads only its own key, and it returns null when there
		// are neither preferences nor a context.
		if (isEmpty(screenName)) {
			if (sp == null) {
				if (CONTEXT == null)
					return null;
				sp = CONTEXT.getSharedPreferences("hyt", Context.MODE_PRIVATE);
			}
			screenName = sp.getString("screen_name", "");
		}
		return screenName;
	}

	public String getTencentScreenName() {
		if (isEmpty(tencentScreenName)) {
			if (sp == null) {
				if (CONTEXT == null)
					return null;
				sp = CONTEXT.getSharedPreferences("hyt", Context.MODE_PRIVATE);
			}
			tencentScreenName = sp.getString("tencent_screenname", "");
		}
		return tencentScreenName;
	}

	public String getSid() {
		if (sid == null || sid.length() == 0)
			loadData();
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
		// Also published as the JVM-wide system property x-sid, readable through
		// System.getProperty anywhere in the process.
		System.setProperty("x-sid", sid);
		saveVal("sid", sid);
	}
	
	public long getConfId() {
		// Zero is both the stored default and the not-set marker, so any value of 0 or less causes
		// a reload.
		if (confId <= 0) {
			loadData();
		}
		return confId;
	}

	public void setConfId(long confId) {
		this.confId = confId;
		if (sp == null) {
			if (CONTEXT == null)
				return;
			sp = CONTEXT.getSharedPreferences("hyt", Context.MODE_PRIVATE);
		}
		// commit writes synchronously on the calling thread before returning.
		sp.edit().putLong("confid", confId).commit();
	}

	public String getDefaultWeibo() {
		if (sp == null) {
			if (CONTEXT == null)
				return null;
			sp = CONTEXT.getSharedPreferences("hyt", Context.MODE_PRIVATE);
		}
		return sp.getString("default_weibo", null);
	}

	public void setDefaultWeibo(String defaultWeibo) {
		if (sp == null) {
			if (CONTEXT == null)
				return;
			sp = CONTEXT.getSharedPreferences("hyt", Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("default_weibo", defaultWeibo);
		editor.commit();
	}

	private void saveVal(String key, String val) {
		if (sp == null) {
			if (CONTEXT == null)
				return;
			sp = CONTEXT.getSharedPreferences("hyt", Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, val);
		editor.commit();
	}

	static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
