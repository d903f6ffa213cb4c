/*
 * Shows a bundled HTML page from the app assets in a WebView under a header with a back button.
 * While the page loads, the WebView is hidden and load progress is passed to the activity returned
 * by FeaturesUtils.getTopActivity. At 100 the page is shown and the loading indicator is closed.
 * The back key steps through the WebView history before leaving the screen.
 */
package com.dalroro.hzapp.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dalroro.android.common.utils.FeaturesUtils;
import com.dalroro.android.common.utils.LogCat;
import com.dalroro.hzapp.R;

/**
 * 关于应用
 * 
 */
public class AboutApp extends BaseActivity {

	private Context context;
	private WebView webview;
	private WebSettings webSettings;
	private Activity topActivity;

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
		showHeader(getStr(R.string.aboutAppTitle));
		showBackBtn();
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

		webview.loadUrl("file:///android_asset/about.html");
		final WebChromeClient wvcc = new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Hidden on every progress update and shown again only once progress reaches 100.
				webview.setVisibility(WebView.GONE);
				// WebView progress runs 0 to 100 and the window progress bar 0 to 10000, so 37
				// becomes 3700.
				topActivity.setProgress(progress * 100);
				if (progress == 100) {
					webview.setVisibility(WebView.VISIBLE);
					loadingDone(true, null);
				}
			}

		};

		// 设置setWebChromeClient对象
		webview.setWebChromeClient(wvcc);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only when the WebView has no earlier page does back fall through to the default
		// handling, which leaves the screen.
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
