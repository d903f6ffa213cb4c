/*
 * Hosts the app's main screen as five tabs, each backed by its own activity, and starts
 * MainService when it is not already running. Selecting the third tab ("tab3", index 2), whether
 * at startup or later, launches the scanner through the ZxingReusltView activity in that tab. An
 * update check runs on an AsyncTask whose doInBackground posts the outcome as a Message to the
 * handler, which shows toasts or dialogs on the UI thread. The dialog, mMessage, mUrl and
 * mIsUserCheck fields carry state between the task, the handler and the dialog callbacks. The back
 * key asks for confirmation before the activity finishes, and onDestroy ends the whole process.
 */
package com.dalroro.hzapp.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.dalroro.android.common.imageloader.AsyncImageLoader;
import com.dalroro.android.common.utils.DialogUtils;
import com.dalroro.android.common.utils.FeaturesUtils;
import com.dalroro.android.common.utils.IntentUtils;
import com.dalroro.android.common.utils.JSONOpUtils;
import com.dalroro.android.common.utils.LogCat;
import com.dalroro.android.common.utils.MyHandler;
import com.dalroro.android.common.utils.Result;
import com.dalroro.android.common.utils.ToastUtils;
import com.dalroro.hzapp.R;
import com.dalroro.hzapp.bean.AppInfoBean;
import com.dalroro.hzapp.net.HttpClient;
import com.dalroro.hzapp.service.MainService;
import com.dalroro.hzapp.utils.IntentHelper;
import com.dalroro.hzapp.utils.SessionData;

import org.json.JSONObject;

public class MainView extends TabActivity implements View.OnClickListener {
	
	/**
	 * Intent extra key holding the tab index to show, used both at creation and when the activity
	 * receives a new intent.
	 */
	public static final String TAB_POSITION_KEY = "tab_position";

	private TabHost tabHost;

	private LayoutInflater mInflater;

	private Context context;

	/**
	 * Owner for the update, error and exit dialogs, captured once in onCreate.
	 */
	private Activity topActivity;

	/**
	 * Text for dialog 3; the handler writes it when an update is found, so an error dialog shows
	 * whatever was last stored.
	 */
	private String mMessage;

	private String mUrl;

	private Dialog dialog;

	/**
	 * Remembered so the handler shows "no update" toasts only for a check the user asked for, and
	 * stays silent for the automatic check at startup.
	 */
	private boolean mIsUserCheck;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_view);
		context = this;
		// Taken before initGUI, because initGUI starts the update check whose dialogs use
		// topActivity.
		topActivity = FeaturesUtils.getTopActivity(this);
		mInflater = LayoutInflater.from(context);
		initGUI();
		if (!FeaturesUtils.isRunning(this, MainService.class
				.getName())) {
			startService(new Intent(this, MainService.class));
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// When extras are present but lack the key, getInt falls back to 0, so the first tab is
		// shown.
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			int position = bundle.getInt(TAB_POSITION_KEY, 0);
			tabHost.setCurrentTab(position);
		}
		super.onNewIntent(intent);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 3:
			// Type 3 is the error dialog shown by the handler for EXE_ERROR.
			dialog = DialogUtils.createDialog(topActivity,
					3, mMessage, null);
			dialog.show();
			break;
		}
		return super.onCreateDialog(id);
	}

	void initGUI() {
		Bundle bundle = this.getIntent().getExtras();
		int intent_index = 0;
		String notify_content = null;
		if (bundle != null) {
			// The tab index picks the initial tab; index 2 also triggers the scanner further down.
			intent_index = bundle.getInt(TAB_POSITION_KEY);
			notify_content = bundle.getString("notify_content");
		}
		tabHost = getTabHost();
		Intent it1 = IntentUtils.onCreateIntent(context,
				IndexView.class);
		if (notify_content != null && !notify_content.equals("")) {
			// Forwarded only when non-empty, so the home tab sees the extra only for a real
			// notification.
			it1.putExtra("notify_content", notify_content);
		}
		View view1 = getIndicator(getStr(R.string.tab_home_index),
				R.drawable.tab_exhibitor_indicator);
		// The order of these addTab calls sets the indexes; the scan tab must stay third, because
		// onClick, startSnapshot and the change listener test for index 2.
		tabHost.addTab(tabHost.newTabSpec("tab1")
				.setIndicator(view1).setContent(it1));
		
		Intent it2 = IntentUtils
				.onCreateIntent(context, MessageView.class);
		it2.putExtra("id", "");
		it2.putExtra("id2", "");
		View view2 = getIndicator(getStr(R.string.tab_home_information),
				R.drawable.tab_information_indicator);
		tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(view2)
				.setContent(it2));
		
		Intent it3 = IntentUtils.onCreateIntent(context,
				ZxingReusltView.class);
		View view3 = getIndicator(getStr(R.string.tab_home_quickmark),
				R.drawable.tab_quickmark_indicator);
		tabHost.addTab(tabHost.newTabSpec("tab3").setIndicator(view3)
				.setContent(it3));
		
		Intent it4 = IntentUtils.onCreateIntent(context,
				ProfileAct.class);
		View view4 = getIndicator(getStr(R.string.tab_home_mine),
				R.drawable.tab_mine_indicator);
		tabHost.addTab(tabHost.newTabSpec("tab4")
				.setIndicator(view4).setContent(it4));
		
		Intent it5 = IntentUtils
				.onCreateIntent(context, MroeView.class);
		View view5 = getIndicator(getStr(R.string.tab_home_more),
				R.drawable.tab_more_indicator);
		tabHost.addTab(tabHost.newTabSpec("tab5")
				.setIndicator(view5).setContent(it5));

		// Runs before the change listener is registered, so the initial selection fires no
		// listener; the explicit onClick below covers a start on the scan tab.
		tabHost.setCurrentTab(intent_index);
		final TabWidget tabwidget = getTabWidget();
		// 扫码页（第三个标签）需要启动扫描
		if (intent_index == 2) {
			View v = tabwidget.getChildAt(intent_index);
			onClick(v);
		}
		
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				if (tabId.equals("tab3")) {
					View v = tabwidget.getChildAt(2);
					onClick(v);
				}
			}
		});
		// An automatic check with false, which needCheck throttles and which shows no progress
		// dialog.
		checkUpdate(false);
	}

	@Override
	public void onClick(View v) {
		int ViewId = tabHost.getCurrentTab();
		String tag = tabHost.getCurrentTabTag();
		// Only index 2 with tag "tab3" does anything; every other tab is ignored.
		switch (ViewId) {
		case 2:
			if (tag.equals("tab3")) {
				startSnapshot(tag, ViewId, tabHost);
			}
			break;
		default:
		}
	}

	void startSnapshot(String tag, int viewId, TabHost tabhost) {
		if (tabhost.getCurrentTab() != 2) {
			tabhost.setCurrentTab(2);
		}
		if (tag.equals("tab3")
				&& viewId == 2) {
			// The tab's content activity is present only once the tab has been shown, hence the
			// instanceof check before casting.
			Activity act = this.getCurrentActivity();
			if (act instanceof ZxingReusltView) {
				ZxingReusltView scanAct = (ZxingReusltView) act;
				IntentHelper.showZxing(scanAct);
			}
		}
	}

	String getStr(int resId) {
		return getResources().getString(resId);
	}


 	@Override
	protected void onResume() {
		super.onResume();
	}
	

	private static class ViewHolder {
		ImageView image;
		TextView text;

	}

	View getIndicator(String s, int icon) {
		// Each tab inflates its own indicator view; the holder is stored as its tag.
		View v = mInflater.inflate(R.layout.tabhost_item, null);
		ViewHolder holder = new ViewHolder();
		holder.image = (ImageView) v.findViewById(R.id.image);
		// Zero means no icon, which leaves the layout's default image in place.
		if (icon > 0) {
			holder.image.setImageResource(icon);
		}
		holder.text = (TextView) v.findViewById(R.id.title);
		if (s != null && !s.equals("")) {
			holder.text.setText(s);
		}
		v.setTag(holder);
		return v;
	}
	

	/**
	 * Values for Message.what: EXE_ERROR when the task gets no parameters, CHECEK_UPDATE_APP for
	 * an update-check result.
	 */
	private static final int EXE_ERROR = 1000;
	private static final int CHECEK_UPDATE_APP = 1001;

	public void checkUpdate(boolean isUserCheck) {
		if (isUserCheck) {
			// Type 1 is a progress dialog, shown only for a user-requested check and dismissed
			// when the handler receives the result.
			dialog = DialogUtils.createDialog(context,
					1, "正在检查，请稍候...", null);
			dialog.show();
		}
		mIsUserCheck = isUserCheck;
		// The second parameter tells doInBackground whether to skip the needCheck throttle.
		asyTask().execute(CHECEK_UPDATE_APP, isUserCheck);

	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int msgId = msg.what;
			// Any pending progress dialog is closed first, whatever the message.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			// 错误类型
			if (msgId == EXE_ERROR) {
				showDialog(3);
			} else if (msgId == CHECEK_UPDATE_APP) {
				int code = msg.arg1;
				// In arg1, 0 means no update needed and 1 means a JSON record is attached in obj;
				// any other value, such as -100, is a failure.
				if (code == 0) {
					if (mIsUserCheck) {
						ToastUtils.showMessage(context, "应用不需要更新！!");
					}
				} else if (code == 1) {
					JSONObject checkJobj = (JSONObject) msg.obj;
					int rstCode = JSONOpUtils.getIntData(checkJobj, "code");
					// Even with arg1 of 1, the record's own "code" must be 1 before any update is
					// offered.
					if (rstCode != 1) {
						if (mIsUserCheck) {
							ToastUtils.showMessage(context, "应用不需要更新！!");
						}
					} else {
						String url = JSONOpUtils.getString(checkJobj, "url");
						msg.arg1 = 1;
						// With no "url" in the record, no dialog is shown.
						if (url != null && !url.equals("")) {
							String message = JSONOpUtils.getString(checkJobj,
									"Tips");
							if (message == null || message.equals("")) {
								mMessage = "检查到有新的软件版本，是否现在更新？";
							} else {
								mMessage = "检查到有新的软件版本,版本信息如下:\r\n" + message + " \r\n"
										+ "是否现在更新？";
							}
							// Stored in a field because the dialog callback reads it later, when
							// the user confirms.
							mUrl = url;
							dialog = DialogUtils
									.createDialog(
											topActivity,
											2,
											mMessage,
											new MyHandler() {
												@Override
												public void setResult(
														Object result) {
												}

												@Override
												public void quit() {
													dialog.dismiss();
												}

												@Override
												public void finish() {
													// 跳转至浏览器
													try {
														IntentHelper.showWeb(
																context, mUrl);
													} catch (Exception e) {
														ToastUtils
																.showMessage(
																		context,
																		"打开应用新版本失败,请稍后再试!");
													}
												}
											});
							dialog.show();
						}
					}
				} else {
					// A failed check looks the same to the user as no update; only the log shows
					// the code.
					if (mIsUserCheck) {
						ToastUtils.showMessage(context, "应用不需要更新！!");
					}
					LogCat.e("TS_CHECCK_UPDATE_APP", "检查程序更新失败，错误代码【" + code + "】");
				}
			}
		}
	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = false;
		// Only the first down event of a back press is caught; repeats fall through to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			// 弹出确认退出对话框
			dialog = DialogUtils.createDialog(topActivity,
					2, "退出应用程序!", new MyHandler() {
						@Override
						public void setResult(Object result) {
						}

						@Override
						public void quit() {
							dialog.dismiss();
						}

						@Override
						public void finish() {
							dialog.dismiss();
							MainView.this.finish();
						}
					});
			dialog.show();
			// Returning true consumes the back press, so the activity closes only through the
			// dialog's finish callback.
			ret = true;
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}

	@Override
	protected void onDestroy() {
		// 关闭所有资源
		AsyncImageLoader.getInstance(this).shutdown();
		// The process is killed here, so MainService and any other components in it end as well.
		android.os.Process.killProcess(android.os.Process.myPid());
		super.onDestroy();
	}
	
	/**
	 * Returns true when no check has been recorded. Otherwise it returns true only when at least
	 * one whole day has passed and AUTOCHECKUPDATE is 1, its default. Because of integer division,
	 * 23 hours gives 0 (skip the check) and 30 hours gives 1 (check if auto-update is on).
	 */
	public boolean needCheck(){
		SharedPreferences sp = context.getSharedPreferences("hyt",
				Activity.MODE_PRIVATE);
		long lastCheckTime = sp.getLong("last_check_time", 0);
		boolean needCheck = true;
		if(lastCheckTime != 0){
			long time = System.currentTimeMillis();
			//有更新时间，并且距上次检查时间小于一天
			if((time - lastCheckTime)/(1000*60*60*24)<1){
				needCheck = false;
			}else{
				//判断自动检查更新开关
				int autoUpdate = sp.getInt("AUTOCHECKUPDATE", 1);
				if(autoUpdate!=1){
					needCheck = false;
				}
			}
		}
		return needCheck;
	}

	/**
	 * Each call creates a new task, because an AsyncTask can be executed only once.
	 */
	protected AsyncTask<Object, Integer, Object> asyTask() {
		AsyncTask<Object, Integer, Object> task = new AsyncTask<Object, Integer, Object>() {

			@Override
			protected Object doInBackground(Object... params) {
				Message msg = Message.obtain();
				// Without parameters, the handler shows error dialog 3.
				if (params == null || params.length < 1) {
					msg.what = EXE_ERROR;
					handler.sendMessage(msg);
				} else {
					int exeCode = (Integer) params[0];
					msg.what = exeCode;
					switch (exeCode) {
					case CHECEK_UPDATE_APP:
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
							dialog = null;
						}
						boolean	isUserCheck = false;
						if (params.length > 1) {
							isUserCheck = (Boolean) params[1];
						}
						msg.arg1 = 0;
						// When this is false, no message is sent and the handler does nothing.
						if(isUserCheck || needCheck()){
							AppInfoBean appinfo = new AppInfoBean(context);
							String AppId = SessionData.getInstance(context).getAppid();
							SharedPreferences sp = context.getSharedPreferences("hyt",
									Activity.MODE_PRIVATE);
							HttpClient httpClient = new HttpClient(context);
							Result<JSONObject> checkRes = httpClient.checkUpdate(
									AppId, appinfo.getSoftwareName(), appinfo.getSoftwareVersion());
							int code = checkRes.getCode();
							// Only results of 0 and 1 record last_check_time, so a failed or
							// unknown result lets the next automatic check try again.
							if (code == -100) {// 异常，检查更新失败
								msg.arg1 = code;
							} else if (code == 0) {// 不需要更新
								SharedPreferences.Editor edit = sp.edit();
								edit.putLong("last_check_time", System.currentTimeMillis());
								edit.commit();
								msg.arg1 = code;
							} else if (code == 1){
								// 需要更新
								msg.arg1 = code;
								// The JSON record travels in obj for the handler to read its
								// "code", "url" and "Tips".
								msg.obj = checkRes.getRecord();
								SharedPreferences.Editor edit = sp.edit();
								edit.putLong("last_check_time", System.currentTimeMillis());
								edit.commit();
							} else {
								msg.arg1 = code;
							}
							handler.sendMessage(msg);
						}
						break;
					}
				}
				return null;
			}

		};
		return task;
	}

}
