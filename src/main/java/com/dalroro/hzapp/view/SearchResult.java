/*
 * Lists search results that arrive as one serialized object in the intent, and opens a detail
 * screen when an item is tapped. A single AsyncTask factory serves two jobs. Run with no
 * arguments, it only posts EXE_INITIALIZATION, and the handler then builds the adapter on the UI
 * thread. Run with a code and an id, it fetches the message detail through HttpClient in the
 * background and posts the code and record. The handler then chooses a gallery or an article
 * screen from the record's Type.
 */
package com.dalroro.hzapp.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.dalroro.android.common.utils.LogCat;
import com.dalroro.android.common.utils.Result;
import com.dalroro.android.common.utils.ToastUtils;
import com.dalroro.android.common.view.PullToRefreshListView;
import com.dalroro.hzapp.R;
import com.dalroro.hzapp.bean.EventBean;
import com.dalroro.hzapp.bean.ExhibitionBean;
import com.dalroro.hzapp.bean.ExhibitorsInforBean;
import com.dalroro.hzapp.bean.MessageBean;
import com.dalroro.hzapp.net.HttpClient;
import com.dalroro.hzapp.utils.IntentHelper;
import com.dalroro.hzapp.view.adapter.SearchResultAdapter;

import java.io.Serializable;

/**
 * 搜索结果列表
 */
public class SearchResult extends BaseActivity {
	
	/**
	 * Message code for the detail load; EXE_INITIALIZATION marks the initial list load.
	 */
	private static final int VIEWMESSAGEINFO = 10002;
	private PullToRefreshListView listView;
	/**
	 * Comes from "serial_data" and is passed to the adapter as it is.
	 */
	private Serializable serializable;
	private Context ctx;
	private SearchResultAdapter sadapter;
	private int dataType;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_include_title);
		ctx = this;
		showHeader();
		showBackBtn();
		initUI();
	}

	
	void initUI() {
		inLoading();
		Bundle b = getIntent().getExtras();
		if (b == null) {
			// Without extras the screen closes, and no load is started.
			finish();
		} else {
			serializable = b.getSerializable("serial_data");
			String title = b.getString("title");
			setTitleTxt(title);
			dataType = b.getInt("dataType");
			listView = (PullToRefreshListView) findViewById(R.id.pullListView);
			listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				public void onRefresh() {
					// Pulling only ends the refresh animation; nothing is reloaded.
					listView.onRefreshDefaultComplete();
				}
			});
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Object obj = parent.getAdapter().getItem(position);
					if( obj!= null){
						// Exhibitions pass their id first with kind 1; events and exhibitors pass
						// it second with kinds 3 and 2.
						if( obj instanceof ExhibitionBean){
							//展览
							ExhibitionBean eb  = (ExhibitionBean)obj;
							IntentHelper.showExhInforMain(ctx, eb.ID ,"",1);
						}else if( obj instanceof EventBean ){
							//活动
							EventBean eb  = (EventBean)obj;
							IntentHelper.showExhInforMain(ctx, "",eb.ID ,3);
						}else if( obj instanceof ExhibitorsInforBean ){
							//企业
							ExhibitorsInforBean eb  = (ExhibitorsInforBean)obj;
							IntentHelper.showExhInforMain(ctx, "",eb.ID ,2);
						}else if( obj instanceof MessageBean ){
							//资讯
							MessageBean mb  = (MessageBean)obj;
							mDialogMsg = "请稍等..";
							showDialog(1);
							// doInBackground reads the id from params[1]. params[0] is not read,
							// but its presence selects the fetch branch.
							asyTask().execute(VIEWMESSAGEINFO, mb.ID);
						}
					}
				}
			});
			// With no arguments the task takes the initial-load branch.
			asyTask().execute();
		}
	}

	@Override
	public void onRetryClick(View view) {
		inLoading();
		asyTask().execute();
	}

	@Override
	public AsyncTask<Object, Integer, Object> asyTask() {
		// A new task is built on each call because an AsyncTask instance can run only once.
		AsyncTask<Object, Integer, Object> asyncTash = new AsyncTask<Object, Integer, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				Message msg = Message.obtain();
				if( params == null || params.length < 1 ){
					msg.what = EXE_INITIALIZATION;
					handler.sendMessage(msg);
					return null;
				}
				msg.what = VIEWMESSAGEINFO;
				HttpClient http = new HttpClient(ctx);
				String id = (String)params[1];
				Result<MessageBean> result = http.viewMessageInfo(id);
				// The handler treats code 1 as success and anything else as having no detail.
				msg.arg1 = result.getCode();
				msg.obj  = result.getRecord();
				handler.sendMessage(msg);
				// 返回值由doInBackground()的返回值决定 传入的是onPostExecute()的参数
				return null;
			}
		};
		return asyncTash;
	}

	/**
	 * Created while the activity is constructed, so its messages run on the UI thread, where the
	 * adapter and dialogs are touched.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			if (what == EXE_INITIALIZATION) {
				sadapter = new SearchResultAdapter(ctx, serializable,
						dataType);
				listView.setAdapter(sadapter);
				loadingDone(true, null);
			} else if (what == VIEWMESSAGEINFO ) {
				// Closes the wait dialog opened by the item click, whatever the result.
				closeDialog();
				int code = msg.arg1;
				if (code == 1) {
					MessageBean mb  = (MessageBean)msg.obj;
					// Lowercasing lets "Images" or "ARTICLE" match; any other type closes the
					// dialog and does nothing more.
					String type = mb.Type.toLowerCase();
					LogCat.i("SearchResult", "资讯内容:"+type);
					//根据Type判断跳转到那个打开资讯界面
					if (type.equals("images")){ //跳转到显示图片的界面
						// With no images, a toast is shown instead of opening an empty gallery.
						if( isEmpty(mb.images)){
							ToastUtils.showMessage(ctx, "暂时没有资讯详情!");
							return;
						}
						//跳转到显示图片的界面
						IntentHelper.showGalleryPhoto(ctx, mb.ID , 5 , "资讯图片" ,mb);
					}else if (type.equals("article")){
						//文章
						IntentHelper.showMessageInfor(ctx, mb);
					}
				}else{
					ToastUtils.showMessage(ctx, "该资讯信息没有详细的内容!");
				}
			}
		}
	};
	
}
