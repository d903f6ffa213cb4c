/*
 * Hosts three event-list tabs for one exhibition, each an EventListView started with dataType 0, 1
 * or 2 and the same id extra. Tab labels show counts saved in the hyt preferences, and the header
 * title and tab-strip background follow the selected tab. The label views, preferences, context
 * and tabIndex are static so that EventListView can call setEventNum after each successful load;
 * that call updates the tab tabIndex names and saves the count for the next launch. The right
 * header button opens login or search depending on whether a uid is stored.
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

import com.dalroro.android.common.utils.LogCat;
import com.dalroro.android.common.utils.ToastUtils;
import com.dalroro.hzapp.R;
import com.dalroro.hzapp.utils.IntentHelper;

/**
 * 
 * 活动信息
 * */
public class EventMainTab extends TabActivity implements View.OnClickListener {

	private TabHost tabHost;
	private TabWidget tabWidget;

	/**
	 * Static and read by setEventNum; it is updated on every tab change so that a count goes to
	 * the tab being shown.
	 */
	private static int tabIndex = 0;

	/** 标题文字 **/
	private TextView titleTxt;
	/** 右边\登录按钮 **/
	private Button loginBtn;

	/** 未登录=1,已登录=2 **/
	private int operaType = 1;

	/**
	 * Set in onCreate; setEventNum does nothing while it is null.
	 */
	private static Context context;

	private LayoutInflater inflater;

	private String exhId;
	private static TextView concTV;
	private static TextView sponTV;
	private static TextView corpTV;
	private static SharedPreferences sp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Must be set before initGUI reads the saved counts.
		sp = context.getSharedPreferences("hyt", Context.MODE_PRIVATE);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContentView(R.layout.exhibition_tab_view);
		initHeader();
		initGUI();
	}

	void initHeader() {
		Button btn = (Button) findViewById(R.id.hleftBtn);
		btn.setBackgroundResource(R.drawable.btn_back_selector);
		btn.setOnClickListener(this);

		titleTxt = (TextView) findViewById(R.id.htitleTxt);
		titleTxt.setText(R.string.eventTitle);
		loginBtn = (Button) findViewById(R.id.hrightBtn);
		loginBtn.setBackgroundResource(R.drawable.btn_index_selector);
		loginBtn.setOnClickListener(this);
	}

	private void initGUI() {
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			ToastUtils.showMessage(context, "参数错误!");
			finish();
		} else {
			exhId = bundle.getString("id");
			// The position extra picks the starting tab, 0 if it is absent.
			tabIndex = bundle.getInt("position", 0);
			tabHost = this.getTabHost();
			tabWidget = this.getTabWidget();
			
			int concurrentNum = sp.getInt("event_tab_Concurrent", 0);
			int sponsoredNum = sp.getInt("event_tab_Sponsored", 0);
			int corporateNum = sp.getInt("event_tab_Corporate", 0);
			
			// A saved count of 0 gives a bare label, so a tab that was never loaded shows no
			// number.
			concTV = getIndicator(R.string.event_tab_Concurrent, concurrentNum);

			tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(concTV).setContent(getEventIntent(0, exhId)));
			
			sponTV = getIndicator(R.string.event_tab_Sponsored, sponsoredNum);
			
			tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(sponTV).setContent(getEventIntent(1, exhId)));
			
			corpTV = getIndicator(R.string.event_tab_Corporate, corporateNum);
			
			
			tabHost.addTab(tabHost.newTabSpec("tab3").setIndicator(corpTV).setContent(getEventIntent(2, exhId)));

			tabHost.setCurrentTab(tabIndex);
			// Called directly because the change listener is only registered below, so the initial
			// setCurrentTab never reaches it.
			onChangedTab(tabHost, tabIndex);

			tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
				@Override
				public void onTabChanged(String tag) {
					int tabId = tabHost.getCurrentTab();
					tabIndex = tabId;
					onChangedTab(tabHost, tabId);
				}
			});
		}
	}

	/**
	 * A tab id outside 0 to 2 leaves the title and background unchanged.
	 */
	private void onChangedTab(TabHost tabhost, int tabId) {
		if (tabId == 0) {
			titleTxt.setText(R.string.event_tab_Concurrent);
			tabWidget.setBackgroundResource(R.drawable.tab_bg_3_1);
		} else if (tabId == 1) {
			titleTxt.setText(R.string.event_tab_Sponsored);
			tabWidget.setBackgroundResource(R.drawable.tab_bg_3_2);
		} else if (tabId == 2) {
			titleTxt.setText(R.string.event_tab_Corporate);
			tabWidget.setBackgroundResource(R.drawable.tab_bg_3_3);
		}
	}
	
	private TextView getIndicator(int strResId,int num) {
		TextView textView = (TextView) inflater.inflate(R.layout.tabhost_text_item, null, false);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(context.getResources().getColor(R.color.c_search_font));
		String tmp = getString(strResId);
		// Example: a count of 5 gives the tab name followed by (5).
		if(num > 0){
			tmp += "("+ num+")";
		}
		textView.setText(tmp);
		// The string resource id doubles as the view id.
		textView.setId(strResId);
		return textView;
	}

	private Intent getEventIntent(int dataType, String id) {
		Intent tabIt1 = new Intent(context, EventListView.class);
		tabIt1.putExtra("id", id);
		tabIt1.putExtra("dataType", dataType);
		return tabIt1;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so the button reflects a login made on another screen once this
		// one returns.
		if (!isLoging()) {
			operaType = 1;
			loginBtn.setText(getString(R.string.user_login));
		} else {
			operaType = 2;
			loginBtn.setText(getString(R.string.user_search));
		}
	}

	private boolean isLoging() {
		// Any non-empty uid counts as logged in.
		String uid = sp.getString("uid", "");
		return !TextUtils.isEmpty(uid);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.hleftBtn) {
			finish();
		} else if (id == R.id.hrightBtn) {
			if (operaType == 1) {
				LogCat.v("登录");
				IntentHelper.showUserLogin(this, -1);
			} else {
				LogCat.v("搜索");
				IntentHelper.showSearch(this);
			}
		}
	}
	
	/**
	 * Unlike getIndicator, this always appends the count, so 0 shows as (0). tabIndex, not the
	 * caller's dataType, picks the label and key, and the key matches the one initGUI reads.
	 * commit writes synchronously on the calling thread, here the list's main-thread handler.
	 */
	public static void setEventNum(int num){
		if(context != null){
			SharedPreferences.Editor edit = sp.edit();
			String tmp;
			if (tabIndex == 0) {
				tmp = context.getString(R.string.event_tab_Concurrent) + "(" + num + ")";
				concTV.setText(tmp);
				
				edit.putInt("event_tab_Concurrent", num);
				edit.commit();
				
			} else if (tabIndex == 1) {
				tmp = context.getString(R.string.event_tab_Sponsored) + "(" + num + ")";
				sponTV.setText(tmp);
				
				edit.putInt("event_tab_Sponsored", num);
				edit.commit();
				
			} else if (tabIndex == 2) {
				tmp = context.getString(R.string.event_tab_Corporate) + "(" + num + ")";
				corpTV.setText(tmp);
				
				edit.putInt("event_tab_Corporate", num);
				edit.commit();
				
			}
		}
	}
}
