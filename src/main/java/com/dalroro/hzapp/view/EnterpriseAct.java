/*
 * Hosts a three-tab screen for one exhibition: a full exhibitor list and two category grids, one
 * by exhibit type (dataType 1) and one by hall (dataType 2), each given the same id extra. The
 * header's left button closes the screen, and the right one opens login or search, decided in
 * onResume from a stored uid. The tab bar's background image is swapped to match the selected tab.
 */
package com.dalroro.hzapp.view;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.dalroro.android.common.utils.IntentUtils;
import com.dalroro.android.common.utils.LogCat;
import com.dalroro.hzapp.R;
import com.dalroro.hzapp.utils.IntentHelper;

/**
 * 参展企业
 */
public class EnterpriseAct extends TabActivity implements View.OnClickListener {
	private TabWidget tabWidget;
	private Context ctx;
	private LayoutInflater inflater;
	private String exhid;
	private boolean isLogin = false;
	private Button loginBtn;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exhibition_tab_view);
		ctx = EnterpriseAct.this;
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initHeader();
		// initHeader must run first because it assigns loginBtn, which onResume uses right after
		// onCreate.
		initGUI();
	}

	void initHeader() {
		Button backBtn = (Button) findViewById(R.id.hleftBtn);
		backBtn.setBackgroundResource(R.drawable.btn_back_selector);
		backBtn.setOnClickListener(this);
		((TextView) findViewById(R.id.htitleTxt))
				.setText(R.string.exhibitorsListTitle);
		loginBtn = (Button) findViewById(R.id.hrightBtn);
		loginBtn.setBackgroundResource(R.drawable.btn_index_selector);
		loginBtn.setOnClickListener(this);
	}

	void initGUI() {
		final TabHost tabHost = this.getTabHost();
		tabWidget = tabHost.getTabWidget();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// With no extras, exhid stays null and is still passed to all three tabs.
			exhid = bundle.getString("id");
		}
		Intent tabIt1 = IntentUtils.onCreateIntent(ctx, EPExhibitorView.class);
		tabIt1.putExtra("id", exhid);
		tabIt1.putExtra("title", "参展企业");
		tabIt1.putExtra("isHideTitle", false);
		View view1 = getIndicator(getStr(R.string.exhibitorsDefaultTitle));
		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(view1)
				.setContent(tabIt1));

		Intent tabIt2 = IntentUtils
				.onCreateIntent(ctx, EPExhibitsTypeAct.class);
		tabIt2.putExtra("dataType", 1);
		tabIt2.putExtra("id", exhid);
		View view2 = getIndicator(getStr(R.string.exhibitorsTypeTitle));
		tabHost.addTab(tabHost.newTabSpec("tab2")
				.setIndicator(view2).setContent(tabIt2));

		Intent tabIt3 = IntentUtils
				.onCreateIntent(ctx, EPExhibitsTypeAct.class);
		tabIt3.putExtra("dataType", 2);
		tabIt3.putExtra("id", exhid);
		View view3 = getIndicator(getStr(R.string.exhibitorsNameTitle));
		tabHost.addTab(tabHost.newTabSpec("tab3").setIndicator(view3)
				.setContent(tabIt3));

		// Called once by hand because the change listener fires only on later tab switches, not
		// for the initial tab.
		onChangedTab(tabHost, 0);

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				int currentTab = tabHost.getCurrentTab();
				onChangedTab(tabHost, currentTab);
			}
		});
	}

	String getStr(int resId) {
		return this.getResources().getString(resId);
	}

	@Override
	protected void onResume() {
		if (sp == null) {
			// Mode 0 is the private mode; the uid is read again on every resume, so the button
			// updates when the user comes back from another screen.
			sp = ctx.getSharedPreferences("hyt", 0);
		}
		String uid = sp.getString("uid", "");
		// An empty or absent uid counts as logged out and labels the right button for login; any
		// stored uid switches it to search.
		if (TextUtils.isEmpty(uid)) {
			isLogin = false;
			loginBtn.setText("登录");
		} else {
			isLogin = true;
			loginBtn.setText("搜索");
		}
		super.onResume();
	}

	private void onChangedTab(TabHost tabHost, int tabId) {
		// Indices 0 to 2 match the three tabs added in initGUI; any other index leaves the
		// background unchanged.
		if (tabId == 0) {
			tabWidget.setBackgroundResource(R.drawable.tab_bg_3_1);
		} else if (tabId == 1) {
			tabWidget.setBackgroundResource(R.drawable.tab_bg_3_2);
		} else if (tabId == 2) {
			tabWidget.setBackgroundResource(R.drawable.tab_bg_3_3);
		}
	}

	private View getIndicator(String text) {
		// Each tab gets its own newly inflated TextView, since a view can have only one parent.
		TextView textView = (TextView) inflater.inflate(
				R.layout.tabhost_text_item, null, false);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(ctx.getResources().getColor(
				R.color.c_search_font));
		textView.setText(text);
		return textView;
	}

	@Override
	public void onClick(View v) {
		int bId = v.getId();
		if (bId == R.id.hleftBtn) {
			finish();
		} else if (bId == R.id.hrightBtn) {// 登录/搜索
			LogCat.v("登录/搜索");
			// Uses the isLogin value set by the last onResume rather than reading preferences
			// again.
			if (!isLogin) {
				IntentHelper.showUserLogin(ctx, -1);
			} else {
				IntentHelper.showSearch(ctx);
			}
		}
	}

}
