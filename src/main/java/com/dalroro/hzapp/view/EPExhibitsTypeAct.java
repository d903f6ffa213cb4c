/*
 * Shows a three-column grid of exhibit or hall categories for one exhibition, and opens the
 * exhibitor list for a tapped category. initUI reads the dataType and id extras and fills the grid
 * from a serialized cache file if that file holds items. It then starts the background task, which
 * queries HttpClient, drops zero-count categories and posts the result to handler. handler
 * replaces the items and rewrites the cache on success, and reports an empty or failed load only
 * when no cache was shown.
 */
package com.dalroro.hzapp.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.dalroro.android.common.utils.FeaturesUtils;
import com.dalroro.android.common.utils.LogCat;
import com.dalroro.android.common.utils.Result;
import com.dalroro.android.common.utils.SerialData;
import com.dalroro.hzapp.R;
import com.dalroro.hzapp.bean.CellBean;
import com.dalroro.hzapp.net.HttpClient;
import com.dalroro.hzapp.utils.IntentHelper;
import com.dalroro.hzapp.utils.LocalFinalValues;

import java.util.ArrayList;
import java.util.List;

public class EPExhibitsTypeAct extends BaseActivity {
	private Context context;
	private ExhibitorTypeAdapter gridAdapter;
	private GridView gridView;
	private String title = "";
	private int dataType;
	private String exhid;
	private HttpClient httpClient;
	private String cacheFileName;
	/**
	 * Casts the tapped item to CellBean and passes dataType + 1 to the next screen (1 becomes 2, 2
	 * becomes 3), with a title made of this screen's title, a hyphen and the category name.
	 */
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			Object obj = adapterView.getAdapter().getItem(position);
			if (obj == null) {
				LogCat.e("onItemClick 数据为空!");
				return;
			}
			CellBean typeBean = (CellBean) obj;
			String tmp = title + "-" + typeBean.name;
			LogCat.i(title);
			IntentHelper.showEPExhibitor(context, exhid, typeBean.name, tmp,
					dataType + 1, true);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enterprise_type_listview);
		context = this;
		initUI();
	}

	/**
	 * Must run after setContentView, since it looks up the grid and arrow views; without a bundle
	 * it reports a load error and never starts the request.
	 */
	void initUI() {
		inLoading();
		hideHeader();
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			loadingDone(false, DATA_LOAD_ERROR);
			return;
		} else {
			dataType = bundle.getInt("dataType");
			exhid = bundle.getString("id");
		}
		ImageView arrowImg = (ImageView) findViewById(R.id.arrowLayout);
		if (dataType == 1) {
			title = "按展品查找";
			arrowImg.setScaleType(ImageView.ScaleType.CENTER);
		} else if (dataType == 2) {
			title = "按展馆查找";
			arrowImg.setScaleType(ImageView.ScaleType.FIT_END);
		}
		gridView = (GridView) findViewById(R.id.gridView);
		gridView.setOnItemClickListener(onItemClick);
		gridView.setSelector(R.color.transparent);
		gridView.setBackgroundResource(R.color.transparent);
		gridView.setNumColumns(3);
		gridView.setVerticalSpacing(10);
		gridView.setHorizontalSpacing(10);
		gridAdapter = new ExhibitorTypeAdapter(null, context, dataType);
		gridView.setAdapter(gridAdapter);
		httpClient = new HttpClient(context);
		// There is one cache file per exhibition and type: id 12 with type 1 gives OBJECTDATAPATH
		// + "/czhqytype_12_1".
		cacheFileName = LocalFinalValues.OBJECTDATAPATH + "/czhqytype_" + exhid
				+ "_" + dataType;
		SerialData cacheData = (SerialData) FeaturesUtils.readSerializable(
				cacheFileName, false);
		if (cacheData != null) {
			if (cacheData.dataList != null && cacheData.dataList.size() > 0) {
				ArrayList<CellBean> list = (ArrayList<CellBean>) (ArrayList) cacheData.dataList;
				if (!isEmpty(list)) {
					loadingDone(true, "");
					hasCache = true;
					gridAdapter.clearItems();
					gridAdapter.addItems(list);
				}
			}
		}
		asyTask().execute(EXE_INITIALIZATION);
	}

	@Override
	public void onRetryClick(View view) {
		inLoading();
		// A fresh task is built each time because an AsyncTask instance can execute only once.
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
				} else if ((Integer) params[0] == EXE_INITIALIZATION) {
					Result<List<CellBean>> result = httpClient
							.queryExhibitorTypes(exhid, dataType);
					// handler decides by arg1 alone; a code of 1 whose filtered list is empty is
					// turned into 0, so the empty-result message is shown instead.
					msg.what = dataType;
					int code = result.getCode();
					if (code == 1) {
						ArrayList<CellBean> list = filterData(result
								.getRecord());
						msg.obj = list;
						if (list == null || list.size() < 1) {
							code = 0;
						}
					}
					msg.arg1 = code;
					handler.sendMessage(msg);
				}
				return null;
			}
		};
	}

	/**
	 * 过滤展品和展馆信息
	 */
	private ArrayList<CellBean> filterData(List<CellBean> list) {
		// Returns null for null or empty input, otherwise keeps only categories whose count is
		// above zero, so counts 0, 3, 0 yield one item and all-zero counts yield an empty list.
		if (list == null || list.size() <= 0)
			return null;
		ArrayList<CellBean> list1 = new ArrayList<CellBean>();
		for (CellBean cellBean : list) {
			if (cellBean.count > 0) {
				list1.add(cellBean);
			}
		}
		return list1;
	}

	/**
	 * Created with the no-argument constructor while the activity is built, so it runs on the main
	 * thread's Looper and may touch views for messages sent from doInBackground.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			int code = msg.arg1;
			if (code == 1) {
				@SuppressWarnings("unchecked")
				List<CellBean> list = (List<CellBean>) msg.obj;
				if (!isEmpty(list)) {
					loadingDone(true, "");
					gridAdapter.clearItems();
					gridAdapter.addItems(list);
					SerialData sdata = new SerialData();
					sdata.dataList = (ArrayList) list;
					FeaturesUtils.saveSerializable(cacheFileName, sdata);
				} else {
					if (!hasCache) {
						loadingDone(false, "数据加载失败!");
					} else {
						loadingDone(false, "数据加载失败!");
					}
				}
			} else if (code == 0) {
				// A code of 0 or any failure code replaces the loading state only when no cached
				// grid is showing, so cached items stay on screen.
				if (!hasCache) {
					String s = dataType == 1 ? "展品类型" : "展馆类型";
					loadingDone(false, String.format(DATA_EMPTY_RESULT, s));
				}

			} else {
				if (!hasCache) {
					loadingDone(false, DATA_LOAD_ERROR);
				}
			}
			super.handleMessage(msg);
		}
	};

}
