/*
 * Shows one exhibition's events as a paged pull-to-refresh list, chosen by the id and dataType
 * extras. On create it first shows any serialized cache for that id and dataType, then loads page
 * 1 over HTTP on a background AsyncTask. The task builds the query and posts the PageResult to the
 * handler under the action code. The handler runs on the main thread: it fills the adapter, shows
 * or hides the load-more footer, rewrites the cache and reports the record total to EventMainTab.
 * curPage is shared by both sides: the task moves it before each query, and the handler compares
 * it with the page total and steps it back when a load-more fails.
 */
package com.dalroro.hzapp.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.dalroro.android.common.utils.FeaturesUtils;
import com.dalroro.android.common.utils.PageResult;
import com.dalroro.android.common.utils.SerialData;
import com.dalroro.android.common.view.PullToRefreshListView;
import com.dalroro.hzapp.R;
import com.dalroro.hzapp.bean.EventBean;
import com.dalroro.hzapp.net.HttpClient;
import com.dalroro.hzapp.utils.IntentHelper;
import com.dalroro.hzapp.utils.LocalFinalValues;
import com.dalroro.hzapp.view.adapter.EventAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 活动列表
 * */
public class EventListView extends BaseActivity {

	final String TAG = EventListView.class.getSimpleName();

	private PullToRefreshListView listView;
	private EventAdapter mAdapter;

	private int curPage; // 当前查询的页码
	private String exhid;
	private int dataType;
	private String eventId;

	private String cacheFileName;

	private Context ctx;

	private View footerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_include_title);
		ctx = this;
		initGUI();
	}

	/**
	 * Reads the extras, wires the list, then picks how the first load starts. With no bundle the
	 * activity finishes; with an empty exhid it stops at the no-events message; otherwise it shows
	 * any cached items and then loads.
	 */
	private void initGUI() {
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			finish(this, "参数错误!");
		} else {
			inLoading();
			exhid = bundle.getString("id");
			eventId = bundle.getString("id2");
			dataType = bundle.getInt("dataType", 0);
			listView = (PullToRefreshListView) findViewById(R.id.pullListView);

			footerView = getFooterView(ctx, listView);
			listView.addFooterView(footerView);
			// The footer starts as View.GONE, and only a successful first page decides whether
			// more pages exist.
			setFooterView(View.GONE);
			mAdapter = new EventAdapter(null, ctx);
			listView.setAdapter(mAdapter);
			listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					asyTask().execute(EXE_REFRESH);
				}
			});
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Reading the item through the parent's adapter keeps the position aligned
					// when the list wraps mAdapter with header or footer rows; the footer row
					// yields no EventBean, hence the null check.
					EventBean ab = (EventBean) parent.getAdapter().getItem(position);
					if (ab != null) {
						IntentHelper.showExhInforMain(ctx, exhid, ab.ID, 3);
					}
				}
			});
			
			// Only the history screen (dataType 4) draws its own title and back button; the tab
			// types 0 to 2 are opened by EventMainTab, which has its own header.
			if (dataType == 4) {
				// 历届回顾
				showHeader(getString(R.string.eventWangjieTitle));
				showBackBtn();
			} else {
				hideHeader();
			}
			if (isEmpty(exhid)) {
				loadingDone(false, "暂时没有活动信息!");
			} else {
				// 读取缓存
				{
					// Each exhibition and dataType gets its own file, e.g. exhid 12 with dataType
					// 1 gives event_12_1.ser under OBJECTDATAPATH.
					cacheFileName = LocalFinalValues.OBJECTDATAPATH + "/event_" + exhid +"_"+dataType+ ".ser";
					SerialData cacheData = (SerialData) FeaturesUtils.readSerializable(cacheFileName, false);
					if (cacheData != null && !isEmpty(cacheData.dataList)) {
						// The cast goes through the raw ArrayList because dataList is not typed as
						// EventBean; it relies on the file having been written from this same
						// list.
						ArrayList<EventBean> msgList = (ArrayList<EventBean>) (ArrayList) cacheData.dataList;
						// hasCache later keeps a failed reload from replacing the cached rows with
						// an error screen.
						hasCache = true;
						mAdapter.clearItems();
						mAdapter.addItems(msgList);
					}
				}
				// When cached items are already on screen, refresh through the pull-down header
				// instead of a full-screen first load (EXE_INITIALIZATION).
				if (hasCache) {
					listView.clickRefresh();
				}else{
					// 加载新数据
					asyTask().execute(EXE_INITIALIZATION);
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Only the history screen calls exeLogin, and it does so on every return to the activity.
		if(dataType == 4){
			exeLogin();
		}
	}
	
	/**
	 * Puts the footer back to its idle text and hides its spinner; flag is View.VISIBLE or
	 * View.GONE for the load-more row.
	 */
	private void isFooter(int flag) {
		footerView.findViewById(R.id.footerLoadTxt).setVisibility(View.VISIBLE);
		footerView.findViewById(R.id.footerLoadingLayout).setVisibility(View.GONE);
		footerView.findViewById(R.id.moreLoadLayout).setVisibility(flag);
	}

	@Override
	public void onRetryClick(View view) {
		inLoading();
		asyTask().execute(EXE_INITIALIZATION);
	}

	@Override
	public void onLoadingMore(View v) {
		if (v.findViewById(R.id.footerLoadingLayout).getVisibility() == View.VISIBLE)
			return; // a page is already loading
		super.onLoadingMore(v);
		asyTask().execute(EXE_MORE);
	}

	@Override
	public AsyncTask<Object, Integer, Object> asyTask() {
		// Each call returns a new task, because an AsyncTask can run only once; results come back
		// through handler messages, not the return value.
		return new AsyncTask<Object, Integer, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				Message msg = Message.obtain();
				// A task started without an action still reports back, as a load error (EXE_ERROR).
				if (isEmpty(params)) {
					msg.what = EXE_ERROR;
					handler.sendMessage(msg);
				} else {
					// params[0] must be an Integer action code; any other code sends no message,
					// so the screen gets no reply.
					int action = (Integer) params[0];
					msg.what = action;
					switch (action) {
					case EXE_INITIALIZATION:
					case EXE_REFRESH:
					case EXE_MORE: {
						// Only EXE_MORE advances the page. First load (EXE_INITIALIZATION) and
						// refresh (EXE_REFRESH) restart at page 1, so a refresh drops any later
						// pages already shown.
						if (action == EXE_MORE) {
							++curPage;
						} else {
							curPage = 1;
						}
						HttpClient http = new HttpClient(ctx);
						// dataType 1 maps to type 0 and 2 maps to 1. Every other dataType,
						// including 0, leaves the type null; 4 lists the event's earlier editions.
						Integer type = null;
						if(dataType == 1){
							type = 0;
						}else if(dataType == 2){
							type = 1;
						}
						// Each page holds up to PAGE_MAX_NUM items; history queries use eventId
						// (the id2 extra) in place of exhid and type.
						PageResult<EventBean> result = dataType == 4 ? http.queryHistoryEvents(eventId, curPage, PAGE_MAX_NUM)
								: http.queryEventsByExhiId(exhid,type, curPage, PAGE_MAX_NUM);
						msg.obj = result;
						handler.sendMessage(msg);
					}
						break;
					}
				}
				return null;
			}

		};
	}

	/**
	 * Created on the activity's main thread, so all view and adapter changes happen here rather
	 * than in doInBackground.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			PageResult<EventBean> result;
			int code;
			switch (msg.what) {
			case EXE_INITIALIZATION: // 首次加载
			case EXE_REFRESH: // 下拉刷新
				result = (PageResult<EventBean>) msg.obj;
				code = result.getCode();
				if (code == 1) {
					loadingDone(true, null);
					listView.onRefreshDefaultComplete();
					List<EventBean> list = result.getRecords();

					long pageTotal = result.getTotalpage();
					// Example: with totalpage 3, a refresh sets curPage to 1, so the load-more row
					// shows; once curPage reaches 3 it hides.
					if (curPage >= pageTotal) {
						isFooter(View.GONE);
					} else {
						isFooter(View.VISIBLE);
					}
					//活动总数
					EventMainTab.setEventNum((int) result.getTotalrecord());
					
					// Clearing first makes a refresh replace the rows rather than append them,
					// matching curPage going back to 1.
					mAdapter.clearItems();
					mAdapter.addItems(list);
					
					
					// 保存缓存
					SerialData serialData = new SerialData();
					// Only page 1 is cached, so the next start shows the first page even if more
					// pages were loaded.
					serialData.dataList = (ArrayList) list;
					FeaturesUtils.saveSerializable(cacheFileName, serialData);
				} else {
					listView.onRefreshDefaultComplete();
					// If cached rows are on screen, a failed reload leaves them as they are. Only
					// an empty screen shows a message: code 0 as no events, any other code as an
					// error.
					if (!hasCache) {
						if(code == 0){
							loadingDone(false, "暂时没有活动信息!");
						}else{
							loadingDone(false, "数据加载有错误!请点击");
						}
					}
				}
				break;
			case EXE_MORE:// 加载更多
				result = (PageResult<EventBean>) msg.obj;
				code = result.getCode();
				if (code == 1) {
					long totalPage = result.getTotalpage();
					if (curPage >= totalPage) {
						isFooter(View.GONE);
					} else {
						isFooter(View.VISIBLE);
					}
					// Appends after the existing rows; unlike a refresh, a load-more does not
					// update the cache.
					ArrayList<EventBean> list = result.getRecords();
					mAdapter.addItems(list);
				} else if (code == 0) {
					// curPage keeps its advanced value here, and the hidden footer stops further
					// requests.
					showToast(ctx, "没有更多数据!");
					isFooter(View.GONE);
				} else {
					curPage--; // the next load-more asks for the failed page again
					showToast(ctx, "加载更多数据失败!");
					isFooter(View.VISIBLE);
				}
				break;
			case EXE_ERROR:// loading error 
				loadingDone(false, "数据加载有错误!请点击");
				break;
			}
		}
	};
}
