/*
 * Shows a paged list of exhibitions picked by the launching intent's extras: a trade, city or date
 * filter for the search call, or one of the two whole-list queries chosen through typeKey. Each
 * load runs in a fresh AsyncTask that fetches a PageResult off the main thread and posts it to
 * handler with the action as msg.what. Handler fills eAdapter, sets the footer and, after
 * first-page loads, rewrites the disk cache. The background task moves currPage, each successful
 * result sets totalPage, and handler and the scroll listener compare the two to decide whether
 * another page is offered.
 */
package com.dalroro.hzapp.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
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
import com.dalroro.hzapp.bean.ExhibitionBean;
import com.dalroro.hzapp.net.HttpClient;
import com.dalroro.hzapp.utils.IntentHelper;
import com.dalroro.hzapp.utils.LocalFinalValues;
import com.dalroro.hzapp.view.adapter.ExhibitionAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists exhibitions page by page with pull-to-refresh and a tap or scroll-to-load footer. Actions:
 * EXE_INITIALIZATION is the initial load, EXE_REFRESH is refresh, EXE_MORE is load-more and
 * EXE_ERROR is the no-argument error. The first page is cached on disk.
 */
public class ExhibitorListView extends BaseActivity{
	
	private static final String TAG="ExhibitorListView";
	private Context context;
	private HttpClient httpClient;
	private ExhibitionAdapter eAdapter;
	private PullToRefreshListView listView;
	private View footerView;
	private RelativeLayout footerLayout;
	private TextView footerItemTxt;
	private LinearLayout footerLoading;
	private LayoutInflater mflater;
	SharedPreferences sp;
	private boolean isTitle;
	/**
	 * Derived from dataType by getInt. The values 5 and 6 pick the two whole-list queries in
	 * asyTask and any other value picks the paged search. It also goes to the adapter and into the
	 * cache file name.
	 */
	private int typeKey;
	private int dataType=0;
	/**
	 * Page last requested, counting from 1. The footer offers more only while currPage <
	 * totalPage: currPage 1 with totalPage 3 keeps it visible, and currPage 3 hides it.
	 */
	private int currPage=1;
	/**
	 * Stays 0 until the first successful result, so before then currPage >= totalPage holds and a
	 * scroll to the footer shows the all-loaded text.
	 */
	private long totalPage=0;
	/**
	 * Null unless initUI sets it; passed straight to searchExpos, which receives null for every
	 * filter that was not chosen.
	 */
	private String tradeId=null;
	private String cityId=null;
	private String date=null;
	private String oldExhID=null;
	
	/**
	 * Built in initUI from typeKey, dataType and the serial data; stays empty when the activity
	 * was started without extras.
	 */
	private String cacheFileName="";//缓存设置
	/**
	 * Assigned only when the header is shown.
	 */
	private Button loginBtn;
	
	/**
	 * Shows the footer spinner, then fetches the next page as action EXE_MORE. The page counter is
	 * advanced in the background task.
	 */
	private View.OnClickListener clickLoadMore=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			LogCat.v(TAG,"getFooterView onClick");
			if(footerLoading.getVisibility()==View.VISIBLE){
				return; // a page is already loading
			}
			footerLoading.setVisibility(View.VISIBLE);
			footerItemTxt.setVisibility(View.GONE);
			// asyTask builds a new AsyncTask on every call because one AsyncTask instance can be
			// executed only once.
			asyTask().execute(EXE_MORE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_include_title);
		
		context=this;
		sp=this.getSharedPreferences("hyt",Context.MODE_PRIVATE);
		mflater=LayoutInflater.from(context);
		
		initUI();
	}
	
	void initUI() {
		LogCat.i("ListView onCreate initUI");
		Bundle bundle=this.getIntent().getExtras();
		// Without extras only the toast appears; the list, footer, adapter and cache name are
		// never set up.
		if(bundle==null){
			ToastUtils.showMessage(context, "参数错误！");
		}else{
			String title=bundle.getString("title");
			dataType=bundle.getInt("dataType");
			typeKey=getInt(dataType);
			// The single "serial_data" extra fills exactly one filter field, picked by dataType;
			// any other dataType leaves all four null.
			switch (dataType) {
			case R.integer.type_industry:
				tradeId=bundle.getString("serial_data");
				break;
			case R.integer.type_time:
				date=bundle.getString("serial_data");
				break;
			case R.integer.type_city:
				cityId=bundle.getString("serial_data");
				break;
			case R.integer.type_wangJieExh:
				oldExhID=bundle.getString("serial_data");
				break;
			default:
				break;
			}
			
			//是否显示标题栏
			isTitle=bundle.getBoolean("isHideTitle",true);
			// One cache file per typeKey/dataType pair and serial data. For example, typeKey 5,
			// dataType 7 and exhibition 101 give OBJECTDATAPATH + "/_5_7_101.sre".
			cacheFileName=LocalFinalValues.OBJECTDATAPATH+"/"+"_"+typeKey+"_"+dataType+"_"+bundle.getString("serial_data")+".sre";
			
			if(isTitle){
				showHeader(title);
				showBackBtn();
				loginBtn=exeLogin();
				
			}else{
				hideHeader();
			}
			// The loading screen stays until loadingDone is called, either from the cache path
			// below or from handler.
			inLoading();				//未加载成功时的显示
			footerView=getFooterView();
			listView=(PullToRefreshListView)findViewById(R.id.pullListView);
			// The footer is added before setAdapter, which ListView requires on older Android
			// versions. It is non-selectable, so item clicks never reach it, and its taps go
			// through footerLayout's own listener instead.
			listView.addFooterView(footerView, null, false);
			setFooterView(View.VISIBLE);
			
			eAdapter=new ExhibitionAdapter(null,context,typeKey);
			listView.setAdapter(eAdapter);
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Each event is passed on to the list's own scroll handling first, then the
					// load-more check runs.
					listView.onScrollStateChanged(view, scrollState);
					try{
						// Load-more fires only when scrolling settles while the footer is the last
						// visible row. On the last page it switches to "all loaded" instead.
						if(scrollState==SCROLL_STATE_IDLE && view.getPositionForView(footerView) == view.getLastVisiblePosition()){
							if(currPage>=totalPage){
								ExhibitorListView.this.setNotMore();
							}else{
								ExhibitorListView.this.setFooterView(View.VISIBLE);
								// Going through clickLoadMore reuses its spinner check, so
								// scrolling while a page is still loading starts no second
								// request.
								clickLoadMore.onClick(footerView);
							}
						}
					}catch(Exception e){
						// A failure in the check is only logged, and no load starts.
						LogCat.e(TAG, "判断是否滚动到底部时有错误!");
					}
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			});
			listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				
				@Override
				public void onRefresh() {
					LogCat.v("ListView refresh");
					asyTask().execute(EXE_REFRESH);
				}
			});
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The parent's adapter is asked rather than eAdapter because ListView wraps
					// the adapter once a footer is added, so clicked positions resolve against the
					// same wrapped adapter that produced them.
					Object object= parent.getAdapter().getItem(position);
					ExhibitionBean bean=(ExhibitionBean)object;
					IntentHelper.showExhInforMain(context,bean.ID,"",1);
				}
			});
			
			httpClient=new HttpClient(context);	
			// The cache only ever holds a first page, since only EXE_INITIALIZATION and
			// EXE_REFRESH write it, and both reset currPage to 1.
			SerialData cacheData=(SerialData)FeaturesUtils.readSerializable(cacheFileName,false);
			// Cached rows are shown at once. The pull-refresh (EXE_REFRESH) then replaces them.
			// Without a cache, the full load (EXE_INITIALIZATION) runs behind the loading screen.
			if(cacheData!=null && !isEmpty(cacheData.dataList)){
				// The double cast through a raw ArrayList lets the stored list be treated as an
				// ExhibitionBean list without a compile error.
				ArrayList<ExhibitionBean> msgList=(ArrayList<ExhibitionBean>)(ArrayList)cacheData.dataList;
				// Set only here, it switches the start below from a full load to a refresh.
				hasCache=true;
				eAdapter.clearItems();
				eAdapter.addItems(msgList);
				loadingDone(true,null);				
			}
			if(hasCache){
				listView.clickRefresh();
			}else{
				asyTask().execute(EXE_INITIALIZATION);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		LogCat.i("ListView onResume");
	}

	private View getFooterView(){
		View convertView = mflater.inflate(R.layout.listview_footer_more, null);
		footerLayout=(RelativeLayout)convertView.findViewById(R.id.moreLoadLayout);
		footerItemTxt=(TextView)convertView.findViewById(R.id.footerLoadTxt);
		footerLoading=(LinearLayout)convertView.findViewById(R.id.footerLoadingLayout);
		// The whole footer row takes taps itself, since the list treats the footer as
		// non-selectable.
		footerLayout.setClickable(true);
		footerLayout.setOnClickListener(clickLoadMore);
		return convertView;
	}
	@Override
	public void loadMoreFinish(){
		// Hiding the spinner here is what re-arms clickLoadMore, which returns early while the
		// spinner is visible.
		footerItemTxt.setVisibility(View.VISIBLE);
		footerLoading.setVisibility(View.GONE);
	}
	@Override
	public void setFooterView(int visibility) {
		// footerLayout is null until getFooterView has run, for instance when the activity had no
		// extras.
		if(footerLayout!=null){
			footerLayout.setVisibility(visibility);
		}
	}
	
	@Override
	public void setNotMore() {//修改footer为"已加载全部"
		footerLoading.setVisibility(View.GONE);
		footerLayout.setVisibility(View.VISIBLE);
		// The row is made unclickable, so taps on the footer no longer start a load.
		footerLayout.setClickable(false);
		footerItemTxt.setText("已加载全部");
	};

	@Override
	public void onRetryClick(View view){
		LogCat.v("onRetryClick");
		// Retry restarts from page 1 with a full load behind the loading screen, not a refresh.
		inLoading();
		asyTask().execute(EXE_INITIALIZATION);
	}

	@Override
	protected AsyncTask<Object, Integer, Object> asyTask() {
		return new AsyncTask<Object, Integer, Object>(){

			@Override
			protected Object doInBackground(Object... params) {
				 Message msg=Message.obtain();
				 // No action argument is reported as EXE_ERROR, which shows the load error state.
				 if(isEmpty(params)){
					 msg.what=EXE_ERROR;
					 handler.sendMessage(msg);
				 }else{
					 // params[0] must be an Integer action. For an action other than the three
					 // below, a message is obtained but never sent, so handler sees nothing.
					 int action=(Integer)params[0];
					 msg.what=action;
					 if(action==EXE_INITIALIZATION||action==EXE_REFRESH||action==EXE_MORE){
						 PageResult<ExhibitionBean> result=null;
						 //设置参数
						 if(action==EXE_MORE){
							 // EXE_INITIALIZATION and EXE_REFRESH restart at page 1. Only EXE_MORE
							 // moves forward.
							 currPage++;
						 }else{
							 currPage=1;
						 }
						 // Types 5 and 6 take no page argument and bring the whole list as one page.
						 // Only the search call pages, at 20 records per request.
						 if(typeKey==5){
							 result=httpClient.queryOldExhibitions(oldExhID);
							 // With totalPage 1 and currPage 1, handler hides the footer after
							 // this single load.
							 result.setTotalpage(1);
						 }else if(typeKey==6){
							 result=httpClient.queryHotExhibition();
							 result.setTotalpage(1);
						 }else{
							 result=httpClient.searchExpos(tradeId, cityId, date, "", currPage, PAGE_MAX_NUM);
						 }
						 msg.obj=result;
						 handler.sendMessage(msg);
					}
				 }
				return null;
			}
			
		};
	}
	/**
	 * Created during construction on the main thread, this Handler runs handleMessage on that
	 * thread, so results from the background task change the views there.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			if (what == EXE_INITIALIZATION) {
				PageResult<ExhibitionBean> result=(PageResult<ExhibitionBean>)msg.obj;
				// Every branch reads code 1 as success, 0 as no data and any other value as an
				// error.
				int code=result.getCode();
				if(code==1){
					loadingDone(true,null);
					totalPage=result.getTotalpage();
					if(currPage>=totalPage){
						setFooterView(View.GONE);
					}else{
						setFooterView(View.VISIBLE);
					}
					List<ExhibitionBean> list=result.getRecords();
					// Clearing first makes the list show exactly the newly fetched first page.
					eAdapter.clearItems();
					eAdapter.addItems(list);
					
					//序列化存入缓存
					SerialData sdata=new SerialData();
					sdata.dataList=(ArrayList)list;
					// The fetched page overwrites the previous cache file.
					FeaturesUtils.saveSerializable(cacheFileName, sdata);
					
				}else if(code==0){
					loadingDone(false,"暂时没有展会信息!");
				}else{
					loadingDone(false,"数据加载有错误!请点击");				
				}
			} else if (what == EXE_REFRESH) {
				PageResult<ExhibitionBean> result=(PageResult<ExhibitionBean>)msg.obj;
				int code=result.getCode();
				if(code==1){
					loadingDone(true,null);
					totalPage=result.getTotalpage();
					if(currPage>=totalPage){
						setFooterView(View.GONE);
					}else{
						setFooterView(View.VISIBLE);
					}
					List<ExhibitionBean> list=result.getRecords();
					eAdapter.clearItems();
					eAdapter.addItems(list);
					listView.onRefreshDefaultComplete();
					
					//序列化存入缓存
					SerialData sdata=new SerialData();
					sdata.dataList=(ArrayList)list;
					FeaturesUtils.saveSerializable(cacheFileName, sdata);
					
				}else if(code==0){
					// With no new data, the rows already shown stay and only the refresh indicator
					// ends.
					ToastUtils.showToastNoReuslt(context,"已经是最新的数据!");
					listView.onRefreshDefaultComplete();
				}else{
					LogCat.w("数据加载错误");
					// On an error the current rows stay in place.
					listView.onRefreshComplete();
				}
			} else if (what == EXE_MORE) {
				// Called before the code check so the spinner is hidden whatever the result.
				loadMoreFinish();
				PageResult<ExhibitionBean> result=(PageResult<ExhibitionBean>)msg.obj;
				int code=result.getCode();
				if(code==1){
					loadingDone(true,null);
					loadMoreFinish();
					totalPage=result.getTotalpage();
					if(currPage>=totalPage){
						setFooterView(View.GONE);
					}else{
						setFooterView(View.VISIBLE);
					}
					ArrayList<ExhibitionBean> list=result.getRecords();
					// Appended rather than replacing, and not written to the cache, which keeps
					// only page 1.
					eAdapter.addItems(list);
				}else if(code==0){
					showToast(context, "没有更多数据 ");
				}else{
					currPage--; // the next load-more asks for the failed page again
					showToast(context, "加载更多数据失败! ");
				}
			}else if(what==EXE_ERROR){
				loadingDone(false, "数据加载有错误!请点击");	
			}
		}
	};
}
