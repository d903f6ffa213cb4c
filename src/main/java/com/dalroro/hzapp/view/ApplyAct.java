/*
 * Runs a registration flow for an exhibition or event inside a WebView. The launching intent must
 * carry an id and a dataType. A background task fetches the registration HTML from a URL built
 * from them, and a Handler loads it into the WebView on the main thread. The registration page
 * ends by navigating to a return address. The WebView client checks that URL: on success it saves
 * a per-user flag in preferences and closes the screen, otherwise it shows a failure toast and
 * goes back a page.
 */
package com.dalroro.hzapp.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalroro.android.common.utils.FeaturesUtils;
import com.dalroro.android.common.utils.LogCat;
import com.dalroro.android.common.utils.Result;
import com.dalroro.hzapp.R;
import com.dalroro.hzapp.net.HttpClient;

/**
 * 展会报名
 * 
 */
public class ApplyAct extends BaseActivity {

	private String sid;
	final String TAG = "ApplyAct";
	private Context context;
	private int dataType;
	private WebView webview;
	private WebSettings webSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		context = this;
		topActivity = FeaturesUtils.getTopActivity(this);
		initGUI();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initGUI() {
		showHeader(getStr(R.string.applyTitle));
		showBackBtn();

		Bundle b = getIntent().getExtras();
		// Without extras there is no id to register for, so the screen closes with an error
		// message before the WebView is set up.
		if (b == null) {
			finish(this, "参数错误!");
			return;
		}
		sid = b.getString("id");
		// In forward, dataType 2 is stored under the event key and any other value under the
		// exhibition key.
		dataType = b.getInt("dataType");
		inLoading();

		webview = (WebView) findViewById(R.id.WebView);
		webview.requestFocus();
		webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

		// 进度条
		final WebChromeClient wvcc = new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				webview.setVisibility(WebView.GONE);
				topActivity.setProgress(progress * 100);
				if (progress == 100) {
					webview.setVisibility(WebView.VISIBLE);
					loadingDone(true, null);
				}
			}

		};
		// 设置setWebChromeClient对象
		webview.setWebChromeClient(wvcc);
		// 加载
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogCat.i(TAG, "shouldOverrideUrlLoading" + url);
				boolean result = false;
				// 跳转到返回地址时按结果处理
				if (url.contains(goBackUrl)) {
					LogCat.v("shouldOverrideUrlLoading url=" + url);
					if (url.contains("code=1")) { // 处理成功
						forward();
					} else {// 不成功
						showToast(context, "报名失败!");
						view.goBack();
					}
				} else {
					// Other URLs take the default result, false, so the WebView loads them itself.
					result = super.shouldOverrideUrlLoading(view, url);
				}
				return result;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				LogCat.i(TAG, "onPageStarted" + url);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				LogCat.i(TAG, "onPageFinished" + url);
				// The same return-URL check runs when a page finishes loading too, so the result
				// is also caught at that point; on success it returns early and skips the default
				// callback.
				if (url.contains(goBackUrl)) {
					LogCat.v("onPageFinished url=" + url);
					if (url.contains("code=1")) { // 处理成功
						forward();
						return;
					} else {// 不成功
						showToast(context, "报名失败!");
						view.goBack();
					}
				}
				super.onPageFinished(view, url);
			}

		});

		// Started last, after both WebView clients are installed, so the fetched page lands in a
		// fully configured view.
		asyTask().execute();
	}

	private void forward() {
		webview.goBack(); // goBack()表示返回webView的上一页面--报名成功
		showToast(context, "报名成功!");
		// 将报名的状态保存到本地
		SharedPreferences sp = getSPF(context);
		String uid = sp.getString("uid", "");
		Editor editor = sp.edit();
		// For uid "u1" and sid "88" this stores u1_exhibition_88 = 1 (u1_event_88 for an event,
		// the key the event screen reads); an empty uid gives "_exhibition_88".
		editor.putInt(uid + (dataType == 2 ? "_event_" : "_exhibition_") + sid, 1);
		editor.commit();
		finish();
	}

	void loadHtml(String html, String encoding, String baseUrl, String notHint) {
		// An empty base URL falls back to the portal address, so relative links in the fetched
		// HTML resolve against it; the last argument is the history URL.
		if (isEmpty(baseUrl))
			baseUrl = "http://app.exhibit.example/portal/";
		webview.loadDataWithBaseURL(baseUrl, html, "text/html", encoding,
				notHint);
	}

	// 返回处理
	private String goBackUrl = "http://app.exhibit.example";

	@Override
	protected AsyncTask<Object, Integer, Object> asyTask() {
		return new AsyncTask<Object, Integer, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				HttpClient client = new HttpClient(context);
				String url = client.getJoinUrl(sid, dataType, goBackUrl);
				LogCat.i(TAG, "报名URL=" + url);
				Result<String> res = client.viewHtmlInfo(url);
				Message msg = Message.obtain();
				msg.obj = res;
				LogCat.i(TAG, "code=" + res.getCode());
				// The Result goes to the main-thread handler instead of being returned, so
				// doInBackground always returns null.
				handler.sendMessage(msg);
				return null;
			}
		};
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The only message sent to this handler in this class is the Result posted by asyTask.
			Result<String> res = (Result<String>) msg.obj;

			int code = res.getCode();
			// Only code 1 loads the page; the base URL is passed as "" so loadHtml uses its
			// default portal address.
			if (code == 1) {
				loadingDone(true, "");
				String html = res.getRecord();

				loadHtml(html, res.getEncoding(), "", "");
			} else {
				loadingDone(false, "数据加载失败!");
			}

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack(); // goBack()表示返回webView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LogCat.i("MessageInfor onConfigurationChanged", "MainView横竖屏切换");
	}

}
