/*
 * Shows one news item passed in as a serialized MessageBean: its title, time and HTML content in a
 * WebView, plus buttons to share it and to follow or unfollow it. Each background job runs in a
 * fresh AsyncTask from asyTask() and reports back through the handler field. The action code in
 * Message.what selects the work, so WebView loads, button labels and toasts all happen on the UI
 * thread. mBean is shared by all of these parts, and its IsFavor flag decides which follow request
 * the next click sends. Leaving by the back key or the back button first queues a history save,
 * then finishes the screen.
 */
package com.dalroro.hzapp.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.dalroro.android.common.utils.DateFormatUtils;
import com.dalroro.android.common.utils.DialogUtils;
import com.dalroro.android.common.utils.FeaturesUtils;
import com.dalroro.android.common.utils.LogCat;
import com.dalroro.android.common.utils.MyHandler;
import com.dalroro.hzapp.R;
import com.dalroro.hzapp.bean.HistoryBean;
import com.dalroro.hzapp.bean.MessageBean;
import com.dalroro.hzapp.dao.impl.HistoryDao;
import com.dalroro.hzapp.net.HttpClient;
import com.dalroro.hzapp.utils.IntentHelper;
import com.dalroro.hzapp.utils.SessionData;

/**
 * 消息详情.
 *
 */
public class MessageInfor extends BaseActivity {
	final static String TAG = "MessageInfor";
	private Context context;

	private MessageBean mBean;
	private WebView webview;
	private WebSettings webSettings;
	private Button attBtn;
	/**
	 * Message code for the follow/unfollow request. It shares the one handler with action codes
	 * EXE_INITIALIZATION and EXE_UPDATE, so it must stay distinct from them.
	 */
	static int COLLECT_OPEART = 10003;
	private Activity topActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_webview);
		context = this;
		// topActivity, not this activity, hosts the notification dialog and receives the WebView
		// progress updates.
		topActivity = FeaturesUtils.getTopActivity(this);
		initGUI();
	}

	/**
	 * Expects a "serial_data" MessageBean extra. Without it the screen shows a toast and finishes
	 * without building the rest of the UI.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initGUI() {
		showHeader(getStr(R.string.messageInforTitle));
		Button btn = createLeftBtn(R.drawable.btn_back_selector, "", 0, 0);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends a synthetic back key through onKeyDown, so the button and the hardware key
				// share one exit path, including the history save.
				onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(
						KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			}
		});

		Bundle bundle = getIntent().getExtras();
		if (bundle == null || bundle.getSerializable("serial_data") == null) {
			showToast(context, "参数错误!");
			finish();
		} else {
			mBean = (MessageBean) bundle.getSerializable("serial_data");
			String content = bundle.getString("notify_content");
			// An optional notify_content extra is shown at once in a dialog over the top activity,
			// but only when it is non-empty.
			if (content != null && !content.equals("")) {
				DialogUtils.createDialog(topActivity,
						3, content, null).show();
			}

			Button shareBtn2 = (Button) findViewById(R.id.rightBtn2);
			shareBtn2.setVisibility(View.VISIBLE);
			shareBtn2.setBackgroundResource(R.drawable.btn_index_selector);
			shareBtn2.setText("分享");
			shareBtn2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = mBean.getUrl();
					IntentHelper.showShare(context, "资讯分享", formatStr(R.string.share_msg, mBean.Title, url, mBean.BelongName));
				}
			});

			// Only IsFavor 1 counts as followed. Any other value, including the -1 set after
			// unfollowing, shows the follow label instead.
			if (mBean != null && mBean.IsFavor == 1) {
				attBtn = createRightBtn(R.drawable.btn_index_selector, "已关注",
						0, 0);
			} else {
				attBtn = createRightBtn(R.drawable.btn_index_selector, "关注", 0,
						0);
			}

			attBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					LogCat.v("关注收藏操作!");
					// dialogHandler is set before either dialog opens, and its finish callback is
					// what opens the login screen.
					setMyHandler(dialogHandler);
					if (!isLoging()) {
						mDialogMsg = getString(R.string.noLoginTip);
						showDialog(2);
					} else {
						// The request flag is the opposite of the current state: followed sends -1
						// to unfollow, anything else sends 1 to follow. The handler later reads
						// the flag back from arg2.
						if (mBean.IsFavor == 1) {
							mDialogMsg = "请稍等...";
							showDialog(1);
							asyTask().execute(COLLECT_OPEART, -1);
						} else {
							mDialogMsg = "请稍等...";
							showDialog(1);
							asyTask().execute(COLLECT_OPEART, 1);
						}
					}

				}
			});

			inLoading();
			TextView headerTitle = (TextView) findViewById(R.id.headerTitle);
			headerTitle.setText(mBean.Title);

			TextView timeTxt = (TextView) findViewById(R.id.timeTxt);
			String format = "yyyy-MM-dd HH:mm";
			String timeStr = DateFormatUtils.formatStrToStr(mBean.Created,
					format);

			// When a formatted value comes back, a zero time is dropped: a time part of 00:00
			// leaves only the date part, while 14:30 keeps both date and time.
			if (timeStr != null) {
				String[] str = timeStr.split(" ");
				timeStr = str[0];
				if (!str[1].equals("00:00")) {
					timeStr += " " + str[1];
				}
			}

			timeTxt.setText(timeStr);
			TextView fromTxt = (TextView) findViewById(R.id.fromTxt);
			fromTxt.setVisibility(View.GONE);
			webview = (WebView) findViewById(R.id.WebView);
			webview.requestFocus();
			webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
			webSettings = webview.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setSupportZoom(true);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // 有缓存则使用缓存，否则从网络加载

			webSettings.setDefaultTextEncodingName("UTF-8");
			webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
			webview.setWebChromeClient(new WebChromeClient() {
				// The WebView stays hidden while loading and is shown again only at 100 percent,
				// which also ends the loading state. Progress from 0 to 100 is multiplied by 100
				// to fit the 0 to 10000 range of Activity.setProgress.
				public void onProgressChanged(WebView view, int progress) {
					webview.setVisibility(View.GONE);
					topActivity.setProgress(progress * 100);
					if (progress == 100) {
						webview.setVisibility(View.VISIBLE);
						loadingDone(true, null);
					}
				}
			});
			// The HTML is already in mBean, so this task only hands it to the handler, which loads
			// it into the WebView on the UI thread.
			asyTask().execute(EXE_INITIALIZATION);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The history save runs in its own task and is queued before finish(), so the write
			// still goes ahead as the screen closes.
			asyTask().execute(EXE_UPDATE);
			finish();
			System.gc();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns a new task on each call because an AsyncTask instance can run only once. params[0]
	 * is the action code, and COLLECT_OPEART also needs params[1], the follow flag 1 or -1.
	 */
	protected AsyncTask<Object, Integer, Object> asyTask() {
		AsyncTask<Object, Integer, Object> asyTash = new AsyncTask<Object, Integer, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				Message msg = Message.obtain();
				if (isEmpty(params)) {
					msg.what = EXE_ERROR;
					handler.sendMessage(msg);
				}

				int action = (Integer) params[0];
				msg.what = action;

				if (action == EXE_INITIALIZATION) {

					msg.obj = mBean.Content;
					handler.sendMessage(msg);

				} else if (action == EXE_UPDATE) {
					// 保存记录
					HistoryDao hhd = new HistoryDao(context);
					HistoryBean hb = new HistoryBean();
					try {
						String uid = SessionData.getInstance(context).getUid();
						hb.uid = uid;
						hb.srcId = mBean.ID;
						hb.name = mBean.Title;
						hb.dateStart = mBean.Created;
						// Stores a history row of type 4 for the current user. A
						// NullPointerException anywhere in the try block skips the save with no
						// message.
						hb.type = 4;
						hhd.save(hb);
						LogCat.i("保存活动浏览记录");
					} catch (NullPointerException e) {
					}

				} else if (action == COLLECT_OPEART) {// 关注,收藏资讯
					String id = mBean.ID;
					int opt = (Integer) params[1];
					HttpClient http = new HttpClient(context);
					// The follow flag is sent with type 4. The server result goes in arg1 and the
					// flag in arg2, so the handler knows which change was asked for.
					int res = http.uploadFavor(id, 4, opt);
					msg.arg1 = res;
					msg.arg2 = opt;
					handler.sendMessage(msg);
				}

				return null;
			}
		};
		return asyTash;
	}

	/***************************************************
	 * Handle
	 ***************************************************/
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case EXE_INITIALIZATION:
				String infor = (String) msg.obj;
				webview.loadDataWithBaseURL("http://app.portal.example/site/",
						infor, "text/html", "UTF-8", null);
				break;

			case EXE_UPDATE:

				break;

			default:
				// COLLECT_OPEART is tested here rather than used as a case label because it is not
				// a final constant, and a switch case label must be one.
				if (what == COLLECT_OPEART) {
					closeDialog();
					SharedPreferences sp = getSPF(context);
					String uid = sp.getString("uid", "");
					// The cached follow count is kept per user, under favor_zixun_ plus the saved
					// uid.
					int count = sp.getInt("favor_zixun_" + uid, 0);

					// Only arg1 equal to 1 counts as success. On success the bean flag, the label
					// and the cached count all follow the request. Unfollowing never takes the
					// count below zero: a count of 0 stays 0, while a count of 3 becomes 2.
					if (msg.arg1 == 1) {
						// 收藏或取消
						if (msg.arg2 == 1) {
							mBean.IsFavor = 1;
							attBtn.setText("已关注");
							count++;
						} else if (msg.arg2 == -1) {
							mBean.IsFavor = -1;
							attBtn.setText("关注");
							if (count > 0) {
								count--;
							}
						}

						// 更新本地缓存的关注数量
						SharedPreferences.Editor edit = sp.edit();
						edit.putInt("favor_zixun_" + uid, count);
						edit.commit();
					} else {
						// 收藏或取消
						if (msg.arg2 == 1) {
							showToast(context, "关注失败!");
						} else if (msg.arg2 == -1) {
							showToast(context, "取消关注失败!");
						}
					}
				}
				break;
			}

		}
	};

	/**
	 * Callbacks for the dialogs opened by the follow button: quitting only closes the dialog,
	 * while finishing closes it and opens the login screen.
	 */
	MyHandler dialogHandler = new MyHandler() {

		@Override
		public void setResult(Object obj) {

		}

		@Override
		public void quit() {
			closeDialog();
		}

		@Override
		public void finish() {
			closeDialog();
			IntentHelper.showUserLogin(context, -1);
		}
	};

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
