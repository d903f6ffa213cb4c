/*
 * Shows a pull-to-refresh list of either cities or time ranges, picked by the type extra, for the
 * code passed in the id extra. initUI reads a serialized cache file named from the type and id,
 * fills the matching adapter and sets hasCache, then reloads from the server. The background task
 * queries the server and posts the result code and list to the handler on the UI thread. When the
 * list is not empty it writes it back to the same cache file. The handler replaces the adapter
 * rows on success; when cached rows exist, failures become a toast instead of the failure view.
 */
package com.dalroro.hzapp.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.dalroro.android.common.utils.FeaturesUtils;
import com.dalroro.android.common.utils.LogCat;
import com.dalroro.android.common.utils.PageResult;
import com.dalroro.android.common.utils.SerialData;
import com.dalroro.android.common.utils.ToastUtils;
import com.dalroro.android.common.view.PullToRefreshListView;
import com.dalroro.hzapp.R;
import com.dalroro.hzapp.bean.AreasBean;
import com.dalroro.hzapp.bean.AreasComparator;
import com.dalroro.hzapp.bean.TimesBean;
import com.dalroro.hzapp.net.HttpClient;
import com.dalroro.hzapp.utils.LocalFinalValues;
import com.dalroro.hzapp.view.adapter.TextSimpleAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 按时间分段， 按城市数据
 */
public class TypeListView extends BaseActivity implements
		AdapterView.OnItemClickListener {
    /**data_id 城市类型代码*/
    public static final String DATA_ID_KEY="data_id_key";
    /**按时间分段,还是按城市*/
	public static final String DATA_TYPE_KEY = "type";
	/**
	 * Values of the DATA_TYPE_KEY extra: the list of cities or the list of time ranges.
	 */
	public static final int CITY_TYPE = 1;
	public static final int TIME_TYPE = 2;///时间分段
	private Context context;
	/**
	 * Holds CITY_TYPE or TIME_TYPE and decides which adapter, cache prefix and server query are
	 * used; any other value builds no adapter.
	 */
	private int data_type;// 城市或时间分段的数据
	private String data_id;///城市类型或时间分段
	private HttpClient httpClient;
	private PullToRefreshListView listView;
	SharedPreferences sp;
	private TextSimpleAdapter<AreasBean> citySimpleAdapter;
	private TextSimpleAdapter<TimesBean> timeSimpleAdapter;
	/**
	 * Set in initUI before any task runs, and read by the task to save results, so both always use
	 * the same file.
	 */
	private String cacheFileName="";
	static final int LOAD_CACHE=0xa10;
	static final int INITIALIZATION_NET=0xa5;
	/**
	 * msg.what is the server result code: 1 carries a list in msg.obj, 0 means no results, and
	 * anything else, including EXE_ERROR from a call without parameters, counts as an error. Cached
	 * rows stay on screen in every failure case.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int what = msg.what;
			// The refresh indicator is closed first for every result code, so a pull refresh never
			// stays spinning.
			listView.onRefreshDefaultComplete();
			if (what == 1) {
				if (data_type == CITY_TYPE) {
					List<AreasBean> areaList = (List<AreasBean>) msg.obj;
					// An empty list with code 1 can happen when every city has zero exhibitions,
					// because the task then posts an empty filtered list.
					if (isEmpty(areaList)) {
						LogCat.v("是否缓存:"+hasCache);
						if (!hasCache)
							loadingDone(false, "数据加载失败!请点击");
					} else {
						citySimpleAdapter.clearItems();
						citySimpleAdapter.addItems(areaList);
						loadingDone(true, "");
					}
				} else if (data_type == TIME_TYPE) {
					List<TimesBean> timeList = (List<TimesBean>) msg.obj;
					if (isEmpty(timeList)) {
						if (!hasCache)
							loadingDone(false, "数据加载失败!请点击");
					} else {
						timeSimpleAdapter.clearItems();
						timeSimpleAdapter.addItems(timeList);
						loadingDone(true, "");
					}
				}
			} else if (what == 0) {
				if (!hasCache)
					loadingDone(false, "暂时没有信息!");
				else { 
					// 提示用户没有新的信息(有缓存数据情况)
					ToastUtils.showToastNoReuslt(context,
							formatStr(R.string.notResultTip, "新的数据"));
				}
			} else {// 加载服务器出错
				if (!hasCache)
					loadingDone(false, "数据加载有错误!请点击");
				else {
					ToastUtils.showToastNoReuslt(context, "数据加载有错误");
				}
				LogCat.e("数据加载有错误");
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_no_title);
		context = this;
		sp = getSharedPreferences("hyt", 0);
		initUI();
	}

	void initUI() {
		this.inLoading();
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			LogCat.e("参数传递错误!");
			loadingDone(false, formatStr(R.string.notResultTip, "数据"));
		} else {
			data_type = bundle.getInt(DATA_TYPE_KEY);
			data_id=bundle.getString(DATA_ID_KEY);
			httpClient = new HttpClient(context);
			listView = (PullToRefreshListView) this
					.findViewById(R.id.pullListView);
			listView.setOnItemClickListener(this);
			listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					LogCat.v("刷新!");
					asyTask().execute(data_type);
				}
			});
			// Only one of the two adapters is created, the one for data_type; the handler and task
			// read only that one.
			String pre;
			if (data_type == CITY_TYPE) {//按城市分类
				pre="city";
				// For example, type 1 and id "12" give OBJECTDATAPATH + "/city_1_12"; a missing id
				// extra gives "city_1_null" through string concatenation.
				cacheFileName=LocalFinalValues.OBJECTDATAPATH + "/"+pre+"_"+data_type+"_"+data_id;
				citySimpleAdapter = new TextSimpleAdapter<AreasBean>(context,
						null);
				citySimpleAdapter.setSelectorBg(
						R.drawable.listview_item_white_selector,
						R.drawable.listview_item_gray_selector);
				listView.setAdapter(citySimpleAdapter);
				SerialData cacheData = (SerialData) FeaturesUtils.readSerializable(cacheFileName, false);
				if (cacheData != null && !isEmpty(cacheData.dataList)) 
				{
					// The double cast through raw List lets the cached list be used as city beans;
					// the element types are not checked here.
					List<AreasBean> cities = (List<AreasBean>) (List) cacheData.dataList;
					if (!isEmpty(cities)) {
						LogCat.d("加载缓存");
						hasCache=true;
						citySimpleAdapter.clearItems();
						citySimpleAdapter.addItems(cities);
						loadingDone(true, null);
					}
				}
			} else if (data_type == TIME_TYPE) {//按时间分类 有缓存加载缓存
				pre="time";
				cacheFileName=LocalFinalValues.OBJECTDATAPATH + "/"+pre+"_"+data_type+"_"+data_id;
				timeSimpleAdapter = new TextSimpleAdapter<TimesBean>(context,
						null);
				timeSimpleAdapter.setSelectorBg(
						R.drawable.listview_item_white_selector,
						R.drawable.listview_item_gray_selector);
				listView.setAdapter(timeSimpleAdapter);
				SerialData cacheData = (SerialData) FeaturesUtils.readSerializable(cacheFileName, false);
				
				if (cacheData != null && !isEmpty(cacheData.dataList)) 
				{
					List<TimesBean> times = (List<TimesBean>) (List) cacheData.dataList;
					if (!isEmpty(times)) {
						LogCat.d("加载缓存");
						hasCache=true;
						timeSimpleAdapter.clearItems();
						timeSimpleAdapter.addItems(times);
						loadingDone(true, null);
					}
				}
			}
			// With cache the reload goes through the list view's own refresh call while cached
			// rows stay shown; without cache the task runs directly while the loading state set at
			// the top of initUI is showing.
			if(hasCache)
				listView.clickRefresh();
			else
				asyTask().execute(data_type);
		}
	}

	@Override
	public void onRetryClick(View view) {
		LogCat.v("onRetryClick");
		inLoading();
		this.asyTask().execute(data_type);
	};

	/**
	 * 单个类型展会点击
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		Object obj = parent.getAdapter().getItem(position);
		if (obj != null && obj instanceof AreasBean) {
			LogCat.d("根据城市查找 展会");
			AreasBean bean = (AreasBean) obj;
		} else if (obj != null && obj instanceof TimesBean) {
			LogCat.d("根据城市查找 展会");
			TimesBean bean = (TimesBean) obj;
		}
	}

	@Override
	protected AsyncTask<Object, Integer, Object> asyTask() {
		return new AsyncTask<Object, Integer, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				Message msg = Message.obtain();
				// Code EXE_ERROR falls into the handler's error branch.
				if (isEmpty(params)) {
					msg.what = EXE_ERROR;
					handler.sendMessage(msg);
				} else {
					// params[0] is the boxed data_type passed to execute; a non-Integer value
					// would throw ClassCastException here.
					int type = (Integer) params[0];
					if (type == CITY_TYPE) {//按城市
						LogCat.d("服务器加载城市数据");
						PageResult<AreasBean> result = httpClient.queryCities(data_id);
						// The server code is copied before the list is checked, so the handler
						// branches on the code even when the list is empty.
						msg.what = result.getCode();
						List<AreasBean> cityList = result.getRecords();
						if (!isEmpty(cityList)) {
							Collections.sort(cityList, new AreasComparator(2));
							List<AreasBean> arrTmp = new ArrayList<AreasBean>();
							int sum = 0;
							// Keeps cities in sorted order until the first one with no
							// exhibitions, summing their counts; for counts 5, 3, 0, 7 it keeps
							// the first two, stops at 0, and sum is 8.
							for (AreasBean bean : cityList) {
								if (bean.ExbitionNum > 0) {
									sum += bean.ExbitionNum;
									arrTmp.add(bean);
								} else {
									LogCat.e("最先一个没有数据的城市:"+bean.toString());
									break;
								}
							}
							// A leading "全部" row with the total is added only when at least one
							// city was kept; in the example above it shows 8 at position 0.
							if (sum >= 1) {
								AreasBean allBean = new AreasBean();
								allBean.CityName = "全部";
								allBean.ExbitionNum = sum;
								allBean.ID = "all_id";
								arrTmp.add(0,allBean);
							}
							msg.obj = arrTmp;
							handler.sendMessage(msg);
							SerialData sdata = new SerialData();
							sdata.dataList = (ArrayList) arrTmp;
							// The filtered list, including the added total row, is cached, so the
							// next start shows the same rows the handler just shows.
							FeaturesUtils.saveSerializable(
									cacheFileName, sdata);
							return null;
						} else {
							msg.obj =cityList;
							handler.sendMessage(msg);
										
						}

					} else if (data_type == TIME_TYPE) {//按时间
						LogCat.d("服务器加载时间数据");
						PageResult<TimesBean> result = httpClient.queryTimeDur(data_id);
						List<TimesBean> timesList = result.getRecords();
						msg.what = result.getCode();
						msg.obj = timesList;
						handler.sendMessage(msg);
						// Times are posted whatever their size but cached only when not empty, so
						// an empty reply keeps the earlier cache.
						if(!isEmpty(timesList)){
							SerialData sdata = new SerialData();
							sdata.dataList = (ArrayList)timesList;
							FeaturesUtils.saveSerializable(
									cacheFileName, sdata);
						}
					}
				}
				return null;
			}
		};
	}

}
