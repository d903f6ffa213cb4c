/*
 * Base activity with shared screen plumbing: a title header with optional left and right buttons,
 * a loading and error tip panel with a retry button, a "more" footer for paged lists, async image
 * loading into ImageViews, and managed dialogs whose buttons report to a MyHandler. Header, tip
 * and footer views are looked up lazily from fixed ids and cached in fields, so a subclass must
 * set its content view before calling showHeader, inLoading and similar methods. Login state is
 * the "uid" key in the private "hyt" preferences, and it decides what the right header button
 * opens. Retry shows the spinner, then runs a fresh task from asyTask, which subclasses override
 * to do their loading.
 */
package com.dalroro.hzapp.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalroro.android.common.imageloader.AsyncImageLoader;
import com.dalroro.android.common.utils.DialogUtils;
import com.dalroro.android.common.utils.FeaturesUtils;
import com.dalroro.android.common.utils.LogCat;
import com.dalroro.android.common.utils.MyHandler;
import com.dalroro.android.common.utils.ToastUtils;
import com.dalroro.hzapp.R;
import com.dalroro.hzapp.utils.IntentHelper;

import java.util.List;

public class BaseActivity extends Activity {
	/**
	 * Codes passed to asyTask().execute so one task can tell the kind of load apart; onRetryClick
	 * sends EXE_INITIALIZATION.
	 */
	public static final int EXE_OK = 1;
	public static final int EXE_INITIALIZATION = 161;
	public static final int EXE_REFRESH = 162;
	public static final int EXE_MORE = 163;
	public static final int EXE_ERROR = 164;
	public static final int EXE_UPDATE = 165;

	private static final String TAG = "BaseActivity";

	public static String DATA_LOAD_ERROR = "数据加载有错误!请点击";
	public static String NETWORK_CONNECTIONS_ERROR = "网络超时或者网络联接错误,请检查网络!";
	/**
	 * Meant for String.format, which fills the %1$s slot with the kind of content that is missing.
	 */
	public static String DATA_EMPTY_RESULT = "抱歉!暂时还没有%1$s信息!";

	private LinearLayout reLayout;
	private TextView titleTxt;
	private Button leftBtn;
	private Button rightBtn;
	private LinearLayout leftLayout;
	private LinearLayout rightLayout;
	private MyHandler myHandler;
	private Context context;
	private SharedPreferences sp;

	/**
	 * Activity that dialogs are built on; set in onCreate and set again in onCreateDialog if it is
	 * still null.
	 */
	public Activity topActivity;
	public boolean hasCache = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		topActivity = FeaturesUtils.getTopActivity(this);
		// Gives the click listeners and DefaultHandler a Context for IntentHelper even when
		// setContext is never called.
		context = this;
	}

	/**
	 * A null argument falls back to this activity, so context stays non-null after onCreate.
	 */
	public void setContext(Context ctx) {
		this.context = ctx;
		if (context == null) {
			context = this;
		}
	}

	/**
	 * Requires R.id.topLayout in the current layout, or the titleTxt lookup throws on a null
	 * reLayout. Each call hides both buttons, so the header starts with only the title until
	 * createBtn shows a button.
	 */
	private void initHeader() {
		if (reLayout == null) {
			reLayout = (LinearLayout) findViewById(R.id.topLayout);
		}
		if (titleTxt == null) {
			titleTxt = (TextView) reLayout.findViewById(R.id.titleTxt);
		}
		if (rightBtn == null) {
			rightBtn = (Button) reLayout.findViewById(R.id.rightBtn);
		}
		if (leftBtn == null) {
			leftBtn = (Button) reLayout.findViewById(R.id.leftBtn);
		}
		leftBtn.setVisibility(View.INVISIBLE);
		rightBtn.setVisibility(View.INVISIBLE);
	}

	/**
	 * 初始化默认头
	 */
	public void showHeader() {
		initHeader();
		setHeader(View.VISIBLE);
	}

	/**
	 * 初始化默认头
	 */
	public void showHeader(String title) {
		initHeader();
		// An empty or null title keeps whatever text the layout already has.
		if (!TextUtils.isEmpty(title)) {
			setTitleTxt(title);
		}
		setHeader(View.VISIBLE);
	}

	/**
	 * 隐藏默认头
	 */
	public void hideHeader() {
		setHeader(View.GONE);
	}

	/**
	 * Falls back to a direct lookup when initHeader never ran, for example hideHeader before any
	 * showHeader, and does nothing if the layout has no topLayout.
	 */
	private void setHeader(int visibility) {
		if (reLayout != null) {
			reLayout.setVisibility(visibility);
		} else {
			View view = findViewById(R.id.topLayout);
			if (view != null) {
				view.setVisibility(visibility);
			}
		}
	}

	/**
	 * Needs showHeader first, because reLayout and titleTxt are only assigned in initHeader; the
	 * same holds for setTitleTxt.
	 */
	public void setLayoutBg(int resid) {
		reLayout.setBackgroundResource(resid);
	}

	/**
	 * 设置标题
	 * 
	 * @param title
	 */
	public void setTitleTxt(String title) {
		titleTxt.setText(title);
	}

	/**
	 * 设置标题
	 * 
	 * @param resid
	 */
	public void setTitleTxt(int resid) {
		titleTxt.setText(resid);
	}

	public void setRightBtnTxt(String txt) {
		if (rightBtn != null) {
			rightBtn.setText(txt);
		}
	}

	/**
	 * Returns "" and logs when the id is missing, so inLoading(int) with a bad id shows the
	 * default tip, because "" counts as empty.
	 */
	public String getStr(int resid) {
		String str = "";
		try {
			str = getResources().getString(resid);
		} catch (Resources.NotFoundException e) {
			LogCat.e(TAG, e.getMessage(), e);
		}
		return str;
	}

	public int getInt(int rsid) {
		return getResources().getInteger(rsid);
	}

	/**
	 * The first prefs instance is cached, and later calls ignore their ctx argument.
	 */
	public SharedPreferences getSPF(Context ctx) {
		if (sp == null) {
			sp = ctx.getSharedPreferences("hyt", MODE_PRIVATE);
		}
		return sp;
	}

	public boolean isEmpty(String str) {
		return TextUtils.isEmpty(str);
	}

	/**
	 * Checks only the varargs array, not its elements: isEmpty(a, b) with both null is false
	 * because the length is 2.
	 */
	public boolean isEmpty(Object... obj) {
		if (obj == null || obj.length < 1) {
			return true;
		}
		return false;
	}

	public boolean isEmpty(List<?> list) {
		if (list == null || list.size() < 1) {
			return true;
		}
		return false;
	}

	/**
	 * Both button builders need showHeader first, since leftBtn and rightBtn come from initHeader.
	 */
	public Button createLeftBtn(int resid, String text, int textSize,
			int textColor) {
		return createBtn(leftBtn, resid, text, textSize, textColor);
	}

	public Button createRightBtn(int resid, String text, int textSize,
			int textColor) {
		return createBtn(rightBtn, resid, text, textSize, textColor);
	}

	/**
	 * 创建按钮
	 * 
	 * @param btn
	 * @param resid
	 * @param text
	 * @param textSize
	 * @param textColor
	 */
	private Button createBtn(Button btn, int resid, String text, int textSize,
			int textColor) {
		// textColor is a color resource id, not a color value. textSize and textColor apply only
		// when above 0, so showBackBtn's call with 0, 0 changes only the background and the text.
		btn.setBackgroundResource(resid);
		btn.setText(text);
		if (textSize > 0) {
			btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		}

		if (textColor > 0) {
			int color = getResources().getColor(textColor);
			btn.setTextColor(color);
		}
		btn.setVisibility(View.VISIBLE);
		return btn;
	}

	public void showBackBtn() {
		createLeftBtn(R.drawable.btn_back_selector, "", 0, 0);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				System.gc();
			}
		});
	}

	// 1: 登录, 2: 搜索
	public int login_opera_type = 1;
	// 1: 跳转登录, 2: 退出程序
	public int DIALOG_OPT_TYPE = 1;

	/**
	 * The login state is read once, when the button is built, and kept in login_opera_type. A
	 * logged-in user gets the search button; otherwise the button opens the login page with -1.
	 */
	public Button exeLogin() {
		Button btn = createRightBtn(R.drawable.btn_index_selector, "", 0, 0);
		if (isLoging()) {
			login_opera_type = 2;
			btn.setText(getString(R.string.user_search));
		} else {
			login_opera_type = 1;
			btn.setText(getString(R.string.user_login));
		}
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (login_opera_type == 2) {
					LogCat.d("搜索界面");
					IntentHelper.showSearch(context);
				} else if (login_opera_type == 1) {
					LogCat.d("登录操作");
					IntentHelper.showUserLogin(context, -1);
				}
			}
		});
		return btn;
	}

	private LinearLayout progressBarLayout;
	private ProgressBar progressBar;
	private TextView progressTipsTxt;
	private Button progressRetryBtn;
	private ImageView imageTip;

	public static final int VISIBLE = View.VISIBLE;
	public static final int GONE = View.GONE;

	public static final int PAGE_MAX_NUM = 20;
	private AsyncImageLoader asynLoaderImage;

	/**
	 * Looks up the tip panel from the activity's whole layout, not from the header, and caches
	 * each view after its first lookup.
	 */
	private void onCreateLoding() {
		if (progressBarLayout == null) {
			progressBarLayout = (LinearLayout) findViewById(R.id.tipsLayout);
		}
		if (progressBar == null) {
			progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		}
		if (progressTipsTxt == null) {
			progressTipsTxt = (TextView) findViewById(R.id.progressTips);
		}
		if (imageTip == null) {
			imageTip = (ImageView) findViewById(R.id.progressImgTip);
		}
		if (progressRetryBtn == null) {
			progressRetryBtn = (Button) findViewById(R.id.progressRetryBtn);
		}
	}

	public void inLoading() {
		inLoading(null);
	}

	public void inLoading(int resid) {
		String str = getStr(resid);
		inLoading(str);
	}

	/**
	 * 进入加载状态
	 * 
	 * @param msg
	 */
	public synchronized void inLoading(String msg) {
		onCreateLoding();
		// Hides the error image and the retry button left over from a failed load, so a retry
		// shows only the spinner and tip.
		imageTip.setVisibility(View.GONE);
		progressRetryBtn.setVisibility(View.GONE);
		if (isEmpty(msg)) {
			progressTipsTxt.setText(R.string.progressTip);
		} else {
			progressTipsTxt.setText(msg);
		}

		progressBar.setVisibility(View.VISIBLE);
		progressBarLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置加载说明
	 * 
	 * @param msg
	 */
	public void setLoadingText(String msg) {
		progressTipsTxt.setText(msg);
	}

	/**
	 * 关闭加载状态(失败状态下可以选择显示或隐藏重试按钮)
	 * 
	 * @param isSuccess
	 * @param errorMsg
	 * @param visibilityReb
	 */
	public synchronized void shutdownLoading(boolean isSuccess, String errorMsg,
			int visibilityReb) {
		loadingDone(isSuccess, errorMsg, visibilityReb);
	}

	/**
	 * 加载完毕
	 * 
	 * @param isSuccess
	 * @param errorMsg
	 */
	public synchronized void loadingDone(boolean isSuccess, String errorMsg) {
		loadingDone(isSuccess, errorMsg, View.VISIBLE);
	}

	/**
	 * On failure the panel stays visible with the error text, the image and a retry button set to
	 * visReb (VISIBLE or GONE). On success the whole panel is hidden. The two-argument overload
	 * always shows the retry button.
	 */
	private synchronized void loadingDone(boolean isSuccess, String errorMsg,
			int visReb) {
		onCreateLoding();
		progressBar.setVisibility(View.GONE);
		if (!isSuccess) {
			progressBarLayout.setVisibility(View.VISIBLE);
			if (isEmpty(errorMsg)) {
				progressTipsTxt.setText(R.string.loadFailedTip);
			} else {
				progressTipsTxt.setText(errorMsg);
			}
			imageTip.setVisibility(View.VISIBLE);
			progressRetryBtn.setVisibility(visReb);
		} else {
			progressBarLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 重试
	 * 
	 * @param v
	 */
	public void onRetryClick(View v) {
		LogCat.v("重试按钮事件响应方法");
		inLoading();
		// An AsyncTask can execute only once, so each retry asks asyTask for a new instance.
		asyTask().execute(EXE_INITIALIZATION);
	}

	/**
	 * 格式化字符串
	 * 
	 * @param resId
	 * @param obj
	 * @return
	 */
	public String formatStr(int resId, Object... obj) {
		// The resource string is the format pattern; with a pattern of "Page %1$d" and argument 2,
		// the result is "Page 2".
		String str = getResources().getString(resId);
		return String.format(str, obj);
	}

	/**
	 * 显示提示Toast
	 * 
	 * @param ctx
	 * @param msg
	 */
	public void showToast(Context ctx, String msg) {
		ToastUtils.showMessage(ctx, msg);
	}

	/**
	 * 获取视图高度
	 * 
	 * @param v
	 * @return
	 */
	public int getViewHeight(View v) {
		return initWH(v).getMeasuredHeight();
	}

	/**
	 * 获取视图宽度
	 * 
	 * @param v
	 * @return
	 */
	public int getViewWidth(View v) {
		return initWH(v).getMeasuredWidth();
	}

	/**
	 * Measuring with UNSPECIFIED lets the view report its natural size before any layout pass, so
	 * match_parent views can measure differently from their laid-out size.
	 */
	private View initWH(View v) {
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		v.measure(w, h);
		return v;
	}

	/**
	 * 获取屏幕宽度
	 * 
	 * @return
	 */
	public int getScreentWidth() {
		Display display = getWindowManager().getDefaultDisplay();
		return display.getWidth();
	}

	/**
	 * 获取屏幕高度
	 * 
	 * @return
	 */
	public int getScreenHeight() {
		Display display = getWindowManager().getDefaultDisplay();
		return display.getHeight();
	}

	/**
	 * 加载图片
	 * 
	 * @param imageUrl
	 * @param imgView
	 * @param bar
	 * @param defImgResId
	 *            默认图片
	 */
	public void loadImage(String imageUrl, ImageView imgView, final View bar,
			int defImgResId) {
		// A defImgResId of 0 or less selects fault_photo.
		if (defImgResId <= 0) {
			defImgResId = R.drawable.fault_photo;
		}
		if (!TextUtils.isEmpty(imageUrl)) {
			final ImageView imageView = imgView;
			final View vbar = bar;
			// Tagging the view with its URL lets a late callback check that a recycled view still
			// wants this image.
			imageView.setTag(imageUrl);
			if (asynLoaderImage == null) {
				asynLoaderImage = AsyncImageLoader.getInstance(this);
			}
			// 异步加载图片
			Drawable cachedImage = asynLoaderImage.loadDrawable(this, imageUrl,
					new AsyncImageLoader.OnSetImageCallback<Drawable>() {

						@Override
						public void imageLoaded(Drawable drawable,
								String imageUrl) {
							ImageView imageViewByTag = imageView;
							// Skipped when the view has since been bound to another URL.
							if (drawable != null && imageViewByTag != null
									&& imageUrl.equals(imageViewByTag.getTag())) {
								imageViewByTag.setImageDrawable(drawable);
							}
							if (vbar != null) {
								vbar.setVisibility(View.GONE);
							}
						}
					});

			// A drawable returned at once shows immediately and hides the bar; otherwise the
			// default image stays until the callback fires.
			if (cachedImage != null) {
				if (vbar != null) {
					vbar.setVisibility(View.GONE);
				}
				if (cachedImage != null) {
					imageView.setImageDrawable(cachedImage);
				}
			} else {
				imageView.setImageResource(defImgResId);
			}
		} else {
			// Clearing the tag makes any pending callback for an earlier URL fail its tag check.
			imgView.setTag(null);
			imgView.setImageResource(defImgResId);
			if (bar != null) {
				bar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The default task does no work; subclasses override this so that retry loads their data.
	 */
	protected AsyncTask<Object, Integer, Object> asyTask() {
		return new AsyncTask<Object, Integer, Object>() {

			@Override
			protected Object doInBackground(Object... params) {
				return null;
			}

		};
	}

	/**
	 * 将dip值转成px值
	 * 
	 * @param size
	 * @return
	 */
	public int getRawSize(float size) {
		// Converts dp to px with the screen density and truncates: 10 dp at density 2.0 gives 20
		// px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				size, getResources().getDisplayMetrics());
	}

	public static int px2dip(float pxValue, final float scale) {
		// Adding 0.5 before the cast rounds to nearest: 45 px at scale 2 gives 22.5 + 0.5 = 23.
		return (int) (pxValue / scale + 0.5f);
	}

	@Override
	protected void onDestroy() {
		if (asynLoaderImage != null) {
			// Clears the shared image loader's cache along with this activity.
			asynLoaderImage.clearCacheImage();
		}
		super.onDestroy();
	}

	/**
	 * Drops the cached header views so the next showHeader looks them up again, for example after
	 * a new content view.
	 */
	public void clearView() {
		titleTxt = null;
		leftBtn = null;
		rightBtn = null;
		reLayout = null;
	}

	private View moreRootLayout;
	private RelativeLayout moreLayout;
	private TextView footerItemTxt;
	private LinearLayout footerLoading;

	public View getFooterView(Context ctx, ListView listView) {
		// The list is passed as parent only for layout params and is not attached; the caller adds
		// the footer. The fields keep only the latest footer.
		moreRootLayout = LayoutInflater.from(ctx).inflate(
				R.layout.listview_footer_more, listView, false);
		moreLayout = (RelativeLayout) moreRootLayout
				.findViewById(R.id.moreLoadLayout);
		footerItemTxt = (TextView) moreRootLayout
				.findViewById(R.id.footerLoadTxt);
		footerItemTxt.setText("更多");
		footerLoading = (LinearLayout) moreRootLayout
				.findViewById(R.id.footerLoadingLayout);
		return moreRootLayout;
	}

	public void onLoadingMore(View v) {
		// Swaps the "more" text for the spinner; loadMoreFinish swaps back and can run before any
		// footer exists because it checks for null.
		footerLoading.setVisibility(View.VISIBLE);
		footerItemTxt.setVisibility(View.GONE);
	}

	public void loadMoreFinish() {
		if (footerItemTxt != null) {
			footerItemTxt.setVisibility(View.VISIBLE);
		}
		if (footerLoading != null) {
			footerLoading.setVisibility(View.GONE);
		}
	}

	public void setFooterView(int visibility) {
		if (moreLayout != null) {
			moreLayout.setVisibility(visibility);
		}
		// Showing the footer also resets it to its text state.
		if (visibility == View.VISIBLE) {
			loadMoreFinish();
		}
	}

	/**
	 * Needs getFooterView first. Makes the footer unclickable so no further page is requested.
	 */
	public void setNotMore() {
		footerLoading.setVisibility(View.GONE);

		moreLayout.setVisibility(View.VISIBLE);
		moreLayout.setClickable(false);

		footerItemTxt.setText("已加载全部");
	}

	/**
	 * 退出并显示Toast消息
	 * 
	 * @param ctx
	 * @param info
	 */
	public void finish(Context ctx, String info) {
		// ctx must be an Activity, or the cast fails after the toast has shown.
		if (!isEmpty(info)) {
			showToast(ctx, info);
		}
		((Activity) ctx).finish();
	}

	/**
	 * 判断用户是否登陆
	 * 
	 * @return
	 */
	public boolean isLoging() {
		if (sp == null) {
			sp = getSPF(this);
		}

		// A user counts as logged in when "uid" is non-empty.
		String uid = sp.getString("uid", "");
		return !isEmpty(uid);
	}

	private Dialog mDialog;

	public String mDialogMsg = "请稍等...";

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Keeps the dialog for closeDialog, and removeDialog drops it from the managed set so the
		// next showDialog with this id calls onCreateDialog again with the current mDialogMsg.
		mDialog = dialog;
		removeDialog(id);
		super.onPrepareDialog(id, dialog);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids 1 to 3 are handled. Id 1 has no handler and cancels on an outside touch; ids 2 and 3
		// pass myHandler, which is DefaultHandler if none was set. Any other id builds a type-3
		// dialog whose message names that id.
		if (topActivity == null) {
			topActivity = FeaturesUtils.getTopActivity(this);
		}
		if (myHandler == null) {
			myHandler = new DefaultHandler();
		}
		Dialog dialog;
		switch (id) {
		case 1:
			dialog = DialogUtils.createDialog(topActivity, id, mDialogMsg,
					null);
			dialog.setCanceledOnTouchOutside(true);
			break;
		case 2:
			dialog = DialogUtils.createDialog(topActivity, id, mDialogMsg,
					myHandler);
			break;
		case 3:
			dialog = DialogUtils.createDialog(topActivity, id, mDialogMsg,
					myHandler);
			break;
		default:
			dialog = DialogUtils.createDialog(topActivity, 3,
					"不支持的对话框" + id, null);
			break;
		}
		return dialog;
	}

	public void closeDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			// Clearing the reference makes repeated calls do nothing.
			mDialog = null;
		}
	}

	public void setMyHandler(MyHandler mHandler) {
		this.myHandler = mHandler;
		// Null falls back to DefaultHandler, so dialogs 2 and 3 always get a handler.
		if (myHandler == null) {
			myHandler = new DefaultHandler();
		}
	}

	public MyHandler getMyHandler() {
		return this.myHandler;
	}

	/**
	 * finish closes the dialog, then acts on DIALOG_OPT_TYPE: 1 opens login, 2 ends the process
	 * with System.exit, and other values only close. quit just closes, and setResult ignores its
	 * result.
	 */
	class DefaultHandler implements MyHandler {

		@Override
		public void setResult(Object obj) {

		}

		@Override
		public void finish() {
			closeDialog();
			if (DIALOG_OPT_TYPE == 1) {
				IntentHelper.showUserLogin(context, -1);
			} else if (DIALOG_OPT_TYPE == 2) {
				System.exit(0);
			}
		}

		@Override
		public void quit() {
			closeDialog();
		}
	}
}
