/*
 * Shows trade categories in an expandable list, plus a grid of the signed-in user's followed
 * trades. initUI first fills the list from a serialized cache file, then starts background tasks:
 * one fetches the full category list from the network and re-saves the cache, and one loads
 * followed trades from a local DAO, falling back to the network. Each task posts a Message that
 * the handler applies on the UI thread, keyed by msg.what with a result code in arg1. A static
 * reference to the live instance lets other screens ask for a reload of followed trades, and the
 * login state seen at the last check decides between the setup button and the followed-trades
 * grid.
 */
package com.dalroro.hzapp.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dalroro.android.common.utils.FeaturesUtils;
import com.dalroro.android.common.utils.LogCat;
import com.dalroro.android.common.utils.PageResult;
import com.dalroro.android.common.utils.SerialData;
import com.dalroro.android.common.view.OnListItemPartClickListener;
import com.dalroro.hzapp.R;
import com.dalroro.hzapp.bean.TypesBean;
import com.dalroro.hzapp.dao.impl.TradeFavorDao;
import com.dalroro.hzapp.net.HttpClient;
import com.dalroro.hzapp.utils.IntentHelper;
import com.dalroro.hzapp.utils.LocalFinalValues;
import com.dalroro.hzapp.utils.SessionData;
import com.dalroro.hzapp.view.adapter.ExpandableAdapter;
import com.dalroro.hzapp.view.adapter.ExpandableAdapter.TreeNode;
import com.dalroro.hzapp.view.adapter.GridViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class TradeAct extends BaseActivity implements OnClickListener,
		OnItemClickListener {
	private static final String TAG = "TradeAct";
	/**
	 * Set by onItemPartClick; onResume marks its name and image views focusable and its image
	 * pressed again.
	 */
	private View expandGroupView; //词行业按钮组
	private LinearLayout attenLayout;
	private Button setBtn, modifyBtn;
	private Context context;
	private MyGridView attGridView;
	private MyExpandableListView expandableList;
	private HttpClient http;
	/** 关注行业 */
	private static final int INIT_ATTENTION_TRADE = 30000;
	/** 类型缓存文件名 */
	public static String TRADESCACHEFILENAME = LocalFinalValues.OBJECTDATAPATH
			+ "trade_list.ser";

	/**
	 * Login state from the previous check; onResume compares it with the current state to decide
	 * what to refresh.
	 */
	private boolean preIsLogined;

	private GridViewAdapter<TypesBean> gridAdapter;
	private ExpandableAdapter expAdapter;
	/**
	 * Set in onCreate and cleared in onDestroy, so the static notify methods act only while an
	 * instance is alive.
	 */
	private static TradeAct tradeAct;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade_view);
		context = this;
		tradeAct = this;
		showHeader(getString(R.string.tradeTypeTitle));
		this.showBackBtn();
		initUI();
	}

	private void initUI() {
		// Loading state starts here and ends either in updateTrade or in the handler.
		inLoading();
		http = new HttpClient(context);
		setBtn = (Button) findViewById(R.id.setBtn);
		setBtn.setVisibility(View.GONE);
		setBtn.setOnClickListener(this);

		attenLayout = (LinearLayout) findViewById(R.id.attenTitle);

		modifyBtn = (Button) findViewById(R.id.modify);
		modifyBtn.setOnClickListener(this);

		// 关注行业列表
		gridAdapter = new GridViewAdapter<TypesBean>(context, null,
				R.layout.trade_gridview_att_item);
		gridAdapter.setImgeShow(false);
		gridAdapter.setTextShowContent(0);
		gridAdapter.setTextShow(true);
		gridAdapter.setSelectorTxtBg(R.drawable.trade_gz_item_selector);
		attGridView = (MyGridView) findViewById(R.id.attGridView);
		attGridView.setSelector(android.R.color.transparent); //点击后不在显示点击背景
		attGridView.setNumColumns(3); // 指定显示列数
		attGridView.setAdapter(gridAdapter);
		// 注册点击事件
		attGridView.setOnItemClickListener(this);

		expandableList = (MyExpandableListView) findViewById(R.id.expandableList);
		expAdapter = new ExpandableAdapter(context, null);
		expAdapter.setOnItemClick(this);
		expandableList.setAdapter(expAdapter);
		// Returning true consumes the click, so expansion is toggled only by this code and the
		// expand listener below.
		expandableList.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				if (expandableList.isGroupExpanded(groupPosition)) { // 已展开则收缩
					expandableList.collapseGroup(groupPosition); //收缩
				} else {
					expandableList.expandGroup(groupPosition); //展开
				}
				return true;
			}
		});
		expandableList
				.setOnGroupExpandListener(new OnGroupExpandListener() {

					@Override
					public void onGroupExpand(int groupPosition) {
						LogCat.v("onGroupExpand 关闭前一个已展开的行业");
						//点击第二个打开第一个的数据事件,因为第一个的position是0所以要先赋默认值pregroupPosition=-1,
						if (pregroupPosition != groupPosition) {
							expandableList.collapseGroup(pregroupPosition);
						}
						pregroupPosition = groupPosition;

					}
				});

		//first 缓存数据
		SerialData sdata = (SerialData) FeaturesUtils.readSerializable(
				TRADESCACHEFILENAME, false);
		// With a cached list, hasCache makes the handler keep it on screen instead of showing an
		// empty or error state when the network request fails.
		if (sdata != null && !isEmpty(sdata.dataList)) {
			hasCache = true;
			// The cast goes through a raw ArrayList to reinterpret the deserialized element type.
			ArrayList<TypesBean> list = (ArrayList<TypesBean>) (ArrayList) sdata.dataList;
			updateTrade(list);
		}
		//then 获取网络数据
		asyTask().execute(REQ_QUERY_TRADE); // 可以异步网络获取
		preIsLogined = isLoging();
		// Logged out at start: show the setup button and hide the followed-trades area instead of
		// querying.
		if (preIsLogined)
			asyTask().execute(INIT_ATTENTION_TRADE);
		else {
			showSetTarde(View.VISIBLE);
		}

	}

	private int pregroupPosition = -1;
	boolean isExpand = false;
	int onClickNum = 1;

	/** 刷新行业数据 */
	private void updateTrade(List<TypesBean> list) {
		// Each top-level TypesBean becomes a group node, and its subTypes become that group's
		// children.
		List<TreeNode> allTypes = new ArrayList<TreeNode>();
		for (TypesBean p : list) {
			TreeNode node = new TreeNode();
			node.typeBean = p;
			node.childArray = p.subTypes; //添加下面的二级类型
			allTypes.add(node);
		}
		expAdapter.clearItems(); // 刷新前先清空数据
		expAdapter.addItems(allTypes);
		loadingDone(true, null); //只有获取到结果列表的时候才能将此窗口关闭
		//解决listview 重载时不会自动让滚动条移动到顶端,而是在中间的bug
		final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView1);
		// Posting delays the scroll until the refilled list has been laid out, so the view ends up
		// at the top.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_UP);  //滚动到顶端
			}
		});
	}

	private void updateAttGrid(List<TypesBean> list) {
		LogCat.v("更新关注行业控件");
		gridAdapter.clearItems(); // 刷新控件数据
		gridAdapter.addItems(list);
	}

	/** 关注行业变化回调 */
	public static void notifyChangedTradeFavor() {
		// Null when no instance is alive, in which case the change is ignored.
		if (tradeAct != null) {
			// 再次请求关注数据
			tradeAct.asyTask().execute(INIT_ATTENTION_TRADE);
		}
	}

	public static void notifyLoginOut() {
		if (tradeAct != null) {
			LogCat.i("notifyLoginOut x********");
			tradeAct.asyTask().execute(INIT_ATTENTION_TRADE);
		}
	}

	@Override
	protected void onResume() {
		LogCat.i("onResume");
		exeLogin();
		boolean isLogined = isLoging();
		// 之前为登陆，发送请求
		if (preIsLogined && !isLogined) {
			showSetTarde(View.VISIBLE);
		} else if (!preIsLogined) {
			asyTask().execute(INIT_ATTENTION_TRADE);
		}
		preIsLogined = isLogined;
		if (expandGroupView != null) {
			View tv = expandGroupView.findViewById(R.id.tradName);
			tv.setFocusable(true);
			View iv = expandGroupView
					.findViewById(R.id.tradImage);
			iv.setPressed(true);
			iv.setFocusable(true);
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		tradeAct = null;
		super.onDestroy();
	}

	/** 设置按钮操作 */
	void showSetTarde(int visible) {
		// VISIBLE shows setBtn and hides the followed-trades area; GONE does the reverse, so
		// exactly one of the two is visible.
		setBtn.setVisibility(visible);
		// 关注行业可见与否判断
		int attenLayoutVisible = visible == View.GONE ? View.VISIBLE
				: View.GONE;
		attenLayout.setVisibility(attenLayoutVisible);
	}

	@Override
	public void onRetryClick(View view) {
		inLoading();
		// Retry re-requests only the full trade list, which is the request whose failure shows the
		// error state.
		asyTask().execute(REQ_QUERY_TRADE);
	}

	static final int REQ_QUERY_TRADE = 161;

	/** 异步请求网络 */
	@Override
	protected AsyncTask<Object, Integer, Object> asyTask() {
		// doInBackground runs on a worker thread and touches no views; every result reaches the UI
		// through the handler.
		AsyncTask<Object, Integer, Object> asyTask = new AsyncTask<Object, Integer, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				Message msg = Message.obtain();
				if (isEmpty(params)) {
					// A call with no parameters only sends EXE_ERROR, which the handler uses just to
					// close the loading state.
					msg.what = EXE_ERROR;
					handler.sendMessage(msg);
				} else {
					int action = (Integer) params[0];
					msg.what = action;
					// Followed trades come from the local database for this uid first; the network
					// is asked only when that list is null or empty.
					if (action == INIT_ATTENTION_TRADE) {
						TradeFavorDao tradeFavorDao = new TradeFavorDao(context);
						String userId = SessionData.getInstance(context)
								.getUid();
						List<TypesBean> list = tradeFavorDao
								.queryFavorTrades(userId);
						if (list != null && list.size() > 0) {
							msg.arg1 = 1;
							msg.obj = list;
						} else {
							PageResult<TypesBean> pageResult = http
									.queryFavor(TypesBean.class,
											5, 1, 100);
							int res = pageResult.getCode();
							if (res == 1) {
								List<TypesBean> records = pageResult
										.getRecords();
								msg.arg1 = 1;
								msg.obj = records;
								if (res == 1 || res == 0) {
									// Stores the fetched records for this user so that the next
									// query is answered locally.
									tradeFavorDao.asyncTradeTypes(records,
											userId);
								}
							} else {
								msg.arg1 = 0;
							}
						}
						// A reply is sent in both branches: arg1 1 means the list is in obj, arg1
						// 0 means failure.
						handler.sendMessage(msg);
					} else if (action == REQ_QUERY_TRADE) {
						//获取网络接口的行业数据,区别于关注行业动作
						PageResult<TypesBean> pageResult = http
								.queryTradeCategory(null);
						int code = pageResult.getCode();
						List<TypesBean> records = pageResult.getRecords();
						// The server code is passed through unchanged; the handler treats 1 as
						// success, 0 as empty and anything else as an error.
						msg.arg1 = code;
						msg.obj = records;
						handler.sendMessage(msg);
						// The cache is rewritten only on code 1 with records, so an empty or
						// failed reply never replaces a good cache.
						if (pageResult.getCode() == 1 && !isEmpty(records)) {
							// 缓存
							SerialData data = new SerialData();
							data.dataList = (ArrayList) records;
							FeaturesUtils.saveSerializable(TRADESCACHEFILENAME,
									data);
						}
					}
				}
				return null;
			}
		};
		return asyTask;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.setBtn:
			// 设置管理
			LogCat.d("进入设置界面");
			if (isLoging()) {
				// Logged out: the dialog text and type go into base-class fields before
				// showDialog(2) shows the prompt.
				IntentHelper.showSetOption(context, R.integer.type_industry);
			} else {
				LogCat.w("用户未登录,请先登录,再操作!");
				mDialogMsg = getString(R.string.noLoginTip);
				DIALOG_OPT_TYPE = 1;
				showDialog(2);
			}
			break;
		case R.id.modify:
			IntentHelper.showSetOption(context, R.integer.type_industry);
			break;
		}
	}

	/** gridView 的点击事件 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		LogCat.i("行业类型点击事件响应");
		// The item comes from the clicked view's adapter; anything that is not a TypesBean is
		// ignored.
		Object object = parent.getAdapter().getItem(position);
		if (object != null && object instanceof TypesBean) {
			TypesBean bean = (TypesBean) object;
			LogCat.d(bean.getName());
			IntentHelper.showExhibListHasTab(context, bean.getName(), bean.ID); //带tabhost页的展会列表界面
		}
	}

	/** 监听子view的事件处理,要在子类中设置图标点击事件 */
	OnListItemPartClickListener onItemPartClick = new OnListItemPartClickListener() {

		@Override
		public void onListItemPartClick(View view, Object tag, int index) {
			// Only remembers the view; onResume later restores its focus and pressed state.
			expandGroupView = view;
		}

	};

	/** 消息处理 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			// Every message but the followed trades' reply (EXE_ERROR included) ends the loading
			// state. That reply comes after the trade list's and would hide its error and retry.
			if (what != INIT_ATTENTION_TRADE)
				loadingDone(true, ""); //http请求数据后关闭
			if (what == INIT_ATTENTION_TRADE) {// 获得用户关注行业成功
				int res = msg.arg1;
				// The grid replaces the setup button only for a successful reply with at least one
				// trade; an empty list or a failure shows setup.
				if (res == 1) {
					List<TypesBean> trades = (List<TypesBean>) msg.obj;
					if (!isEmpty(trades)) {
						showSetTarde(View.GONE);
						updateAttGrid(trades); //刷新控件内容
					} else {
						showSetTarde(View.VISIBLE);
					}
				} else {
					showSetTarde(View.VISIBLE);
				}
			} else if (what == REQ_QUERY_TRADE) { // 获取网口端所有的行业列表
				int code = msg.arg1;
				// Failures reach the error screen only without a cache: code 0 with no cache shows
				// DATA_EMPTY_RESULT, while with a cache the cached list stays and loading has
				// already been closed above.
				if (code == 1) {
					List<TypesBean> trades = (List<TypesBean>) msg.obj;
					if (!isEmpty(trades)) {
						updateTrade(trades);
					} else {
						if (!hasCache)
							loadingDone(false, DATA_EMPTY_RESULT);
					}
				} else if (code == 0) {
					if (!hasCache)
						loadingDone(false, DATA_EMPTY_RESULT);
				} else {
					if (!hasCache)
						loadingDone(false, DATA_LOAD_ERROR);
				}
			}
		}
	};

}
