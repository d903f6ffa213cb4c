/*
 * Shows one list of records, either exhibitions, events, exhibitors or news depending on dataType,
 * in one of three modes chosen by parentType: favorites fetched with queryFavor, browse history
 * read from HistoryDao, or applications fetched with queryApply. onCreate reads the intent extras
 * and shows any serialized list for the favorite and apply modes, then starts a load. asyTask does
 * the fetch off the UI thread and posts a Message whose what is the action, and the handler fills
 * RecordAdapter, updates tab and stored counts, and rewrites the cache. Item clicks open a detail
 * screen by bean class; a news item first fetches its detail with action VIEWMESSAGEINFO.
 */
package com.dalroro.hzapp.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.dalroro.android.common.utils.FeaturesUtils;
import com.dalroro.android.common.utils.LogCat;
import com.dalroro.android.common.utils.PageResult;
import com.dalroro.android.common.utils.Result;
import com.dalroro.android.common.utils.SerialData;
import com.dalroro.android.common.utils.ToastUtils;
import com.dalroro.android.common.view.PullToRefreshListView;
import com.dalroro.hzapp.R;
import com.dalroro.hzapp.bean.EventBean;
import com.dalroro.hzapp.bean.ExhibitionBean;
import com.dalroro.hzapp.bean.ExhibitorsInforBean;
import com.dalroro.hzapp.bean.HistoryBean;
import com.dalroro.hzapp.bean.MessageBean;
import com.dalroro.hzapp.dao.impl.HistoryDao;
import com.dalroro.hzapp.net.HttpClient;
import com.dalroro.hzapp.utils.IntentHelper;
import com.dalroro.hzapp.utils.LocalFinalValues;
import com.dalroro.hzapp.utils.SessionData;
import com.dalroro.hzapp.view.adapter.RecordAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 相关记录
 * 
 * <br>
 * {@link #dataType} 1: 展览 2: 活动 3: 展商 4:资讯
 */
public class RecordListView extends BaseActivity {
	static final String TAG = "RecordListView";
	private int dataType; // 1:展览 2:活动 3:展商 4:资讯
	private int parentType; // 父类型，1:收藏 2:浏览 3:报名

	// dataType值
	private static final int TYPE_TAB_EXHIBITION = 1;
	/**
	 * Each TYPE_TAB value is also the type code sent to queryFavor and queryApply, and the value
	 * minus one is the tab index given to RecordTabAct.setTabNum, so events (2) update tab 1.
	 */
	private static final int TYPE_TAB_EVENT = 2;
	private static final int TYPE_TAB_EXHIBITOR = 3;
	private static final int TYPE_TAB_MESSAGE = 4;

	/**
	 * Matched against the "type" extra. Favorites and applications come from the server through
	 * HttpClient, while browse history comes from the local HistoryDao.
	 */
	private static final int TYPE_ATTENT = 1;
	private static final int TYPE_BROWSE = 2;
	private static final int TYPE_APPLY = 3; // 报名相关

	/**
	 * Kept apart from the list-load action EXE_INITIALIZATION so doInBackground and the handler can
	 * tell a detail fetch from a list load.
	 */
	private static final int VIEWMESSAGEINFO = 10002;

	/**
	 * Never changed in this class, so every favorite query asks for page 1 with PAGE_MAX_NUM rows.
	 */
	private int currPage = 1;
	/**
	 * The activity itself, kept so the handler and click-listener fields can use it as a Context.
	 */
	private Context ctx;
	private SharedPreferences sp;
	private HttpClient http;

	/**
	 * Built with null items in onCreate and filled only through clearItems followed by addItems,
	 * so each load replaces the rows instead of appending.
	 */
	private RecordAdapter adapter;
	private PullToRefreshListView listView;
	private HistoryDao hdao;

	/**
	 * Set in onCreate to OBJECTDATAPATH + "/Record_" + parentType + "_" + dataType + "_" + uid.
	 * For example, parentType 1, dataType 3 and uid "42" give ".../Record_1_3_42", so each user,
	 * mode and tab reads and writes its own file. It stays empty when the extras are missing.
	 */
	private String cacheFileName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_include_title);
		ctx = this;
		sp = getSPF(ctx);
		http = new HttpClient(ctx);
		hdao = new HistoryDao(ctx);
		// The loading state is entered before the extras are checked, so both the error path and
		// the normal path end it through loadingDone.
		inLoading();

		Bundle bundle = this.getIntent().getExtras();
		// Without extras the method returns before the list, adapter and cache are set up, so no
		// load or refresh is ever started.
		if (bundle == null) {
			LogCat.e("参数错误!");
			loadingDone(false, String.format(DATA_EMPTY_RESULT, "数据"));
			return;
		}
		// Both extras default to 1, which means favorite exhibitions.
		dataType = bundle.getInt("dataType", 1);
		parentType = bundle.getInt("type", 1);
		LogCat.i(TAG, "dataType=" + dataType);

		listView = (PullToRefreshListView) findViewById(R.id.pullListView);
		listView.setOnItemClickListener(onItemClick);
		adapter = new RecordAdapter(this, null);
		listView.setAdapter(adapter);

		// The pull indicator is closed at once, and the reload result then arrives later through
		// the handler.
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				listView.onRefreshDefaultComplete();
				asyTask().execute(EXE_INITIALIZATION);
			}
		});

		// A missing uid reads as "", which still yields a valid file name, shared by every session
		// without a uid.
		String uid = sp.getString("uid", "");
		cacheFileName = LocalFinalValues.OBJECTDATAPATH + "/Record_"
				+ parentType + "_" + dataType + "_" + uid;
		SerialData seria = (SerialData) FeaturesUtils.readSerializable(
				cacheFileName, false);
		// 缓存处理
		if (seria != null && !isEmpty(seria.dataList)) {
			// Only the favorite mode sets hasCache and updates the tab counts. The apply branch
			// shows cached rows but leaves hasCache false, so its load below still runs as a full
			// initial load.
			if (parentType == TYPE_ATTENT) {
				hasCache = true;
				if (dataType == TYPE_TAB_EXHIBITION) {
					@SuppressWarnings("unchecked")
					List<ExhibitionBean> listExhib = (List<ExhibitionBean>) (List) seria.dataList;
					RecordTabAct.setTabNum(listExhib.size(),
							TYPE_TAB_EXHIBITION - 1);
					// Stores the cached row count under "favor_zhanlan_" plus the uid through
					// updateRecord, before the fresh server total replaces it.
					updateRecord("favor_zhanlan", listExhib.size());
					adapter.clearItems();
					adapter.addItems(listExhib);
				} else if (dataType == TYPE_TAB_EVENT) {
					@SuppressWarnings("unchecked")
					List<EventBean> listEvent = (List<EventBean>) (List) seria.dataList;
					RecordTabAct.setTabNum(listEvent.size(), TYPE_TAB_EVENT - 1);
					adapter.clearItems();
					adapter.addItems(listEvent);
					updateRecord("favor_huodong", listEvent.size());
				} else if (dataType == TYPE_TAB_EXHIBITOR) {
					@SuppressWarnings("unchecked")
					List<ExhibitorsInforBean> listExhtor = (List<ExhibitorsInforBean>) (List) seria.dataList;
					RecordTabAct.setTabNum(listExhtor.size(),
							TYPE_TAB_EXHIBITOR - 1);
					adapter.clearItems();
					adapter.addItems(listExhtor);
					updateRecord("favor_zhanshang", listExhtor.size());
				} else if (dataType == TYPE_TAB_MESSAGE) {
					@SuppressWarnings("unchecked")
					List<MessageBean> listMsg = (List<MessageBean>) (List) seria.dataList;
					RecordTabAct.setTabNum(listMsg.size(),
							TYPE_TAB_MESSAGE - 1);
					adapter.clearItems();
					adapter.addItems(listMsg);
					updateRecord("favor_zixun", listMsg.size());
				}
			} else if (parentType == TYPE_APPLY) { // 报名
				if (dataType == TYPE_TAB_EXHIBITION) {
					@SuppressWarnings("unchecked")
					List<ExhibitionBean> listExhib = (List<ExhibitionBean>) (List) seria.dataList;
					adapter.clearItems();
					adapter.addItems(listExhib);
					LogCat.i(" cache报名的 展会 :" + listExhib.size());
					updateRecord("apply_zhanhui", listExhib.size());
				} else if (dataType == TYPE_TAB_EVENT) {
					@SuppressWarnings("unchecked")
					List<EventBean> listEvent = (List<EventBean>) (List) seria.dataList;
					adapter.clearItems();
					adapter.addItems(listEvent);
					LogCat.i(" cache报名的 活动 :" + listEvent.size());
					updateRecord("apply_huodong", listEvent.size());
				}
			}
			// Runs whenever the cached list is non-empty, whichever mode branch above matched.
			loadingDone(true, "");
		}

		// With cached rows on screen, a pull refresh runs over them; otherwise action
		// EXE_INITIALIZATION loads behind the full-screen loading state.
		if (hasCache) {
			listView.clickRefresh(); // 默认点击刷新
		} else {
			asyTask().execute(EXE_INITIALIZATION);
		}
	}

	/**
	 * Only the apply mode shows its own header with a back button and a title, and it calls
	 * exeLogin on every resume. The other modes hide the header.
	 */
	@Override
	protected void onResume() {
		if (parentType == TYPE_APPLY) { // 报名的
			showHeader();
			showBackBtn();
			if (dataType == TYPE_TAB_EXHIBITION) {
				setTitleTxt(R.string.applyzhanHuiTitle);
			} else if (dataType == TYPE_TAB_EVENT) {
				setTitleTxt(R.string.applyEventTitle);
			}
			exeLogin();
		} else {
			hideHeader();
		}
		super.onResume();
	}

	/**
	 * Goes back to the loading state and repeats the list load for the current mode.
	 */
	@Override
	public void onRetryClick(View view) {
		inLoading();
		asyTask().execute(EXE_INITIALIZATION);
	}

	/**
	 * Returns a new task on each call because an AsyncTask instance can execute only once.
	 * params[0] must be an Integer action, and for VIEWMESSAGEINFO params[1] is the news ID
	 * string.
	 */
	@Override
	public AsyncTask<Object, Integer, Object> asyTask() {
		AsyncTask<Object, Integer, Object> asyncTash = new AsyncTask<Object, Integer, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				Message msg = Message.obtain();
				// A call with no arguments sends message EXE_ERROR and nothing else.
				if (isEmpty(params)) {
					msg.what = EXE_ERROR;
					handler.sendMessage(msg);
				} else {
					int action = (Integer) params[0];
					msg.what = action;
					// If dataType matches none of the four tabs, msg.obj stays null. The handler
					// branches on the same dataType values, so none of its branches reads it.
					if (action == EXE_INITIALIZATION && parentType == TYPE_ATTENT) {
						if (dataType == TYPE_TAB_EXHIBITION) {
							msg.obj = http.queryFavor(ExhibitionBean.class,
									TYPE_TAB_EXHIBITION, currPage, PAGE_MAX_NUM);
						} else if (dataType == TYPE_TAB_EVENT) {
							msg.obj = http.queryFavor(EventBean.class,
									TYPE_TAB_EVENT, currPage, PAGE_MAX_NUM);
						} else if (dataType == TYPE_TAB_EXHIBITOR) {
							msg.obj = http.queryFavor(ExhibitorsInforBean.class,
									TYPE_TAB_EXHIBITOR, currPage, PAGE_MAX_NUM);
						} else if (dataType == TYPE_TAB_MESSAGE) {
							msg.obj = http.queryFavor(MessageBean.class,
									TYPE_TAB_MESSAGE, currPage, PAGE_MAX_NUM);
						}
						handler.sendMessage(msg);
						return null;
					} else if (action == EXE_INITIALIZATION && parentType == TYPE_BROWSE) {
						// The uid here comes from SessionData rather than the "uid" preference
						// used for the cache file name.
						String uid = SessionData.getInstance(ctx).getUid();
						msg.obj = hdao.queryAll(uid, dataType);
						handler.sendMessage(msg);
						return null;
					} else if (action == EXE_INITIALIZATION && parentType == TYPE_APPLY) {
						if (dataType == TYPE_TAB_EXHIBITION) {
							msg.obj = http.queryApply(ExhibitionBean.class,
									TYPE_TAB_EXHIBITION);
						} else if (dataType == TYPE_TAB_EVENT) {
							msg.obj = http.queryApply(EventBean.class,
									TYPE_TAB_EVENT);
						}
						handler.sendMessage(msg);
						return null;
					}

					// Reached only when the action is not EXE_INITIALIZATION, since every such
					// branch above returns.
					if (action == VIEWMESSAGEINFO) { // 获取资讯详情
						// A local client that shadows the field for this request.
						HttpClient http = new HttpClient(ctx);
						String id = (String) params[1];
						Result<MessageBean> result = http.viewMessageInfo(id);

						// arg1 carries the result code, and the handler treats 1 as success.
						msg.arg1 = result.getCode();
						msg.obj = result.getRecord();
						handler.sendMessage(msg);
						return null;
					}
				}
				return null;
			}
		};
		return asyncTash;
	}

	/**
	 * Created with no Looper argument while the activity is being built, so handleMessage runs on
	 * the UI thread; every adapter and view change after a load happens here.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			int what = msg.what;
			// Dispatches on the same action and parentType pair that doInBackground used to choose
			// its query, so the cast of msg.obj matches what was fetched.
			if (what == EXE_INITIALIZATION && parentType == TYPE_ATTENT) { // TYPE_ATTENT
				if (dataType == TYPE_TAB_EXHIBITION) {
					PageResult<ExhibitionBean> res = (PageResult<ExhibitionBean>) msg.obj;
					int code = res.getCode();
					// Code 1 with rows is success. Code 0 and code 1 with an empty list both give
					// "no new data", and any other code gives a failure message through
					// loadFinish.
					if (code == 1) {
						List<ExhibitionBean> exhibitionList = res.getRecords();
						if (isEmpty(exhibitionList)) {
							loadFinish("没有最新数据");
						} else {
							// The tab shows the server's total record count, not the page size, so
							// a total of 37 reads 37 even when the page holds fewer rows.
							RecordTabAct.setTabNum((int) res.getTotalrecord(),
									TYPE_TAB_EXHIBITION - 1);
							adapter.clearItems();
							adapter.addItems(exhibitionList);
							loadingDone(true, "");
							listView.onRefreshDefaultComplete();

							// The cache is rewritten only after a non-empty success, so a failed
							// or empty fetch leaves the last saved list for the next start. The
							// cast requires getRecords to return an ArrayList.
							SerialData data = new SerialData();
							data.dataList = (ArrayList) exhibitionList;
							FeaturesUtils.saveSerializable(cacheFileName, data);
							String key = "favor_zhanlan";
							updateRecord(key, (int) res.getTotalrecord());
						}
					} else if (code == 0) {
						loadFinish("没有最新数据");
					} else {
						loadFinish("数据加载失败!");
					}
				} else if (dataType == TYPE_TAB_EVENT) {
					PageResult<EventBean> res = (PageResult<EventBean>) msg.obj;
					int code = res.getCode();
					if (code == 1) {
						List<EventBean> eventList = res.getRecords();
						if (isEmpty(eventList)) {
							loadFinish("没有最新数据");
						} else {
							RecordTabAct.setTabNum((int) res.getTotalrecord(),
									TYPE_TAB_EVENT - 1);
							adapter.clearItems();
							adapter.addItems(eventList);
							loadingDone(true, "");
							listView.onRefreshDefaultComplete();

							SerialData data = new SerialData();
							data.dataList = (ArrayList) eventList;
							FeaturesUtils.saveSerializable(cacheFileName, data);
							updateRecord("favor_huodong",
									(int) res.getTotalrecord());
						}
					} else if (code == 0) {
						loadFinish("没有最新数据");
					} else {
						loadFinish("数据加载失败!");
					}
				} else if (dataType == TYPE_TAB_EXHIBITOR) {
					PageResult<ExhibitorsInforBean> res = (PageResult<ExhibitorsInforBean>) msg.obj;
					int code = res.getCode();
					if (code == 1) {
						List<ExhibitorsInforBean> exhibitorList = res
								.getRecords();
						if (isEmpty(exhibitorList)) {
							loadFinish("没有最新数据");
						} else {
							RecordTabAct.setTabNum((int) res.getTotalrecord(),
									TYPE_TAB_EXHIBITOR - 1);
							adapter.clearItems();
							adapter.addItems(exhibitorList);
							loadingDone(true, "");
							listView.onRefreshDefaultComplete();

							SerialData data = new SerialData();
							data.dataList = (ArrayList) exhibitorList;
							FeaturesUtils.saveSerializable(cacheFileName, data);
							updateRecord("favor_zhanshang",
									(int) res.getTotalrecord());
						}
					} else if (code == 0) {
						loadFinish("没有最新数据");
					} else {
						loadFinish("数据加载失败!");
					}
				} else if (dataType == TYPE_TAB_MESSAGE) {
					PageResult<MessageBean> res = (PageResult<MessageBean>) msg.obj;
					int code = res.getCode();
					if (code == 1) {
						List<MessageBean> messageList = res.getRecords();
						if (isEmpty(messageList)) {
							loadFinish("没有最新数据");
						} else {
							RecordTabAct.setTabNum((int) res.getTotalrecord(),
									TYPE_TAB_MESSAGE - 1);
							adapter.clearItems();
							adapter.addItems(messageList);
							listView.onRefreshDefaultComplete();
							loadingDone(true, "");

							SerialData data = new SerialData();
							data.dataList = (ArrayList) messageList;
							FeaturesUtils.saveSerializable(cacheFileName, data);
							updateRecord("favor_zixun",
									(int) res.getTotalrecord());
						}
					} else if (code == 0) {
						loadFinish("没有最新数据");
					} else {
						loadFinish("数据加载失败!");
					}
				}
			} else if (what == EXE_INITIALIZATION && parentType == TYPE_BROWSE) { // TYPE_BROWSE
				// Browse history sets the tab count from the list size, with tab index dataType
				// minus one. It writes no cache file and no stored count.
				List<HistoryBean> list = (List<HistoryBean>) msg.obj;
				if (isEmpty(list)) {
					loadFinish("没有最新数据");
				} else {
					int num = list.size();
					RecordTabAct.setTabNum(num, dataType - 1);
					adapter.clearItems();
					adapter.addItems(list);
					loadingDone(true, "");
					listView.onRefreshDefaultComplete();
				}
			} else if (what == EXE_INITIALIZATION && parentType == TYPE_APPLY) { // 报名相关
				// The apply results update the cache and the stored counts but not the tab
				// numbers, matching the cached path in onCreate.
				if (dataType == TYPE_TAB_EXHIBITION) {
					PageResult<ExhibitionBean> res = (PageResult<ExhibitionBean>) msg.obj;
					int code = res.getCode();
					if (code == 1) {
						List<ExhibitionBean> exhibitionList = res.getRecords();
						if (isEmpty(exhibitionList)) {
							loadFinish("没有最新数据");
						} else {
							adapter.clearItems();
							adapter.addItems(exhibitionList);
							loadingDone(true, "");
							listView.onRefreshDefaultComplete();

							SerialData data = new SerialData();
							data.dataList = (ArrayList) exhibitionList;
							FeaturesUtils.saveSerializable(cacheFileName, data);
							LogCat.i("service 报名的 展会 :"
									+ (int) res.getTotalrecord() + " size="
									+ exhibitionList.size());
							updateRecord("apply_zhanhui",
									(int) res.getTotalrecord());
						}
					} else if (code == 0) {
						loadFinish("没有最新数据");
					} else {
						loadFinish("数据加载失败!");
					}
				} else if (dataType == TYPE_TAB_EVENT) {
					PageResult<EventBean> res = (PageResult<EventBean>) msg.obj;
					int code = res.getCode();
					if (code == 1) {
						List<EventBean> eventList = res.getRecords();
						if (isEmpty(eventList)) {
							loadFinish("没有最新数据");
						} else {
							adapter.clearItems();
							adapter.addItems(eventList);
							loadingDone(true, "");
							listView.onRefreshDefaultComplete();

							SerialData data = new SerialData();
							data.dataList = (ArrayList) eventList;
							FeaturesUtils.saveSerializable(cacheFileName, data);
							LogCat.i(" service 报名的活动 :" + (int) res.getTotalrecord());
							updateRecord("apply_huodong",
									(int) res.getTotalrecord());
						}
					} else if (code == 0) {
						loadFinish("没有最新数据");
					} else {
						loadFinish("数据加载失败!");
					}
				}
			} else if (what == VIEWMESSAGEINFO) { // 获取资讯详情
				// Closes the progress dialog opened by the item click before any outcome is shown.
				closeDialog();
				if (msg.arg1 == 1) {
					MessageBean mbean = (MessageBean) msg.obj;
					// The type is lower-cased before comparing, so "Images" and "images" both
					// match. Types other than images and article do nothing after the dialog
					// closes.
					String type = mbean.Type.toLowerCase();
					LogCat.i(TAG, "资讯内容:" + type);
					if (type.equals("images")) { // 图片新闻
						if (isEmpty(mbean.images)) {
							ToastUtils.showMessage(ctx, "暂时没有资讯详情!");
						} else {
							IntentHelper.showGalleryPhoto(ctx, mbean.ID, 5,
									"资讯图片", mbean);
						}
					} else if (type.equals("article")) { // 文字型
						IntentHelper.showMessageInfor(ctx, mbean);
					}
				} else {
					ToastUtils.showMessage(ctx, "该资讯信息没有详细的内容!");
				}
			}
		}
	};

	/**
	 * Routes by the runtime class of the item returned by the parent's adapter. Favorite and apply
	 * rows are beans, while browse rows are HistoryBean objects that carry their own type code.
	 */
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int poision,
				long id) {
			LogCat.i("onItemClick");
			Adapter adapter = parent.getAdapter();
			Object obj = adapter.getItem(poision);
			if (obj != null) {
				if (obj instanceof ExhibitionBean) {
					LogCat.i("展览详情");
					ExhibitionBean ebean = (ExhibitionBean) obj;
					IntentHelper.showExhInfor(ctx, ebean.ID);
				} else if (obj instanceof ExhibitorsInforBean) {
					LogCat.i("展商详情");
					ExhibitorsInforBean eb = (ExhibitorsInforBean) obj;
					IntentHelper.showEnterInfor(ctx, eb.getName(), eb.ID,
							eb.ID);
				} else if (obj instanceof EventBean) {
					LogCat.i("活动详情");
					EventBean eb = (EventBean) obj;
					IntentHelper.showEventInfor(ctx, "", eb.ID, "");
				} else if (obj instanceof MessageBean) {
					LogCat.i("资讯详情");
					MessageBean bean = (MessageBean) obj;
					// The dialog text is set before showDialog(1) is called. The handler's
					// VIEWMESSAGEINFO branch closes the dialog and opens the matching detail
					// screen.
					mDialogMsg = "请稍等..";
					showDialog(1);
					asyTask().execute(VIEWMESSAGEINFO, bean.ID);
				} else if (obj instanceof HistoryBean) {
					HistoryBean history = (HistoryBean) obj;
					int type = history.type;
					// 1:展览 2:活动 3:展商 4:资讯
					if (type == 1) {
						IntentHelper.showExhInfor(ctx, history.srcId);
					} else if (type == 2) {
						IntentHelper.showEventInfor(ctx, "", history.srcId, "");
					} else if (type == 3) {
						IntentHelper.showEnterInfor(ctx, history.name,
								history.srcId, history.exhId);
					} else if (type == 4) {
						mDialogMsg = "请稍等..";
						showDialog(1);
						asyTask().execute(VIEWMESSAGEINFO, history.srcId);
					}
				}
			}
		}
	};

	// 提示并结束
	private void loadFinish(String tip) {
		// When cached rows are showing, they stay on screen with a toast and the refresh ends.
		// Without a cache, the tip replaces the list through loadingDone(false, tip).
		if (hasCache) {
			ToastUtils.showToastNoReuslt(ctx, tip);
			listView.onRefreshDefaultComplete();
		} else {
			loadingDone(false, tip);
		}
	}

	// 更新现有的数目记录
	void updateRecord(String key, int num) {
		// Re-reads the preferences on each call and builds the key as key + "_" + uid. For
		// example, "apply_huodong" with uid "42" becomes "apply_huodong_42", so the counts are
		// kept per user. commit writes synchronously on the calling thread.
		SharedPreferences sp = getSPF(ctx);
		String uid = sp.getString("uid", "");
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt(key + "_" + uid, num);
		edit.commit();
	}

}
