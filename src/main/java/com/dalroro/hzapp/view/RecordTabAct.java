/*
 * Shows four tabs over a saved-items screen: favourites when type is 1, history when type is 2.
 * Each tab's label carries a count, and its content is the list intent for that tab's data type, 1
 * to 4. For favourites the counts are read from SharedPreferences keyed by the user id; for
 * history they come from HistoryDao. onCreate reads the extras, builds the header and then the
 * tabs. Tab changes record the index and swap the strip background, and setTabNum lets other code
 * relabel a tab's count while this screen is alive.
 */
package com.dalroro.hzapp.view;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.dalroro.android.common.utils.LogCat;
import com.dalroro.hzapp.R;
import com.dalroro.hzapp.dao.impl.HistoryDao;
import com.dalroro.hzapp.utils.IntentHelper;

/**
 * 收藏与历史记录的总入口界面
 */
public class RecordTabAct extends TabActivity implements View.OnClickListener {
	/**
	 * Tab labels, context and selected index are static so that setTabNum can relabel the tabs
	 * without an instance; they refer to the most recently created screen until it is destroyed.
	 */
	static final String TAG = "CollectionRecords";
	private LayoutInflater inflater;
	private TabHost tabHost;
	private TabWidget tabWidget;
	private static TextView tvQiye;
	private static TextView tvHuodong;
	private static TextView tvZhanLan;
	private static TextView tvZixun;
	private SharedPreferences sp;
	private Button rightBtn;
	/**
	 * 1 picks stored favourite counts and the collection title, and 2 picks history counts and the
	 * history title; any other value leaves every count at 0 and the title as laid out. It stays 0
	 * when the intent has no extras.
	 */
	private int type;
	private static Context ctx; 
	/**
	 * Static, so when no extras arrive, the tab last selected on an earlier screen is reopened.
	 */
	private static int currId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabhost_view);
		ctx = this;
		sp = getSharedPreferences("hyt", Context.MODE_PRIVATE);
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		Bundle b = getIntent().getExtras();
		if( b != null){
			// A missing "position" yields 0; only 0 to 3 gets a matching strip background.
			currId  = b.getInt("position");
			type = b.getInt("dataType",1);
		}
		// The header must come after type is read, because it picks the title from it.
		initHeader();
		initUI();
	}

	void initUI() {

		int zhan = 0;
		int huodong = 0;
		int qiye = 0;
		int zixun = 0;
		// Without a login the uid is empty, so the keys end in the bare prefix, such as
		// "favor_zhanlan_".
		String uid = sp.getString("uid", "");
		if (type == 1) {
			zhan = sp.getInt("favor_zhanlan_" + uid, 0);
			huodong = sp.getInt("favor_huodong_" + uid, 0);
			qiye = sp.getInt("favor_zhanshang_" + uid, 0);
			zixun = sp.getInt("favor_zixun_" + uid, 0);
		} else if (type == 2) {
			HistoryDao hdao = new HistoryDao(ctx);
			// The second argument matches the dataType that getIntent passes for the same tab, so
			// each count fits its list.
			zhan = (int) hdao.querCount(uid, 1);
			huodong = (int) hdao.querCount(uid, 2);
			qiye = (int) hdao.querCount(uid, 3);
			zixun = (int) hdao.querCount(uid, 4);
		}
		
		// 获取TabHost
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabWidget = tabHost.getTabWidget();
		// 添加第一个标签
		tvZhanLan = getIndicator(R.string.tab_exhibition, zhan);
		tabHost.addTab(tabHost.newTabSpec("zhanlan").setIndicator(tvZhanLan)
				.setContent(getIntent(1)));

		// 添加第2个标签
		tvHuodong = getIndicator(R.string.tab_event, huodong);
		tabHost.addTab(tabHost.newTabSpec("huodong").setIndicator(tvHuodong)
				.setContent(getIntent(2)));

		// 添加第3个标签
		tvQiye = getIndicator(R.string.tab_exhibitor, qiye);
		tabHost.addTab(tabHost.newTabSpec("qiye").setIndicator(tvQiye)
				.setContent(getIntent(3)));

		// 添加第4个标签
		tvZixun = getIndicator(R.string.tab_message, zixun);
		tabHost.addTab(tabHost.newTabSpec("zixun").setIndicator(tvZixun)
				.setContent(getIntent(4)));

		// The background is set directly because the change listener is attached only afterwards.
		onChangedTab(tabHost, currId);
		tabHost.setCurrentTab(currId);
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){
			public void onTabChanged(String tabId) {
				int currId = tabHost.getCurrentTab();
				// Stored statically so a later screen opened without a "position" extra reopens
				// this tab.
				RecordTabAct.currId = currId;
				onChangedTab(tabHost, currId);
			}
		});

	}
	
	/**
	 * Maps tab index 0 to 3 onto the four strip backgrounds; other indices keep the current one.
	 */
	private void onChangedTab(TabHost tabHostObj, int tabId){
		if( tabId == 0 ){
			tabWidget.setBackgroundResource(R.drawable.tab_bg_4_1);
		}else if( tabId == 1 ){
			tabWidget.setBackgroundResource(R.drawable.tab_bg_4_2);
		}else if( tabId == 2 ){
			tabWidget.setBackgroundResource(R.drawable.tab_bg_4_3);
		}else if( tabId == 3 ){
			tabWidget.setBackgroundResource(R.drawable.tab_bg_4_4);
		}
	}

	/**
	 * With num 3 the label becomes "<label>(3)"; 0 or less shows the plain label. The view's id is
	 * set to the string resource id.
	 */
	private TextView getIndicator(int txtResId, int num) {
		TextView textView = (TextView) inflater.inflate(
				R.layout.tabhost_text_item, null, false);
		String tmp = getString(txtResId);
		if (num > 0) {
			tmp = tmp + "(" + num + ")";
		}
		textView.setText(tmp);
		textView.setId(txtResId);
		textView.setTextColor(getResources().getColor(R.color.tab_font_color));
		return textView;
	}

	private Intent getIntent(int dataType) {
		return IntentHelper.showRcordList(ctx, type, dataType);
	}

	private void initHeader() {
		LinearLayout reLayout = (LinearLayout) findViewById(R.id.topLayout);
		TextView titleTxt = (TextView) reLayout.findViewById(R.id.titleTxt);
		if (type == 1) {
			titleTxt.setText(R.string.collectionTitle);
		} else if (type == 2) {
			titleTxt.setText(R.string.historyTitle);
		}

		rightBtn = (Button) reLayout.findViewById(R.id.rightBtn);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setBackgroundResource(R.drawable.btn_index_selector);
		rightBtn.setText(R.string.user_login);
		rightBtn.setOnClickListener(this);

		Button leftBtn = (Button) reLayout.findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setBackgroundResource(R.drawable.btn_back_selector);
		leftBtn.setOnClickListener(this);
	}
	
	/**
	 * Runs on every return, so after a login elsewhere the right button switches from login to
	 * search.
	 */
	@Override
	protected void onResume() {
		if( isLoging() ){
			rightBtn.setText(R.string.user_search);
		}else{
			rightBtn.setText(R.string.user_login);
		}
		super.onResume();
	}


	/**
	 * Logged in means a non-empty "uid" is stored in the "hyt" preferences.
	 */
	public boolean isLoging() {
		String uid = sp.getString("uid", "");
		return !TextUtils.isEmpty(uid);
	}


	@Override
	protected void onDestroy() {
		// Clears the statics only if they still point at this screen, so a newer screen created
		// before this one is destroyed keeps its labels.
		if (ctx == this) {
			ctx = null;
			tvZhanLan = tvHuodong = tvQiye = tvZixun = null;
		}
		super.onDestroy();
		System.gc();
	}
	
	@Override
	public void onClick(View v) {
		if( v.getId() == R.id.leftBtn ){
			this.finish();
			System.gc();
		}else if( v.getId() == R.id.rightBtn ){
			// The same button opens search when logged in and otherwise opens login with -1.
			if( isLoging() ){
				LogCat.d("搜索界面");
				IntentHelper.showSearch(this);
			}else{
				LogCat.d("登录操作");
				IntentHelper.showUserLogin(this,-1);
			}
		}
	}

	/**
	 * Unlike getIndicator, the count is always appended, so num 0 gives "<label>(0)". A position
	 * outside 0 to 3 does nothing.
	 */
	public static void setTabNum(int num, int position) {
		// Null until onCreate and after that screen's onDestroy; the views are assigned after ctx,
		// so a call in between could still find them null.
		if (ctx != null) {
			String tmp;
			if( position == 0 ){
				tmp = ctx.getString(R.string.tab_exhibition) + "(" + num + ")";
				tvZhanLan.setText(tmp);
			}else if( position == 1 ){
				tmp = ctx.getString(R.string.tab_event) + "(" + num + ")";
				tvHuodong.setText(tmp);
			}else if( position == 2 ){
				tmp = ctx.getString(R.string.tab_exhibitor) + "(" + num + ")";
				tvQiye.setText(tmp);
			}else if( position == 3 ){
				tmp = ctx.getString(R.string.tab_message) + "(" + num + ")";
				tvZixun.setText(tmp);
			}
		}
	}
	
}
