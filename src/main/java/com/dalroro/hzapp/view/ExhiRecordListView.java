/*
 * Lists a company's exhibition history in a single unpaged pull-to-refresh list, keyed by the id
 * extra. A serialized cache for that id is shown first and starts a pull-down refresh; without
 * one, a full-screen load runs. The AsyncTask fetches the whole history in one HTTP call and posts
 * it to the handler under the action code. The handler replaces the adapter contents and rewrites
 * the cache. The url, Name and Num extras are handed to the adapter as they are.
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
import com.dalroro.android.common.utils.LogCat;
import com.dalroro.android.common.utils.PageResult;
import com.dalroro.android.common.utils.SerialData;
import com.dalroro.android.common.view.PullToRefreshListView;
import com.dalroro.hzapp.R;
import com.dalroro.hzapp.bean.ExhibitorRecordsBean;
import com.dalroro.hzapp.net.HttpClient;
import com.dalroro.hzapp.utils.LocalFinalValues;
import com.dalroro.hzapp.view.adapter.ExhiRecordAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 参展历史
 * */
public class ExhiRecordListView extends BaseActivity {

	final String TAG = ExhiRecordListView.class.getSimpleName();

	private PullToRefreshListView listView;

	private String qiyeId;
	private String exUrl;
	private String exName;
	private String exNum;

	private ExhiRecordAdapter adapter;

	private String cacheFileName;

	private Context ctx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_include_title);
		ctx = this;
		initGUI();
	}

	private void initGUI() {
		showHeader(getString(R.string.exhiRecordTitle));
		showBackBtn();
		Bundle bundle = getIntent().getExtras();
		// Without a bundle every field stays null, and the query below still runs with a null
		// qiyeId.
		if (bundle != null) {
			qiyeId = bundle.getString("id");
			exUrl = bundle.getString("url");
			exName = bundle.getString("Name");
			exNum = bundle.getString("Num");
		}

		listView = (PullToRefreshListView) findViewById(R.id.pullListView);

		adapter = new ExhiRecordAdapter(ctx, null);
		adapter.sethImgeUrl(exUrl);
		adapter.sethName(exName);
		adapter.sethNum(exNum);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				asyTask().execute(EXE_REFRESH);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});

		// 读取缓存
		{
			// There is one cache file per company id.
			cacheFileName = LocalFinalValues.OBJECTDATAPATH + "canzhanRecord_" + qiyeId + ".ser";
			SerialData cacheData = (SerialData) FeaturesUtils.readSerializable(cacheFileName, false);
			if (cacheData != null && !isEmpty(cacheData.dataList)) {
				ArrayList<ExhibitorRecordsBean> msgList = (ArrayList<ExhibitorRecordsBean>) (ArrayList) cacheData.dataList;
				hasCache = true;
				adapter.clearItems();
				adapter.addItems(msgList);
			}
		}

		// A cached list refreshes through the pull-down header; only an empty screen gets the
		// full-screen loading state.
		if (hasCache) {
			listView.clickRefresh();
		} else {
			inLoading();
			asyTask().execute(EXE_INITIALIZATION);
		}

	}

	@Override
	public void onRetryClick(View view) {
		inLoading();
		asyTask().execute(EXE_INITIALIZATION);
	}

	@Override
	protected AsyncTask<Object, Integer, Object> asyTask() {
		return new AsyncTask<Object, Integer, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				Message msg = Message.obtain();
				if (isEmpty(params)) {
					msg.what = EXE_ERROR;
					handler.sendMessage(msg);
				} else {
					int action = (Integer) params[0];
					msg.what = action;
					switch (action) {
					case EXE_INITIALIZATION:
					case EXE_REFRESH:
					// The history query takes no page number, so every action fetches the same
					// full list.
					case EXE_MORE: {
						HttpClient http = new HttpClient(ctx);
						PageResult<ExhibitorRecordsBean> result = http.queryCompanyHistory(qiyeId);
						msg.obj = result;
						handler.sendMessage(msg);
					}
						break;
					default:
						break;
					}
				}

				return null;
			}

		};
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			PageResult<ExhibitorRecordsBean> result;
			int code;
			switch (msg.what) {
			case EXE_ERROR:
				loadingDone(false, "数据加载有错误!请点击");
				break;
			case EXE_INITIALIZATION:
			case EXE_REFRESH:
				LogCat.i(TAG, "获取新资讯信息.......OK");
				result = (PageResult<ExhibitorRecordsBean>) msg.obj;
				code = result.getCode();
				if (code == 1) {
					List<ExhibitorRecordsBean> list = result.getRecords();
					// An empty success on refresh only closes the header and keeps the rows shown.
					// On first load it shows the no-result tip, but only when no cached rows are
					// on screen.
					if (isEmpty(list)) {
						if (msg.what == EXE_REFRESH) {
							listView.onRefreshDefaultComplete();
						} else {
							if (!hasCache) {
								loadingDone(true, formatStr(R.string.notResultTip, "资讯"));
							}
						}
					} else {
						loadingDone(true, null);
						if (msg.what == EXE_REFRESH) {
							listView.onRefreshDefaultComplete();
						}
						// The new list replaces the old one. The cache is rewritten with hasNext
						// false, since the whole history arrives in one call.
						adapter.clearItems();
						adapter.addItems(list);
						listView.onRefreshComplete();
						// 保存缓存
						SerialData sdata = new SerialData();
						sdata.dataList = (ArrayList) list;
						sdata.hasNext = false;
						FeaturesUtils.saveSerializable(cacheFileName, sdata);
					}

				} else {
					// A failed refresh keeps the current rows. A failed first load shows a message
					// only when no cache is shown: code 0 as no data, any other code as an error.
					if (msg.what == EXE_REFRESH) {
						listView.onRefreshDefaultComplete();
					} else {
						if (!hasCache) {
							if (code == 0) {
								loadingDone(false, "暂时没有资讯信息!");
							} else {
								loadingDone(false, "数据加载有错误!请点击");
							}
						}
					}
				}
				break;
			}
		}
	};

}
