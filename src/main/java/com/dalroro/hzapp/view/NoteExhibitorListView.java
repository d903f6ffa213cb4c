/*
 * Shows the list of exhibitors the logged-in user has written notes on, read through NotepadDao
 * for the session uid and the dataType passed in the launch extras. onCreate sets up a
 * pull-to-refresh list and starts a background task. The task sends its query result to the
 * handler as an EXE_INITIALIZATION message. On the main thread the handler either fills the
 * adapter or shows an empty-state tip through loadFinish. Pull-to-refresh and the retry button run
 * the same task again, and tapping an exhibitor row opens its detail screen through IntentHelper.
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

import com.dalroro.android.common.utils.LogCat;
import com.dalroro.android.common.utils.ToastUtils;
import com.dalroro.android.common.view.PullToRefreshListView;
import com.dalroro.hzapp.R;
import com.dalroro.hzapp.bean.ExhibitorsInforBean;
import com.dalroro.hzapp.dao.impl.NotepadDao;
import com.dalroro.hzapp.utils.IntentHelper;
import com.dalroro.hzapp.utils.SessionData;
import com.dalroro.hzapp.view.adapter.RecordAdapter;

import java.util.List;

public class NoteExhibitorListView extends BaseActivity{
	
	static final String TAG = "NoteExhibitorListView";
	private Context ctx;
    private PullToRefreshListView listView;
    private RecordAdapter adapter;
	private NotepadDao dao;
    /**
     * Read from the "dataType" extra and passed unchanged to queryNoteExhibitors as the query
     * filter.
     */
    private int dataType;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.listview_include_title);
		
		ctx = this;
		dao = new NotepadDao(ctx);
		
		showHeader(getString(R.string.noteExhibitorTitle));
		showBackBtn();
		
		inLoading();
        
        Bundle bundle = getIntent().getExtras();
        // Without extras the screen ends in the failed state and returns before listView and
        // adapter are set up, so no query is started.
        if (bundle==null) {
			LogCat.e("参数错误!");
			loadingDone(false, String.format(DATA_EMPTY_RESULT, "数据"));
			return; 
		}
        
        // If the key is absent, dataType becomes 3.
        dataType=bundle.getInt("dataType",3);
        LogCat.i(TAG, "dataType="+dataType);
        
        listView = (PullToRefreshListView)this.findViewById(R.id.pullListView);
		listView.setOnItemClickListener(onItemClick);
		
		// The adapter starts without items; the handler fills it once the first query returns.
		adapter = new RecordAdapter(this,null);
		listView.setAdapter(adapter);
		
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The pull header is closed at once, and the list is reloaded with EXE_INITIALIZATION.
				listView.onRefreshDefaultComplete();
				//this is for list to know data refresh is complete.
				asyTask().execute(EXE_INITIALIZATION);
			}
		});
		
		asyTask().execute(EXE_INITIALIZATION);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onRetryClick(View v) {
		inLoading();
		asyTask().execute(EXE_INITIALIZATION);
	}
	
	@Override
	public AsyncTask<Object, Integer, Object> asyTask() {
		AsyncTask<Object, Integer, Object> asyncTash = new AsyncTask<Object, Integer, Object>(){

			@Override
			protected Object doInBackground(Object... params) {
				Message msg = Message.obtain();
				
				if(isEmpty(params)){
					// A call with no arguments is reported as message EXE_ERROR.
					msg.what = EXE_ERROR;
					handler.sendMessage(msg);
				}else{
					// The first argument must be an Integer action; for any action other than
					// EXE_INITIALIZATION nothing is sent to the handler.
					int action = (Integer)params[0];
					msg.what = action;
										 					
					if(action == EXE_INITIALIZATION){					
						String uid = SessionData.getInstance(ctx).getUid();					
						// The query runs on the background thread and its list travels to the UI
						// thread in msg.obj.
						msg.obj = dao.queryNoteExhibitors(uid, dataType);
						handler.sendMessage(msg);
					}
				}
				return null;
			}
			
		};
		
		return asyncTash;
	}
    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener(){
    	@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
    		LogCat.i("onItemClick");
			// The row is looked up through the list's own adapter. Null rows and rows of any other
			// type are ignored.
			Object obj = parent.getAdapter().getItem(position);
                    	                      
            if(obj!=null && obj instanceof ExhibitorsInforBean){
            	LogCat.i("展商详情");
            	ExhibitorsInforBean eb= (ExhibitorsInforBean)obj;
            	IntentHelper.showEnterInfor(ctx, eb.getName(), eb.ID, eb.ID);
            }	
		}    	
    };
    /**
     * The handler is created during construction on the main thread, so handleMessage runs on the
     * UI thread. It acts only on EXE_INITIALIZATION, and EXE_ERROR messages are dropped.
     */
    Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what==EXE_INITIALIZATION){
				@SuppressWarnings("unchecked")
				List<ExhibitorsInforBean> list = (List<ExhibitorsInforBean>)msg.obj;
				// A null or empty result returns early, so the refresh-complete call below is
				// skipped here; loadFinish makes that call itself when cached data is shown.
				if(isEmpty(list)){
					loadFinish("你尚未备注任何企业!");
					return;
				}else{
					adapter.clearItems();
					adapter.addItems(list);
					loadingDone(true, "");
				}
				listView.onRefreshDefaultComplete();
			}
		}
	};
	
	/**
	 * When hasCache is true, the current rows stay on screen and the tip appears only as a toast;
	 * otherwise the whole screen switches to the failed state showing the tip.
	 */
	private void loadFinish(String tip){
		if(hasCache == true){
			ToastUtils.showToastNoReuslt(ctx, tip);
			listView.onRefreshDefaultComplete();								
		}else{
			loadingDone(false, tip);
		}
	}
	
	/**
	 * Stores count under the key type + "_" + uid. For example, type "favor_zhanlan" with uid "42"
	 * gives "favor_zhanlan_42", the key form that ProfileAct reads back for its counters.
	 */
	void updateRecord(String type,int count){
		SharedPreferences sp = getSPF(ctx);
		String uid = sp.getString("uid", "");
		
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt(type+"_"+uid, count);
		// commit() writes synchronously and returns a success flag, which is not checked here.
		edit.commit();

	}
	
}
