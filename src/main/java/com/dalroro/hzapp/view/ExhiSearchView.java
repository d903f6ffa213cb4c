/*
 * Shows a searchable list of exhibitions for one trade, with three tabs: the paged exhibition list
 * and two filter lists, cities and time ranges, whose choice narrows the exhibition query. Every
 * load runs through asyTask, whose background work calls HttpClient and posts the result to
 * handler under a msg.what code. The handler then fills the adapters and the footer on the main
 * thread. The city and time lists are fetched on their first tab visit, shown from a serialized
 * cache file first, then refreshed and written back. The fields cityId, timeId, currPage and
 * totalPage tie filter taps, paging and the query together, while the three fail flags remember
 * which tab last failed.
 */
package com.dalroro.hzapp.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalroro.android.common.utils.FeaturesUtils;
import com.dalroro.android.common.utils.LogCat;
import com.dalroro.android.common.utils.PageResult;
import com.dalroro.android.common.utils.SerialData;
import com.dalroro.android.common.utils.ToastUtils;
import com.dalroro.android.common.view.PullToRefreshListView;
import com.dalroro.hzapp.R;
import com.dalroro.hzapp.bean.AreasBean;
import com.dalroro.hzapp.bean.ExhibitionBean;
import com.dalroro.hzapp.bean.TimesBean;
import com.dalroro.hzapp.net.HttpClient;
import com.dalroro.hzapp.utils.IntentHelper;
import com.dalroro.hzapp.utils.LocalFinalValues;
import com.dalroro.hzapp.view.adapter.ExhibitionAdapter;
import com.dalroro.hzapp.view.adapter.TextSimpleAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 展会搜索View
 */
public class ExhiSearchView extends BaseActivity implements OnClickListener,
		OnItemClickListener {
	private static final String TAG = "ExhiSearchView";
	/**
	 * Task codes that travel as msg.what beside the inherited EXE_ codes, so they must stay
	 * distinct from those for handler to tell the loads apart.
	 */
	private static final int LOAD_CITY_TYPE = 513;
	private static final int LOAD_TIME_TYPE = 514;
	private LayoutInflater inflater;
	private String hzTitle;

	private PullToRefreshListView exhListView;
	private PullToRefreshListView cityListView;
	private PullToRefreshListView timeListView;
	private TextSimpleAdapter<AreasBean> citySimpleAdapter;
	private TextSimpleAdapter<TimesBean> timeSimpleAdapter;
	/**
	 * Starts at 0 before any tab tap, and onRetryClick treats 0 like 1, reloading the exhibition
	 * list.
	 */
	private int currShowList; // 当前显示哪个列表 1为exhListView ,2:城市列表 3:时间段

	private ViewGroup tabbar;
	private TextView exhiTV;
	private TextView cityTV;
	private TextView timeTV;

	private Button loginBtn;

	private ExhibitionAdapter eAdapter;
	private View footerView;
	/**
	 * currPage is the last page requested and is reset to 1 by a first load or refresh. totalPage
	 * comes from each successful reply and ends paging once currPage reaches it: with totalPage 3,
	 * two load-mores bring currPage to 3 and the footer hides.
	 */
	private int currPage = 1;
	private long totalPage = 0;
	private RelativeLayout footerLayout;
	private TextView footerItemTxt;
	private LinearLayout footerLoading;

	private HttpClient httpClient;

	/**
	 * Null until a city is tapped; passed with timeId and tradeId to every exhibition query, so a
	 * chosen filter stays on for refreshes and paging.
	 */
	private String cityId;
	private String timeId;
	private String tradeId; // 展会行业ID

	/**
	 * Set by handler when a tab's load fails and checked on tab taps, so switching back shows the
	 * error instead of an empty list; cleared when that tab's next result arrives.
	 */
	private boolean timeLoadFail, exhiLoadFail, cityLoadFail;
	private String exhiFailText;

	/**
	 * Without extras the activity shows a toast and finishes before any tab or load is set up;
	 * otherwise the "title" extra labels the first tab and "id" becomes tradeId, used in every
	 * request and cache file name.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exhi_search_view);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initHeader();
		tabbar = (ViewGroup) findViewById(R.id.tabbarLayout);
		exhListView = (PullToRefreshListView) findViewById(R.id.exhiList);
		cityListView = (PullToRefreshListView) findViewById(R.id.cityList);
		timeListView = (PullToRefreshListView) findViewById(R.id.timeList);

		httpClient = new HttpClient(topActivity);
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			ToastUtils.showMessage(topActivity, "\u53c2\u6570\u9519\u8bef!");
			finish();
		} else {
			hzTitle = bundle.getString("title");
			tradeId = bundle.getString("id");
			initTabbar();
			initUI();
		}
	}

	/**
	 * Runs on every return to the screen, so the right button switches to the search label once a
	 * login made elsewhere is seen here.
	 */
	@Override
	protected void onResume() {
		if (!isLoging()) {
			loginBtn.setText(getString(R.string.user_login));
		} else {
			loginBtn.setText(getString(R.string.user_search));
		}
		super.onResume();
	}

	/**
	 * Splits the screen width into three equal tabs, rounding half up: 1080 px gives 360 each,
	 * 1001 px gives 333.67 and so 334. Each tab's tag 1, 2 or 3 is what tagClickListener switches
	 * on, and all three share one params object.
	 */
	private void initTabbar() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int tbWidth = dm.widthPixels;
		int tbHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

		BigDecimal x = new BigDecimal(tbWidth / 3.0).setScale(0,
				BigDecimal.ROUND_HALF_UP);
		int itemWidth1 = x.intValue();
		LogCat.i(" TabWidget width=" + tbWidth + " BigDecimal=" + x);
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
				itemWidth1, tbHeight);
		exhiTV = getIndicator(hzTitle, linearLayoutParams);
		exhiTV.setTag(1);
		exhiTV.setSelected(true);
		exhiTV.setOnClickListener(tagClickListener);
		exhiTV.setBackgroundResource(R.drawable.exhi_tab_item_selector);

		cityTV = getIndicator(getString(R.string.exhibitorListCityTitle),
				linearLayoutParams);
		cityTV.setTag(2);
		cityTV.setOnClickListener(tagClickListener);
		cityTV.setBackgroundResource(R.drawable.exhi_tab_item_selector);

		timeTV = getIndicator(getString(R.string.exhibitorListTimeTitle),
				linearLayoutParams);
		timeTV.setTag(3);
		timeTV.setOnClickListener(tagClickListener);
		timeTV.setBackgroundResource(R.drawable.exhi_tab_item_selector);

		tabbar.addView(exhiTV);
		tabbar.addView(cityTV);
		tabbar.addView(timeTV);
	}

	/** 头部事件初始化 */
	void initHeader() {
		// Both header buttons go to this activity's onClick, which tells them apart by view id.
		Button backBtn = (Button) findViewById(R.id.leftBtn);
		backBtn.setBackgroundResource(R.drawable.btn_back_selector);
		backBtn.setOnClickListener(this);

		TextView titleTxt = (TextView) findViewById(R.id.titleTxt);
		titleTxt.setText(R.string.exhibitorListTitle);

		loginBtn = (Button) findViewById(R.id.rightBtn);
		loginBtn.setBackgroundResource(R.drawable.btn_index_selector);
		loginBtn.setOnClickListener(this);
	}

	/** 初始化数据 */
	private void initUI() {
		// 展会列表
		footerView = getFooterView();
		// Added with isSelectable false, so the footer row is not a selectable item and its taps
		// go to its own click listener instead of onItemClick.
		exhListView.addFooterView(footerView, null, false);
		setFooterView(View.VISIBLE);
		eAdapter = new ExhibitionAdapter(null, topActivity, 1);
		exhListView.setAdapter(eAdapter);
		// Forwards each event to the list's own handlers, then loads the next page only when
		// scrolling stops with the footer as the last visible row. It does so by calling the same
		// listener a footer tap uses, so that listener's in-flight guard covers both paths.
		exhListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				exhListView.onScrollStateChanged(view, scrollState);
				try {
					if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
							&& view.getPositionForView(footerView) == view
							.getLastVisiblePosition()) {// 在底部
						if (currPage >= totalPage) {
							setNotMore(); // 已加载到拉到
						} else {
							setFooterView(View.VISIBLE);
							clickLoadMore.onClick(footerView);
						}
					}
				} catch (Exception e) {
					LogCat.e(TAG, "\u5224\u65ad\u662f\u5426\u6eda\u52a8\u5230\u5e95\u90e8\u65f6\u6709\u9519\u8bef!");
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				exhListView.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		// A pull-down refresh reloads page 1 with the current filters and replaces the rows.
		exhListView
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					public void onRefresh() {
						LogCat.v("ListView refresh");
						asyTask().execute(EXE_REFRESH); // 下拉刷新
					}
				});
		exhListView.setOnItemClickListener(this);

		// 城市列表
		cityListView.setOnItemClickListener(this);
		cityListView
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					public void onRefresh() {
						LogCat.v("\u5237\u65b0!");
						asyTask().execute(LOAD_CITY_TYPE);
					}
				});

		// 时间段
		timeListView.setOnItemClickListener(this);
		timeListView
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					public void onRefresh() {
						LogCat.v("\u5237\u65b0!");
						asyTask().execute(LOAD_TIME_TYPE);
					}
				});

		// Only the first exhibition page is fetched here; the city and time lists wait until their
		// tab is tapped.
		inLoading();
		asyTask().execute(EXE_INITIALIZATION); // 首次加载
	}

	/**
	 * Inflates the footer and keeps its parts in fields that setFooterView, setNotMore and
	 * loadMoreFinish change later; tapping the layout asks for the next page just as scrolling to
	 * the bottom does.
	 */
	private View getFooterView() {
		View footerView = inflater.inflate(R.layout.listview_footer_more, null);
		footerLayout = (RelativeLayout) footerView
				.findViewById(R.id.moreLoadLayout);
		footerItemTxt = (TextView) footerView.findViewById(R.id.footerLoadTxt);
		footerLoading = (LinearLayout) footerView
				.findViewById(R.id.footerLoadingLayout);// 正在加载更多
		footerLayout.setClickable(true);
		footerLayout.setOnClickListener(clickLoadMore);
		return footerView;
	}

	// 加载更多时，结束时处理
	@Override
	public void loadMoreFinish() {
		// Brings the footer text back and hides the spinner; handler calls this first for every
		// load-more reply, so the footer recovers even when the page failed.
		footerItemTxt.setVisibility(View.VISIBLE);
		footerLoading.setVisibility(View.GONE);
	}

	/** 显示加载更多控件 */
	@Override
	public void setFooterView(int tag) {
		// Does nothing until getFooterView has run, as footerLayout is null before then.
		if (footerLayout != null) {
			footerLayout.setVisibility(tag);
			// Shown again for more pages, it takes taps and says "更多" again after setNotMore.
			if (tag == View.VISIBLE) {
				footerLayout.setClickable(true);
				footerItemTxt.setText(R.string.loadMoreStr);
			}
		}
	}

	/** 不在加载更多 */
	@Override
	public void setNotMore() {
		// Keeps the footer visible but unclickable with the end text, so a tap after the last page
		// asks for nothing; setFooterView(View.VISIBLE) undoes this.
		footerLoading.setVisibility(View.GONE);
		footerLayout.setVisibility(View.VISIBLE);
		footerLayout.setClickable(false);
		footerItemTxt.setText("\u5df2\u52a0\u8f7d\u5168\u90e8");
	}

	private OnClickListener clickLoadMore = new OnClickListener() {
		@Override
		public void onClick(View footerView) {
			LogCat.v(TAG, "getFooterView onClick");
			// While a page loads, another tap or scroll asks for none.
			if (footerLoading.getVisibility() == View.VISIBLE)
				return;
			// The spinner is shown before execute, and the guard above checks it until
			// loadMoreFinish hides it again.
			footerLoading.setVisibility(View.VISIBLE);
			footerItemTxt.setVisibility(View.GONE);
			asyTask().execute(EXE_MORE); // 加载更多
		}
	};

	@Override
	public void onRetryClick(View v) {
		LogCat.v("onRetryClick");
		inLoading();
		// Reloads the list of the tab on show and shows it again, as a failure hid all three.
		if (currShowList == 2) {
			cityListView.setVisibility(View.VISIBLE);
			asyTask().execute(LOAD_CITY_TYPE);
		} else if (currShowList == 3) {
			timeListView.setVisibility(View.VISIBLE);
			asyTask().execute(LOAD_TIME_TYPE);
		} else {
			exhListView.setVisibility(View.VISIBLE);
			asyTask().execute(EXE_INITIALIZATION);
		}
	}

	/**
	 * Switches the visible list by the tab's tag after clearing any earlier error view with
	 * loadingDone(true, null). A filter tab stays highlighted while its filter is set: another
	 * tab's tap deselects the city tab only while cityId is null, and the time tab only while
	 * timeId is null or empty.
	 */
	private OnClickListener tagClickListener = new OnClickListener() {
		public void onClick(View v) {
			Integer tag = (Integer) v.getTag();
			loadingDone(true, null);
			if (tag == 1) { // 展会列表
				if (cityId == null)
					cityTV.setSelected(false);
				if (timeId == null || timeId.equals(""))
					timeTV.setSelected(false);
				exhListView.setVisibility(View.VISIBLE);
				cityListView.setVisibility(View.GONE);
				timeListView.setVisibility(View.GONE);
				currShowList = 1;
				// Tab 1 is not reloaded on a switch; after a failed load it shows the kept message
				// again, falling back to a generic one when none was stored.
				if (exhiLoadFail) {
					exhListView.setVisibility(View.GONE);
					if (exhiFailText == null)
						exhiFailText = "\u6570\u636e\u52a0\u8f7d\u5931\u8d25!\u8bf7\u70b9\u51fb";
					loadingDone(false, exhiFailText);
					return;
				}
			} else if (tag == 2) { // 代表城市
				if (timeId == null || timeId.equals(""))
					timeTV.setSelected(false);
				exhListView.setVisibility(View.GONE);
				cityListView.setVisibility(View.VISIBLE);
				timeListView.setVisibility(View.GONE);
				currShowList = 2;
				if (cityLoadFail) {
					cityListView.setVisibility(View.GONE);
					loadingDone(false, "\u6570\u636e\u52a0\u8f7d\u5931\u8d25!\u8bf7\u70b9\u51fb");
					return;
				}
				// A null adapter marks the first visit: the list is built, filled from the cache
				// file if it holds rows, then refreshed from the network either way. Later visits
				// just show the rows already there.
				if (cityListView.getAdapter() == null) {
					inLoading();
					// This name and the one written after a city load in asyTask must stay equal;
					// both give city_1_ followed by tradeId.
					String cacheFileName = LocalFinalValues.OBJECTDATAPATH
							+ "/city_1_" + tradeId + ".ser";
					citySimpleAdapter = new TextSimpleAdapter<AreasBean>(
							topActivity, null);
					citySimpleAdapter.setSelectorBg(
							R.drawable.listview_item_white_selector,
							R.drawable.listview_item_gray_selector);
					cityListView.setAdapter(citySimpleAdapter);
					SerialData sdata = (SerialData) FeaturesUtils
							.readSerializable(cacheFileName, false);
					// Cached rows set hasCache and call loadingDone(true, null), so the list shows
					// at once while the network load below still runs.
					if (sdata != null && !isEmpty(sdata.dataList)) {
						@SuppressWarnings("unchecked")
						List<AreasBean> arrTmp = (List<AreasBean>) (List) sdata.dataList;
						if (!isEmpty(arrTmp)) {
							LogCat.d("\u52a0\u8f7d\u7f13\u5b58");
							hasCache = true;
							citySimpleAdapter.clearItems();
							citySimpleAdapter.addItems(arrTmp);
							loadingDone(true, null);
						}
					}
					asyTask().execute(LOAD_CITY_TYPE);
				}
			} else if (tag == 3) { // 时间段
				if (cityId == null)
					cityTV.setSelected(false);
				exhListView.setVisibility(View.GONE);
				cityListView.setVisibility(View.GONE);
				timeListView.setVisibility(View.VISIBLE);
				currShowList = 3;
				if (timeLoadFail) {
					timeListView.setVisibility(View.GONE);
					loadingDone(false, "\u6570\u636e\u52a0\u8f7d\u5931\u8d25!\u8bf7\u70b9\u51fb");
					return;
				}
				if (timeListView.getAdapter() == null) {
					inLoading();
					// Must stay equal to the name written after a time load in asyTask, time_1_
					// followed by tradeId.
					String cacheFileName = LocalFinalValues.OBJECTDATAPATH
							+ "/time_1_" + tradeId + ".ser";
					timeSimpleAdapter = new TextSimpleAdapter<TimesBean>(
							topActivity, null);
					timeSimpleAdapter.setSelectorBg(
							R.drawable.listview_item_white_selector,
							R.drawable.listview_item_gray_selector);
					timeListView.setAdapter(timeSimpleAdapter);
					SerialData sdata = (SerialData) FeaturesUtils
							.readSerializable(cacheFileName, false);
					if (sdata != null && !isEmpty(sdata.dataList)) {
						@SuppressWarnings("unchecked")
						List<TimesBean> arrTmp = (List<TimesBean>) (List) sdata.dataList;
						if (!isEmpty(arrTmp)) {
							LogCat.d("\u52a0\u8f7d\u7f13\u5b58");
							hasCache = true;
							timeSimpleAdapter.clearItems();
							timeSimpleAdapter.addItems(arrTmp);
							loadingDone(true, null);
						}
					}
					asyTask().execute(LOAD_TIME_TYPE);
				}
			}
			// Reached only when no failure branch returned early, so a tab shown with an error is
			// left unselected.
			v.setSelected(true);
		}
	};

	/**
	 * Created with the no-argument constructor while the activity is built on the main thread, so
	 * handleMessage runs there and may touch views; each branch matches a msg.what set in asyTask.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int type = msg.what;
			if (type == EXE_INITIALIZATION) { // 首次加载
				exhiLoadFail = false;
				@SuppressWarnings("unchecked")
				PageResult<ExhibitionBean> result = (PageResult<ExhibitionBean>) msg.obj;
				// Code 1 fills the list, 0 is taken as no exhibitions and any other code as a load
				// error. Both failure cases hide the lists and keep their text for tab 1 to show
				// again.
				int code = result.getCode();
				if (code == 1) {
					loadingDone(true, null);
					totalPage = result.getTotalpage();
					// After a first load currPage is 1, so a totalPage of 0 or 1 hides the footer,
					// while 3 leaves it up for more pages.
					if (currPage >= totalPage)
						setFooterView(View.GONE); // 不在加载更多
					else
						setFooterView(View.VISIBLE);
					List<ExhibitionBean> list = result.getRecords();
					eAdapter.clearItems();
					eAdapter.addItems(list);
				} else if (code == 0) {
					exhiLoadFail = true;
					exhiFailText = "\u6682\u65f6\u6ca1\u6709\u5c55\u4f1a\u4fe1\u606f!";
					loadingDone(false, exhiFailText);
				} else {
					exhiLoadFail = true;
					exhiFailText = "\u6570\u636e\u52a0\u8f7d\u6709\u9519\u8bef!\u8bf7\u70b9\u51fb";
					loadingDone(false, exhiFailText);
				}
			} else if (type == EXE_REFRESH) { // 下拉刷新
				exhiLoadFail = false;
				@SuppressWarnings("unchecked")
				PageResult<ExhibitionBean> result = (PageResult<ExhibitionBean>) msg.obj;
				int code = result.getCode();
				if (code == 1) {
					loadingDone(true, null);
					totalPage = result.getTotalpage();
					if (currPage >= totalPage)
						setFooterView(View.GONE);
					else
						setFooterView(View.VISIBLE);
					List<ExhibitionBean> list = result.getRecords();
					eAdapter.clearItems();
					eAdapter.addItems(list);
					exhListView.onRefreshDefaultComplete();
				} else if (code == 0) {
					exhListView.onRefreshDefaultComplete();
					exhiLoadFail = true;
					exhiFailText = "\u6682\u65f6\u6ca1\u6709\u5c55\u4f1a\u4fe1\u606f!";
					loadingDone(false, exhiFailText);
				} else {
					// 错误处理
					LogCat.w("\u6570\u636e\u52a0\u8f7d\u9519\u8bef");
					// On an error the old rows stay, and the failure view appears only when the
					// list is empty.
					exhListView.onRefreshComplete();
					if (eAdapter.getCount() < 1) {
						exhiLoadFail = true;
						exhiFailText = "\u6682\u65f6\u6ca1\u6709\u5c55\u4f1a\u4fe1\u606f!";
						loadingDone(false, exhiFailText);
					}
				}
			} else if (type == EXE_MORE) { // 加载更多
				loadMoreFinish();
				@SuppressWarnings("unchecked")
				PageResult<ExhibitionBean> result = (PageResult<ExhibitionBean>) msg.obj;
				int code = result.getCode();
				// Rows are appended without clearing, so earlier pages stay above in order.
				if (code == 1) {
					loadingDone(true, null);
					loadMoreFinish();
					totalPage = result.getTotalpage();
					if (currPage >= totalPage)
						setFooterView(View.GONE);
					else
						setFooterView(View.VISIBLE);
					ArrayList<ExhibitionBean> list = result.getRecords();
					eAdapter.addItems(list);
				} else if (code == 0) {
					// Code 0 leaves currPage on the page asked for, so the next load-more asks for
					// the one after it.
					showToast(topActivity, "\u6ca1\u6709\u66f4\u591a\u6570\u636e ");
				} else {
					currPage--; // the next load-more asks for the failed page again
					showToast(topActivity, "\u52a0\u8f7d\u66f4\u591a\u6570\u636e\u5931\u8d25! ");
				}
			} else if (type == EXE_ERROR) { // 参数为空
				loadingDone(false, "\u6570\u636e\u52a0\u8f7d\u6709\u9519\u8bef!\u8bf7\u70b9\u51fb");
			} else if (type == LOAD_CITY_TYPE) {
				// An empty or null city list counts as a failure only when the adapter has no
				// rows, so rows taken from the cache file survive a failed refresh.
				cityLoadFail = false;
				@SuppressWarnings("unchecked")
				List<AreasBean> arrTmp = (List<AreasBean>) msg.obj;
				if (isEmpty(arrTmp)) {
					LogCat.v("\u662f\u5426\u7f13\u5b58:" + hasCache);
					cityListView.onRefreshComplete();
					if (citySimpleAdapter.getCount() < 1) {
						cityLoadFail = true;
						loadingDone(false, "\u6570\u636e\u52a0\u8f7d\u5931\u8d25!\u8bf7\u70b9\u51fb");
					}
				} else {
					citySimpleAdapter.clearItems();
					citySimpleAdapter.addItems(arrTmp);
					cityListView.onRefreshDefaultComplete();
					loadingDone(true, "");
				}
			} else if (type == LOAD_TIME_TYPE) {
				// Same rule as for cities: cached time rows survive an empty reply, and only an
				// empty adapter leads to the failure view.
				timeLoadFail = false;
				@SuppressWarnings("unchecked")
				List<TimesBean> arrTmp = (List<TimesBean>) msg.obj;
				if (isEmpty(arrTmp)) {
					timeListView.onRefreshComplete();
					if (timeSimpleAdapter.getCount() < 1) {
						timeLoadFail = true;
						loadingDone(false, "\u6570\u636e\u52a0\u8f7d\u5931\u8d25!\u8bf7\u70b9\u51fb");
					}
				} else {
					timeSimpleAdapter.clearItems();
					timeSimpleAdapter.addItems(arrTmp);
					timeListView.onRefreshDefaultComplete();
					loadingDone(true, "");
				}
			}
		}
	};

	/**
	 * Inflates one tab label at the shared width, kept to a single line with an ellipsis at the
	 * end so long trade titles don't wrap.
	 */
	private TextView getIndicator(String title, LinearLayout.LayoutParams params) {
		TextView textView = (TextView) inflater.inflate(R.layout.tabbar_item,
				null, false);
		textView.setLayoutParams(params);
		textView.setSingleLine();
		textView.setEllipsize(TruncateAt.END);
		textView.setText(title);
		return textView;
	}

	/**
	 * Back finishes the activity; the right button opens login when no user is logged in and
	 * search otherwise, matching the label onResume set.
	 */
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.leftBtn) {
			finish();
		} else if (id == R.id.rightBtn) {
			if (!isLoging()) { // 用户没有登陆
				LogCat.v("\u767b\u5f55");
				IntentHelper.showUserLogin(ExhiSearchView.this, -1);
			} else {
				LogCat.v("\u641c\u7d22");
				IntentHelper.showSearch(ExhiSearchView.this);
			}
		}
	}

	/**
	 * Builds a fresh AsyncTask on each call because an AsyncTask instance can be executed only
	 * once; params[0] is the task type and becomes msg.what.
	 */
	@Override
	protected AsyncTask<Object, Integer, Object> asyTask() {
		return new AsyncTask<Object, Integer, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				Message msg = Message.obtain();
				// With no task type there is nothing to run, so EXE_ERROR is sent to show the
				// load-error state.
				if (isEmpty(params)) {
					msg.what = EXE_ERROR;
					handler.sendMessage(msg);
				} else {
					int taskType = (Integer) params[0];
					msg.what = taskType;
					if (taskType == EXE_INITIALIZATION
							|| taskType == EXE_REFRESH) {
						// A first load or a refresh always restarts at page 1 before querying;
						// currPage is written here on the worker thread.
						currPage = 1;
						PageResult<ExhibitionBean> result = httpClient
								.searchExpos(tradeId, cityId, timeId, "",
										currPage, PAGE_MAX_NUM);
						msg.obj = result;
						handler.sendMessage(msg);
					} else if (taskType == EXE_MORE) { // 加载更多
						// currPage is advanced before the request, so it names the last page asked
						// for (a failed one is stepped back in the handler); with 20 per page, page 3
						// covers items 41 to 60.
						currPage++;
						PageResult<ExhibitionBean> result = httpClient
								.searchExpos(tradeId, cityId, timeId, "",
										currPage, PAGE_MAX_NUM);
						msg.obj = result;
						handler.sendMessage(msg);
					} else if (taskType == LOAD_CITY_TYPE) {
						PageResult<AreasBean> result = httpClient
								.queryCities(tradeId);
						msg.arg1 = result.getCode();
						List<AreasBean> arrTmp = result.getRecords();
						if (!isEmpty(arrTmp)) {
							// 只保留有展会的城市
							List<AreasBean> arrTmp1 = new ArrayList<AreasBean>();
							// Cities with ExbitionNum of 0 or below are logged and dropped. If
							// every city is dropped, handler gets an empty list and that empty
							// list is still written to cache, where the read side skips it because
							// it checks for rows.
							for (AreasBean areasBean : arrTmp) {
								if (areasBean.ExbitionNum <= 0) {
									LogCat.e("\u6700\u5148\u4e00\u4e2a\u6ca1\u6709\u6570\u636e\u7684\u57ce\u5e02:"
											+ areasBean.toString());
								} else {
									arrTmp1.add(areasBean);
								}
							}
							// The message goes out before the cache write, so the list updates
							// without waiting on disk.
							msg.obj = arrTmp1;
							handler.sendMessage(msg);
							SerialData sdata = new SerialData();
							sdata.dataList = (ArrayList) arrTmp1;
							// $OBJECTDATAPATH/city_1_$tradeId.ser
							String cacheFileName = LocalFinalValues.OBJECTDATAPATH
									+ "/city_" + 1 + "_" + tradeId + ".ser";
							FeaturesUtils
									.saveSerializable(cacheFileName, sdata);
						} else {
							msg.obj = arrTmp;
							handler.sendMessage(msg);
						}
					} else if (taskType == LOAD_TIME_TYPE) {
						// Unlike cities, time ranges are not filtered, and they are cached only
						// when the reply holds rows.
						PageResult<TimesBean> result = httpClient
								.queryTimeDur(tradeId);
						List<TimesBean> arrTmp = result.getRecords();
						msg.arg1 = result.getCode();
						msg.obj = arrTmp;
						handler.sendMessage(msg);
						if (!isEmpty(arrTmp)) {
							SerialData sdata = new SerialData();
							sdata.dataList = (ArrayList) arrTmp;
							String cacheFileName = LocalFinalValues.OBJECTDATAPATH
									+ "/time_" + 1 + "_" + tradeId + ".ser";
							FeaturesUtils
									.saveSerializable(cacheFileName, sdata);
						}
					}
				}
				return null;
			}
		};
	}

	/**
	 * On failure hides all three lists before the base handling, which is why onRetryClick and tab
	 * taps make a list visible again themselves.
	 */
	@Override
	public synchronized void loadingDone(boolean isSuccess, String errorMsg) {
		if (!isSuccess) {
			exhListView.setVisibility(View.GONE);
			cityListView.setVisibility(View.GONE);
			timeListView.setVisibility(View.GONE);
		}
		super.loadingDone(isSuccess, errorMsg);
	}

	/**
	 * Exhibition taps open details by ID. City and time taps store the filter, switch back to the
	 * exhibition list and reload page 1 with it; a null name or the fixed name in the check puts
	 * the tab's default title back.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		LogCat.i("parent:" + parent + ", view:" + view + ",position:"
				+ position + ",id" + id);
		int parentId = parent.getId();
		if (parentId == R.id.exhiList) {
			Object object = parent.getAdapter().getItem(position);
			ExhibitionBean item = (ExhibitionBean) object;
			IntentHelper.showExhInforMain(topActivity, item.ID, "", 1);
		} else if (parentId == R.id.cityList) { // 城市
			Object object = parent.getAdapter().getItem(position);
			AreasBean item = (AreasBean) object;
			cityId = item.ID;
			exhListView.setVisibility(View.VISIBLE);
			cityListView.setVisibility(View.GONE);
			timeListView.setVisibility(View.GONE);
			String title = item.CityName;
			if (title == null || title.equals("\u5168\u90e8"))
				title = getResources()
						.getString(R.string.exhibitorListCityTitle);
			cityTV.setText(title);
			cityTV.setSelected(true);
			inLoading();
			asyTask().execute(EXE_INITIALIZATION);
		} else if (parentId == R.id.timeList) {
			Object object = parent.getAdapter().getItem(position);
			TimesBean item = (TimesBean) object;
			timeId = item.Value;
			exhListView.setVisibility(View.VISIBLE);
			cityListView.setVisibility(View.GONE);
			timeListView.setVisibility(View.GONE);
			String title = item.Name;
			if (title == null || title.equals("\u5168\u90e8"))
				title = getResources().getString(
						R.string.exhibitorListTimeTitle);
			timeTV.setText(title);
			timeTV.setSelected(true);
			asyTask().execute(EXE_INITIALIZATION);
		}
	}

}
