/*
 * Runs an OAuth2 authorization page for a Sina Weibo binding in a WebView and reports the outcome
 * to the callback kept in WeiboUtils. onCreate shows the loading panel and starts an
 * AUTHENTICATION task, which fetches the authorization URL off the main thread and posts LOADURL
 * to MyHandler, which loads the URL. When the WebViewClient sees a callback or error URL, it
 * stores it in weibo_url and starts a BIND_WEIBO task. That task parses the token, saves it and
 * posts TIPS_KEY. The handler then shows a toast and calls forward, which notifies the callback
 * and finishes the activity.
 */
package com.dalroro.hzapp.weibo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalroro.android.common.utils.FeaturesUtils;
import com.dalroro.android.common.utils.IntentUtils;
import com.dalroro.android.common.utils.ToastUtils;
import com.dalroro.android.common.weibo.BindWeiboCallback;
import com.dalroro.hzapp.R;
import com.weibo.net.AccessToken;
import com.weibo.net.Utility;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;

/**
 * 外部微博认证获取
 * 
 */
public class WeiboBindView extends Activity {
	public static final int TYPESINA = 1;// 新浪微博
	public static final int TYPETECENT = 2;// 腾讯微博
	/**
	 * Message "what" codes handled by MyHandler.
	 */
	private static final int PROGRESS_KEY = 1;
	private static final int PROGRESS_DONE = 16;
	private static final int TIPS_KEY = 4;
	public static final String WEIBOTYPEKEY = "weiboType";

	/**
	 * Carried in arg1 of a TIPS_KEY message, not in "what", so sharing the value 1 with
	 * PROGRESS_KEY causes no clash.
	 */
	private static final int SUCCESS = 1;// 认证成功
	private static final int BIND = 1001;
	private static final int AUTHENTICATION = 1002;//获取新浪微博认证
	private static final int LOADURL = 1003;//加载认证url
	private static final int BIND_WEIBO = 20003;//调用绑定的接口
	
	
	public static final String CALLBACKURL = "http://app.callback.example/bind/";// 微博授权回调（新浪）
	/**
	 * Any URL starting with this prefix counts as the authorization callback; it is also passed as
	 * the redirect address when the authorization URL is built.
	 */
	public static final String CALLBACKURL_OATUH2 = "http://app.callback.example";// Oauth2授权成功后回调
	public static final String qcallbackurl = "weibotest://QWeiboActivity";// 腾讯微博认证成功后回调的url
	
	private Button progressRetryBtn;
	private Context ctx;
	private LinearLayout progressLayout;
	private TextView progressTip;
	private ProgressBar progressbar;
	private ImageView imageTip;
	
	private WebView wbView;
	/**
	 * Read from the intent extra; getInt yields 0 when the key is absent, and then BIND_WEIBO
	 * reports failure because only TYPESINA is parsed.
	 */
	private int weiboType;
	private boolean isreturn;
	private Uri backUri;
	/**
	 * Used as the context when the Sina access data is saved.
	 */
	private Activity topActivity;
	private Handler handler;
	/**
	 * Written on the UI thread by the WebViewClient just before a BIND_WEIBO task starts, and read
	 * inside that task's background thread.
	 */
	private String weibo_url="";//sina weibo authentication-callback url
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		topActivity=FeaturesUtils.getTopActivity(this);
		ctx = this;
		setContentView(R.layout.weibo_bind_view);
		// Created on the main thread, so messages sent from AsyncTask background threads are
		// handled on the UI thread.
		handler = new MyHandler();
		Bundle bd = this.getIntent().getExtras();
		if (bd != null) {
			weiboType = bd.getInt(WEIBOTYPEKEY);
		}
		
		TextView tv=(TextView)findViewById(R.id.titleTxt);
		tv.setText(R.string.weiboBindTitle);
		
		Button backBtn = (Button) this.findViewById(R.id.backBtn);
		backBtn.setBackgroundResource(R.drawable.btn_back_selector);
		backBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				WeiboBindView.this.finish();
				System.gc();
			}
		});
		// Views and the WebView client must be set up before the task runs, because the LOADURL
		// message loads into wbView.
		init();
		handler.sendEmptyMessage(PROGRESS_KEY);
		// getTask builds a fresh AsyncTask on each call, since an AsyncTask instance can be
		// executed only once.
		getTask().execute(AUTHENTICATION);
	}

	private void init(){
		inLoading();
		wbView = (WebView) findViewById(R.id.webView);
		wbView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		wbView.requestFocus();
		WebSettings webSettings = wbView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// The authorization page is fetched fresh rather than served from cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		wbView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps the WebView from loading the URL itself; sms links go to
				// the SMS sender, and callback or error URLs go to the bind task.
				boolean flag = false;
				// Lower-casing is used only for the sms check; the callback-prefix check uses the
				// original URL, so it is case-sensitive.
				String tempUrl=url.toLowerCase();
				if(tempUrl.startsWith("sms")){
					IntentUtils.sendSms(ctx,tempUrl,"");
					flag=true;
				}else if (url.startsWith(CALLBACKURL_OATUH2)) {
					weibo_url=url;
					getTask().execute(BIND_WEIBO);
					flag=true;
				}else if(url.contains("error_uri")||url.contains("error_code")){
					weibo_url=url;
					getTask().execute(BIND_WEIBO);
					flag=true;
				}
				else {
					flag = super.shouldOverrideUrlLoading(view, url);
				}
				return flag;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
			 
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon){
				String tempUrl=url.toLowerCase();
				if(tempUrl.startsWith("sms")){
					IntentUtils.sendSms(ctx,tempUrl,"");
				}
				else if (url.startsWith(CALLBACKURL_OATUH2)) {
					weibo_url=url;
					getTask().execute(BIND_WEIBO);
					view.stopLoading();
					view.goBack();
				} 
				else {
					if(url.contains("error_uri")||url.contains("error_code")){
						weibo_url=url;
						getTask().execute(BIND_WEIBO);
						view.stopLoading();
						view.goBack();
					}
					super.onPageStarted(view, url, favicon);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Log.e("BindWeiboView", "errorCode:" + errorCode);
				if(progressLayout!=null){
					progressLayout.setVisibility(View.VISIBLE);
					progressTip.setText("绑定微博失败:"+(description==null?"未知错误":description));
					progressbar.setVisibility(View.GONE);
					view.setVisibility(View.GONE);
				}
				else {
					showToast("绑定微博失败:"+description);
				}
				
			}
		});
		wbView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100% the PROGRESS_DONE message hides the loading panel.
				if(newProgress==100){
					handler.sendEmptyMessage(PROGRESS_DONE);
				}
				super.onProgressChanged(view, newProgress);
			}
			
		});
	}
	
	/**
	 * Posts to the handler so the load runs on the UI thread; if loadUrl throws, a TIPS_KEY
	 * message with arg1 left at 0 ends the activity through forward as a failure.
	 */
	private void loadUrl(final WebView view, final String url){
		Log.v("BindWeiboVIew", "loadUrl:"+url);
		handler.post(new Runnable(){
			@Override
			public void run() {
				handler.sendEmptyMessage(PROGRESS_KEY);
				try{
				view.loadUrl(url);
				}catch(Exception ex){
					Message msg =Message.obtain();
					msg.what=TIPS_KEY;
					msg.obj="微博绑定失败！";
					handler.sendMessage(msg);
					Log.e("BindWeiboVIew", "loadUrl:"+url,ex);
				}
			}
		});
	}

	/**
	 * The task always returns null; every result reaches the UI only through handler messages.
	 */
	public AsyncTask<Integer, Object, Object> getTask() {
		AsyncTask<Integer, Object, Object> doTask = new AsyncTask<Integer, Object, Object>() {
			@Override
			protected Object doInBackground(Integer... params) {
				String url=null;
				if (params != null && params.length >= 1) {
					int type = params[0];
					Message msg=Message.obtain();
					if (type == AUTHENTICATION) {
						try{
							url=SinaWeiboUtils.getAuthenticationURL2(ctx,CALLBACKURL_OATUH2);
						}catch(WeiboException ex){
							Log.e("WebViewActivity", "getAuthenticationURL",ex);
						}
						// url stays null when a WeiboException was caught; the TIPS_KEY message
						// then leaves arg1 at 0, so forward reports an error and finishes.
						if (url == null) {
							msg.what = TIPS_KEY;
							msg.obj = "获取微博授权页面失败!";
							handler.sendMessage(msg);
						} else {
							msg.what = LOADURL;
							msg.obj = url;
							handler.sendMessage(msg);
						}
					} else if(type==BIND_WEIBO){
						String msgtip = null;
						// Defaults to a failure message; arg1 is raised to SUCCESS only in the
						// token branch below.
						msg.what = TIPS_KEY;
						
						if(weibo_url!=null){
							if (weiboType == TYPESINA) {
								// For example, a callback carrying access_token=abc,
								// expires_in=3600 and uid=42 yields token abc, expiry "3600" and
								// uid 42, provided no error or error_code is present.
								Bundle bd = Utility.parseUrl(weibo_url);
								String error = bd.getString("error");
								String error_code = bd.getString("error_code");
								String token = null;
								String uid=null;
								int code = 0;
								if (error == null && error_code == null) {
									token = bd.getString("access_token");
									String expin = bd.getString("expires_in");
									uid = bd.getString("uid");
									// The token is stored with an empty secret, set on the shared
									// Weibo instance, and copied into the fields that forward
									// later hands to the callback.
									AccessToken accessToken = new AccessToken(
											token, "");
									accessToken.setExpiresIn(expin);
									accessToken.setToken(token);
									Weibo mWeibo = Weibo.getInstance();
									mWeibo.setAccessToken(accessToken);
									authToken = token;
									authTokenSecret = accessToken.getSecret();
									SinaWeiboUtils.saveWeiboAccess(topActivity,token,authTokenSecret,uid,
											accessToken.getExpiresIn());
									msgtip = "新浪微博授权成功";
									code = SUCCESS;
								} else if ((error != null && error.equals("access_denied"))||(error_code!=null&&error_code.equals("21330"))) {
									msgtip = "您取消了新浪微博的授权操作!";
									Log.e("BindWeiboCallbackView", msgtip);
								} else {
									msgtip = "很抱歉新浪微博授权失败！";
									Log.e("BindWeiboCallbackView",
											"新浪微博授权返回异常:error=" + error
													+ ",error_code=" + error_code);
								}
								// Set only for Sina; for other types arg1 stays 0 and obj stays
								// null.
								msg.arg1 = code;
							}
							msg.obj = msgtip;
							handler.sendMessage(msg);
						}
					}
				}else{
					Log.e("getTask", "参数错误！");
				}
				return null;
			}
		};
		return doTask;
	}

	public void showToast(String tips) {
		ToastUtils.showMessage(ctx, tips);
	}

	/**
	 * Calls the callback with the token on SUCCESS and errorback otherwise, clearing the static
	 * callback in both cases so a later bind cannot reuse it. It always finishes the activity,
	 * even when no callback is registered.
	 */
	void forward(int code) {
		BindWeiboCallback callback=WeiboUtils.getCallback();
		if(callback!=null){ 
			if (code == SUCCESS) {
				callback.callback(this, authToken, authTokenSecret, 1);
				WeiboUtils.setCallback(null);
			} else {
				callback.errorback(this, 1);
				WeiboUtils.setCallback(null);
			}
		}
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (wbView.canGoBack()) {
				wbView.goBack();

			} else {
				isreturn=true;
				forward(0);
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	/**
	 * TIPS_KEY is terminal: it shows the text and then forward finishes the activity.
	 */
	class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROGRESS_KEY:
				inLoading();
				break;
			case PROGRESS_DONE:
				loadingDone(true,null);
				break;
			case TIPS_KEY:
				String tips = (String) msg.obj;
				showToast(tips);
				int code = msg.arg1;
				forward(code);
				break;
			case LOADURL:
				String url = (String) msg.obj;
				loadUrl(wbView, url);
				break;
			}
		}
	}
	
	/**
	 * Written by the BIND_WEIBO background task before it sends TIPS_KEY, and read in forward on
	 * the UI thread.
	 */
	private String authToken;
	private String authTokenSecret;
	
	
	/**
	 * Looks up each panel view once and then reuses it, so inLoading and loadingDone work
	 * whichever runs first.
	 */
	private void onCreateLoding(){
		 if(progressLayout==null){
			 progressLayout= (LinearLayout)findViewById(R.id.tipsLayout);
		 }
		 if(progressbar==null){
			 progressbar=(ProgressBar)findViewById(R.id.progressBar1); 
		 }
		 if(progressTip==null){
			 progressTip=(TextView)findViewById(R.id.progressTips); 
		 }
		 if(imageTip==null){
			 imageTip=(ImageView)findViewById(R.id.progressImgTip);
		 }
		 if(progressRetryBtn==null){
			 progressRetryBtn=(Button)findViewById(R.id.progressRetryBtn);
		 }
	}
	
	/**
	 * Shows the panel with the spinner and the default progress text, and hides the image and the
	 * retry button.
	 */
	synchronized void inLoading() {
		onCreateLoding();
		progressLayout.setVisibility(View.VISIBLE);
		imageTip.setVisibility(View.GONE);
		progressRetryBtn.setVisibility(View.GONE);
		progressTip.setText(R.string.progressTip);
		progressbar.setVisibility(View.VISIBLE);
		progressRetryBtn.setVisibility(View.GONE);

	}
	
	synchronized void loadingDone(boolean netStatus,String errorMsg){
		// In this activity it is called only with netStatus true, from PROGRESS_DONE, which hides
		// the panel.
		onCreateLoding();
		progressbar.setVisibility(View.GONE);
		// A false netStatus keeps the layout visible with errorMsg. If errorMsg is null or empty,
		// the default failure text is shown instead.
		if (!netStatus) {
			progressLayout.setVisibility(View.VISIBLE);
			if(TextUtils.isEmpty(errorMsg)){
				progressTip.setText(R.string.loadFailedTip);
			}else{
				progressTip.setText(errorMsg);
			}
			imageTip.setVisibility(View.VISIBLE);
		} else {
			progressLayout.setVisibility(View.GONE);
		}
	}
}
