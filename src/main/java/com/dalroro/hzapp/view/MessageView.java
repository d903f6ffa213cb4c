/*
 * Lists news items for one id in a pull-to-refresh list, a page at a time, and opens the item the
 * user picks. The first page is cached in a serialized file for each id. When that cache has items
 * they are shown at once and a refresh is started; otherwise a loading view waits for the first
 * request. All network work runs in fresh AsyncTasks from asyTask(), which post their results to
 * the handler field by action code. The page counter curPage is shared by both sides: it is set to
 * 1 for a first load or refresh and goes up by one for each More click.
 */
package com.dalroro.hzapp.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalroro.android.common.utils.FeaturesUtils;
import com.dalroro.android.common.utils.LogCat;
import com.dalroro.android.common.utils.PageResult;
import com.dalroro.android.common.utils.Result;
import com.dalroro.android.common.utils.SerialData;
import com.dalroro.android.common.utils.ToastUtils;
import com.dalroro.android.common.view.PullToRefreshListView;
import com.dalroro.android.common.view.PullToRefreshListView.OnRefreshListener;
import com.dalroro.hzapp.R;
import com.dalroro.hzapp.bean.MessageBean;
import com.dalroro.hzapp.net.HttpClient;
import com.dalroro.hzapp.utils.IntentHelper;
import com.dalroro.hzapp.utils.LocalFinalValues;
import com.dalroro.hzapp.view.adapter.MessageAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 行业资讯.
 * 
 *
 */
public class MessageView extends BaseActivity {
	/**
	 * Request and message code for opening one item. The other codes are EXE_INITIALIZATION first
	 * load, EXE_REFRESH pull refresh, EXE_MORE next page and EXE_ERROR missing parameters.
	 */
	private static final int VIEWMESSAGEINFO = 10002;
	final String TAG = "MessageView";
	private Context ctx;
	private String exhId;

	private PullToRefreshListView listView;

	private LayoutInflater mInflater;
	private MessageAdapter mAdapter;
	private View footerView;
	/**
	 * The page most recently requested, starting at 1. It is changed on the background thread and
	 * read in the handler to decide whether the More footer stays.
	 */
	private int curPage = 1;
	private String qiyeId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_include_title);
		ctx = this;
		mInflater = LayoutInflater.from(ctx);

		initGUI();
	}

	@Override
	protected void onResume() {
		exeLogin();
		super.onResume();
	}

	private void initGUI() {
		showHeader(getStr(R.string.messageTitle));

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			exhId = bundle.getString("id");
			qiyeId = bundle.getString("id2");
			if (!TextUtils.isEmpty(qiyeId)) exhId = qiyeId; // an exhibitor's or event's own news
			String title = bundle.getString("title");
			if (!TextUtils.isEmpty(title)) {
				setTitleTxt(title);
			}

			// A true isHideTitle extra shows the back button; without that extra the button stays
			// hidden.
			boolean isShowBackBtn = bundle.getBoolean("isHideTitle", false);
			if (isShowBackBtn) {
				showBackBtn();
			}
		}
		listView = (PullToRefreshListView) findViewById(R.id.pullListView);
		footerView = getFooterView();
		// The footer is added once and stays hidden until a page result shows that more pages
		// exist.
		listView.addFooterView(footerView);
		footerView.setVisibility(View.GONE);

		mAdapter = new MessageAdapter(null, ctx);
		listView.setAdapter(mAdapter);

		listView.setOnRefreshListener(new OnRefreshListener() {
			public void onRefresh() {
				LogCat.v("ListView refresh");
				asyTask().execute(EXE_REFRESH);
			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MessageBean ab = (MessageBean) parent.getAdapter().getItem(
						position);
				if (ab != null) {
					mDialogMsg = "请稍等..";
					showDialog(1);
					// Only the ID goes to the task. The full record is fetched again, and its Type
					// decides which screen opens.
					asyTask().execute(VIEWMESSAGEINFO, ab.ID);
				}
			}

		});

		// Each id gets its own cache file, so different lists are kept apart. cacheFileName must
		// be set here, before any handler result tries to save to it.
		cacheFileName = LocalFinalValues.OBJECTDATAPATH + "message_" + exhId + ".ser";
		SerialData cacheData = (SerialData) FeaturesUtils.readSerializable(cacheFileName, false);
		if (cacheData != null && !isEmpty(cacheData.dataList)) {
			ArrayList<MessageBean> msgList = (ArrayList<MessageBean>) (ArrayList) cacheData.dataList;
			hasCache = true;
			mAdapter.clearItems();
			mAdapter.addItems(msgList);
		}

		// With a cache, the cached list stays on screen and clickRefresh is asked to refresh it.
		// Without one, the loading view covers the screen until EXE_INITIALIZATION returns.
		if (hasCache) {
			listView.clickRefresh();
		} else {
			inLoading();
			asyTask().execute(EXE_INITIALIZATION);
		}
	}

	private View getFooterView() {
		View v = mInflater.inflate(R.layout.listview_footer_more, listView,
				false);
		RelativeLayout layout = (RelativeLayout) v
				.findViewById(R.id.moreLoadLayout);
		final TextView footerItemTxt = (TextView) v
				.findViewById(R.id.footerLoadTxt);
		footerItemTxt.setText("更多");
		final LinearLayout footerLoading = (LinearLayout) v
				.findViewById(R.id.footerLoadingLayout);
		layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击"更多"
				LogCat.v(TAG, "getFooterView onClick");
				if (footerLoading.getVisibility() == View.VISIBLE)
					return; // a page is already loading
				footerLoading.setVisibility(View.VISIBLE);
				footerItemTxt.setVisibility(View.GONE);
				asyTask().execute(EXE_MORE);
			}
		});
		return v;
	}

	/**
	 * Resets the footer after a page result: the More text is shown again and the spinner hidden.
	 * The whole More row is set to vg, which is View.GONE on the last page and View.VISIBLE
	 * otherwise.
	 */
	private void isFooter(int vg) {
		footerView.findViewById(R.id.footerLoadTxt).setVisibility(View.VISIBLE);
		footerView.findViewById(R.id.footerLoadingLayout).setVisibility(
				View.GONE);
		footerView.findViewById(R.id.moreLoadLayout).setVisibility(vg);
	}

	/**
	 * Restarts the first load from page 1 after the error view, dropping any paging done so far.
	 */
	public void onRetryClick(View view) {
		inLoading();
		asyTask().execute(EXE_INITIALIZATION);
	}

	@Override
	public AsyncTask<Object, Integer, Object> asyTask() {
		AsyncTask<Object, Integer, Object> asyTash = new AsyncTask<Object, Integer, Object>() {

			@Override
			protected Object doInBackground(Object... params) {
				Message msg = Message.obtain();
				// A call with no action code reports EXE_ERROR, which the handler shows as a load
				// error with a retry prompt.
				if (isEmpty(params)) {
					msg.what = EXE_ERROR;
					handler.sendMessage(msg);
					return null;
				}

				int action = (Integer) params[0];
				LogCat.e(TAG, "action=" + action);

				msg.what = action;

				if (action == EXE_INITIALIZATION
						|| action == EXE_REFRESH
						|| action == EXE_MORE) {

					// 获取新资讯信息
					LogCat.i(TAG, "获取新资讯信息.......Start");
					HttpClient http = new HttpClient(ctx);
					// More asks for the next page, while a first load or a refresh starts again at
					// page 1. Example: after two More clicks curPage is 3, and a refresh sets it
					// back to 1.
					if (action == EXE_MORE) {
						curPage++;
					} else {
						curPage = 1;
					}
					PageResult<MessageBean> result = http.queryMessages(exhId,
							curPage, PAGE_MAX_NUM);
					LogCat.i(TAG, "总页数:" + result.getTotalpage() + " 总记录数:"
							+ result.getTotalrecord());

					msg.obj = result;
					handler.sendMessage(msg);

				} else if (action == VIEWMESSAGEINFO) {
					HttpClient http = new HttpClient(ctx);
					String id = (String) params[1];
					Result<MessageBean> result = http.viewMessageInfo(id);
					// arg1 carries the result code and obj the record; the handler reads the
					// record only when the code is 1.
					msg.arg1 = result.getCode();
					msg.obj = result.getRecord();
					handler.sendMessage(msg);
				}
				return null;
			}

		};
		return asyTash;
	}

	/***************************************************
	 * Handle
	 ***************************************************/
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			int what = msg.what;
			if (what == EXE_ERROR) {// 服务器数据加载错误
				loadingDone(false, "数据加载有错误!请点击");
			} else if (what == EXE_INITIALIZATION
					|| what == EXE_REFRESH) {
				LogCat.i(TAG, "获取新资讯信息.......OK");

				PageResult<MessageBean> result = (PageResult<MessageBean>) msg.obj;
				int code = result.getCode();

				if (code == 1) {
					long totalPage = result.getTotalpage();
					// Example: with 3 pages in total, the footer shows after page 1 or 2 and hides
					// once curPage reaches 3. A total of 0 also hides it.
					if (curPage >= totalPage) {
						// 最后一页
						isFooter(View.GONE);
					} else {
						isFooter(View.VISIBLE);
					}
					List<MessageBean> list = result.getRecords();

					// An empty first page keeps any cached list. A refresh just closes the pull
					// header, and a first load shows the no-result tip only when nothing was
					// cached.
					if (isEmpty(list)) {
						if (what == EXE_REFRESH) {
							listView.onRefreshDefaultComplete();
						} else {
							if (!hasCache)
								loadingDone(
										true,
										formatStr(R.string.notResultTip, "资讯"));
						}
					} else {
						loadingDone(true, null);
						if (what == EXE_REFRESH) {
							listView.onRefreshDefaultComplete();
						}

						// A new first page replaces all items, including any that More had
						// appended.
						mAdapter.clearItems();
						mAdapter.addItems(list);
						listView.onRefreshComplete();

						// Only this first page is written to the cache file, and hasNext is stored
						// as false.
						SerialData sdata = new SerialData();
						sdata.dataList = (ArrayList) list;
						sdata.hasNext = false;
						FeaturesUtils.saveSerializable(cacheFileName, sdata);
					}

				} else {
					// A failed refresh leaves the current list as it is. A failed first load with
					// no cache shows an empty message for code 0 and a retry error for any other
					// code.
					if (what == EXE_REFRESH) {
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

			} else if (what == EXE_MORE) {
				LogCat.i(TAG, "获取新资讯信息.......OK");

				PageResult<MessageBean> result = (PageResult<MessageBean>) msg.obj;
				int code = result.getCode();
				if (code == 1) {

					long totalPage = result.getTotalpage();
					if (curPage >= totalPage) {
						// 最后一页
						isFooter(View.GONE);
					} else {
						isFooter(View.VISIBLE);
					}

					List<MessageBean> dataList = result.getRecords();
					// Pages fetched by More are appended to the list and are not written to the
					// cache.
					mAdapter.addItems(dataList);

				} else {
					// Code 0 means no more data, so the footer is hidden. Any other failure steps
					// the page back and keeps the footer visible so the user can try it again.
					if (code == 0) {
						showToast(ctx, "没有更多数据!");
						isFooter(View.GONE);
					} else {
						curPage--;
						showToast(ctx, "加载更多数据失败!");
						isFooter(View.VISIBLE);
					}
				}

			} else if (what == VIEWMESSAGEINFO) {
				closeDialog();
				if (msg.arg1 == 1) {
					MessageBean mbean = (MessageBean) msg.obj;
					// The type test ignores case. "images" opens the photo gallery when the record
					// has images, and "article" opens the article screen. Any other type does
					// nothing once the dialog has closed.
					String type = mbean.Type.toLowerCase();
					LogCat.i(TAG, "资讯内容:" + type);
					if (type.equals("images")) {// 显示图片
						if (isEmpty(mbean.images)) {
							ToastUtils.showMessage(MessageView.this, "暂时没有资讯详情!");

						} else {
							IntentHelper.showGalleryPhoto(ctx, mbean.ID, 5, "资讯图片", mbean);

						}

					} else if (type.equals("article")) {// 文章
						IntentHelper.showMessageInfor(ctx, mbean);
					}

				} else {
					ToastUtils.showMessage(MessageView.this, "该资讯信息没有详细的内容!");
				}

			}
		};
	};

	private String cacheFileName;

}
