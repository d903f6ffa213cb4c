/*
 * Lets the user pick which sub-industries to follow. On creation, a background task loads the
 * industry tree. It reads a serialized cache file first and asks the server only when the cache is
 * empty. It then marks sub-types found in the local favor table as followed and posts the result
 * to the handler. The handler builds one tab per top-level type and fills the three-column grid
 * with the selected tab's sub-types. Each grid tap flips a sub-type's follow flag, stores it
 * locally and uploads it. Records that never uploaded are retried after each initialization, and
 * pausing after any change tells IndexView and TradeAct to refresh.
 */
package com.dalroro.hzapp.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalroro.android.common.utils.FeaturesUtils;
import com.dalroro.android.common.utils.LogCat;
import com.dalroro.android.common.utils.PageResult;
import com.dalroro.android.common.utils.SerialData;
import com.dalroro.hzapp.R;
import com.dalroro.hzapp.bean.TypesBean;
import com.dalroro.hzapp.dao.impl.TradeFavorDao;
import com.dalroro.hzapp.net.HttpClient;
import com.dalroro.hzapp.utils.SessionData;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * description 	: 设置关注的行业类型
 */
public class TradeConTabView extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener{

	/**
	 * Action codes are passed as the first AsyncTask parameter and copied into Message.what. The
	 * handler acts only on ACTION_INIT_DATA.
	 */
	private static int ACTION_INIT_DATA 		= 1001;
	private static int ACTION_FAVOR_OPT 		= 1002; 	// 关注/取消关注操作
	private static int ACTION_UPLOAD_NOSAYNC 	= 1004; 	// 上传：没有支援同步的行业类型
	private static int ASYNC_SYNCHRONOUS 		= 1003; 	// 同步远程行业数据
	
	private Context context;
	private LayoutInflater inflater;
	private ViewGroup  tabView;
	private GridView gridView;
	
	/**
	 * Holds the tab views in the same order as types, so a tab's Integer tag is its index in both
	 * lists.
	 */
	private ArrayList<View> tabList;
	private List<TypesBean> types;
	
	private TradeFavorDao favorDao;
	private String tradesCacheFile;  			// 行业缓存
	/**
	 * Stays -1 until a tab is chosen. onTabChanged compares against it to ignore repeat clicks and
	 * to find the tab to unselect.
	 */
	private int selectedTab;
	private GridAdapter gridAdapter;
	private HttpClient httpClient;
	/**
	 * Set by any grid toggle. onPause reads it to decide whether to notify the other screens.
	 */
	private boolean mFavorHasChanged; 			// 标志 true-该页点击过行业关注   则返回时更新别的点击项
	
	/**
	 * Created while the activity is constructed, so messages are handled on that thread, where
	 * views may be changed.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			int action = msg.what;
			if(action == ACTION_INIT_DATA){
				// Holds the server result code. It is forced to 1 whenever data came from the
				// cache or the server succeeded.
				int resultcode = msg.arg1;
				if(resultcode == 1){
					initTabView();
					loadingDone(true, "");
				}else if(resultcode == 0){
					loadingDone(false, "暂时没有行业的数据.");
				}else if(resultcode == -400 || resultcode == -100){
					if (types == null || types.size() < 1) {
						loadingDone(false, getResources().getString(R.string.netErrorTip));
					}
				}else{
					if (types == null || types.size() < 1) {
						loadingDone(false, "加载行业数据失败！");
					}
				}
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gridview);
		context = this;
		mFavorHasChanged = false;
		selectedTab = -1;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initTitle();
		initUI();
		tradesCacheFile = TradeAct.TRADESCACHEFILENAME;
		favorDao = new TradeFavorDao(context);
		
		inLoading();// 加载中...
		// Starts the load that ends in a handler message; the tabs are built only after that
		// message arrives.
		asyTask().execute(ACTION_INIT_DATA); 	// 初始化行业数据
	};

	@Override
	public void onRetryClick(View view) {
		inLoading();
		asyTask().execute(ACTION_INIT_DATA);
	}
	
	@Override
	protected void onPause() {
		// Notifies the other screens once per pause, however many items were toggled.
		if(mFavorHasChanged){
			// 通知主界面与IndexView更新
			IndexView.notifyChangedTradeFavor();
			TradeAct.notifyChangedTradeFavor();
		}
		super.onPause();
	}

	void initTitle() {
		((TextView) findViewById(R.id.titleTxt)).setText(R.string.setTradeConcernTitle);
		
		Button backBtn = (Button) findViewById(R.id.leftBtn);
		backBtn.setBackgroundResource(R.drawable.btn_back_selector);
		backBtn.setOnClickListener(new View.OnClickListener() {
				
			@Override
			public void onClick(View v) {
				LogCat.v("返回操作!");
				finish();
			}
		});

		((LinearLayout) findViewById(R.id.rightLayout)).setVisibility(View.INVISIBLE);
	}

	
	
	private void initUI(){
		tabView = (ViewGroup) findViewById(R.id.tabView);
		gridView = (GridView) findViewById(R.id.gridView);
		gridView.setSelector(android.R.color.transparent);
		gridView.setNumColumns(3);
		// Starts with no items; updateGridView fills it when a tab is selected.
		gridAdapter = new GridAdapter(context, null, R.layout.trade_gridview_att_item, inflater);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(this);
	}
	
	/**
	 * 更新行业分类Tab布局
	 */
	private void initTabView(){
		tabView.removeAllViews();
		tabList = new ArrayList<View>();
		// Increments once per bean, so the tab at position n gets tag n.
		int tag = 0;
		for(TypesBean bean: types){
			View convertView = inflater.inflate(R.layout.trade_tab_item, null);
			ImageView iconIv = (ImageView)convertView.findViewById(R.id.image);
			// The icon is looked up by drawable name in the app package; an unknown name yields id
			// 0.
			iconIv.setImageResource(getResources().getIdentifier((bean.getUNSelectDefaultTradeIcon()), "drawable", "com.dalroro.hzapp"));
			
			TextView title = (TextView)convertView.findViewById(R.id.title);
			title.setText(bean.getName());
			
			convertView.setOnClickListener(this);
			convertView.setTag(Integer.valueOf(tag));
			// 重新设置宽高
			int tabPading 	= getResources().getDimensionPixelOffset(R.dimen.trade_tab_item_padding);
			int tabViewHeight = getViewHeight(convertView);
			// Adds padding to both sides of the measured width, e.g. a 60px label with 8px padding
			// gives a 76px tab.
			int tabViewWidth  = getViewWidth(convertView) + tabPading*2;
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(tabViewWidth, tabViewHeight);
			convertView.setLayoutParams(layoutParams);
			convertView.layout(tabPading, tabPading, tabPading, tabPading);
			
			tabView.addView(convertView);
			tabList.add(convertView);
			tag ++ ;
		}
		// Selects the first tab so the grid shows its sub-types.
		onTabChanged(0); // 默认选中第一项
	}
	
	private void updateGridView(String typeName, List<TypesBean> subTypes){
		// A null or empty sub-type list hides the grid and shows a message naming the type; the
		// adapter keeps its old items.
		if (subTypes == null || subTypes.size() < 1){
			loadingDone(false, "行业" + typeName +" 下没有子行业类型!");
		}else{
			loadingDone(true, null);
			gridAdapter.clearItems();
			gridAdapter.addItems(subTypes);
		}
	}
	
	// 选择或取消某行业
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tap position indexes the selected type's subTypes, the same list that updateGridView
		// gave the adapter.
		if(selectedTab < types.size()){
			TypesBean bean = types.get(selectedTab);
			List<TypesBean> subTypes = bean.subTypes;
			if(subTypes == null || position >= subTypes.size()){
				return;
			}
				
			TypesBean subBean = subTypes.get(position);
			TextView itemV = (TextView)view.findViewById(R.id.itemText);
			// 判断是否之前为选中
			if(subBean.hasFollow == 1){
				itemV.setBackgroundResource(R.drawable.trade_set_gz_item_unsel);
				subBean.hasFollow = 0;
			}else{
				itemV.setBackgroundResource(R.drawable.trade_set_gz_red_item_sel);
				subBean.hasFollow = 1;
			}
			mFavorHasChanged = true; // 关注改变
			// 异步关注操作
			asyTask().execute(ACTION_FAVOR_OPT, subBean);
		}
	}

	public void onTabChanged(int selectedIndex) {
		// Ignores a repeat selection and indexes past the end of types.
		if(selectedIndex == selectedTab || selectedIndex >= types.size()){
			return;
		}
		
		// Restores the unselected icon on the tab that was selected before.
		if(selectedTab >= 0 && selectedTab < tabList.size()){
			// 将原来的取消选中
			View preView = tabList.get(selectedTab);
			preView.setSelected(false);
			TypesBean bean = types.get(selectedTab);
			ImageView iconIv = (ImageView)preView.findViewById(R.id.image);
			iconIv.setImageResource(getResources().getIdentifier((bean.getUNSelectDefaultTradeIcon()), "drawable", "com.dalroro.hzapp"));
		}
		// 选中当前View
		selectedTab = selectedIndex;
		TypesBean bean = types.get(selectedIndex);
		View view = tabList.get(selectedIndex);
		view.setSelected(true);
		ImageView iconIv = (ImageView)view.findViewById(R.id.image);
		iconIv.setImageResource(getResources().getIdentifier((bean.getSelectDefaultTradeIcon()), "drawable", "com.dalroro.hzapp"));
		
		// 更新Gridview信息
		updateGridView(bean.getName(), bean.subTypes);
	}
	
	/**
	 * 选中某行业
	 */
	@Override
	public void onClick(View v) {
		Object obj = v.getTag();
		// Only tab views carry Integer tags, so other clicks fall through.
		if(obj != null && obj instanceof Integer){
			Integer index = (Integer)obj; 
			onTabChanged(index);
		}
	}
	
	
	/**
	 * AsyncTask异步处理
	 */
	@Override
	protected AsyncTask<Object, Integer, Object> asyTask() {
		AsyncTask<Object, Integer, Object> asyTask = new AsyncTask<Object, Integer, Object>(){

			@Override
			protected Object doInBackground(Object... params) {
				Message msg = Message.obtain();
				// With no parameters, only the base class's EXE_ERROR code is posted.
				if(isEmpty(params)){
					msg.what = EXE_ERROR;
					handler.sendMessage(msg);
				}else{
					int action = (Integer)params[0];
					msg.what = action;
					if(action == ACTION_INIT_DATA){ 	 // [初始化数据]
						//1.查询缓存的行业信息
						SerialData sdata = (SerialData)FeaturesUtils.readSerializable(tradesCacheFile, false);
						if(sdata != null && !isEmpty(sdata.dataList)){
							// The cached list is used at once. A separate ASYNC_SYNCHRONOUS task
							// refreshes the cache file from the server but leaves types in memory
							// unchanged.
							types = (List<TypesBean>)(List)sdata.dataList;
							// 异步发起了一次消息，用来同步远程行业信息
							asyTask().execute(ASYNC_SYNCHRONOUS);
						}else{
							//2.查询接口获取信息，并存储始化用户选中信息
							if(httpClient == null){ httpClient = new HttpClient(context); }
							PageResult<TypesBean> result = httpClient.queryTradeCategory(null);
							int resultcode = result.getCode();
							msg.arg1 = resultcode;
							// On a failed query, the handler gets the code and the task returns
							// before favors are marked or uploaded.
							if(resultcode != 1){
								handler.sendMessage(msg);
								return null;
							}else{
								types = result.getRecords();
								// 缓存行业数据
								SerialData data = new SerialData();
								data.dataList = (ArrayList)types;
								FeaturesUtils.saveSerializable(tradesCacheFile, data);
							}
						}
						
						// Both the cache path and the successful server path report success, so
						// the handler builds the tabs.
						msg.arg1 = 1;
						String uid = SessionData.getInstance(context).getUid();
						List<TypesBean> favorTypes = favorDao.queryFavorTrades(uid);
						// 初始化行业选择数据
						if (favorTypes != null && favorTypes.size() > 0){
							// Compares every sub-type with every favor by ID, e.g. 40 sub-types
							// and 5 favors give 200 comparisons.
							for(TypesBean type_ : types){
								List<TypesBean> subs = type_.subTypes;
								if(subs != null){
									for(TypesBean subB_ : subs){
										for(TypesBean favorItem_ : favorTypes){
											if(subB_.ID.equals(favorItem_.ID)){
												subB_.hasFollow = 1;
											}
										}
									}
								}
							}
						}
						
						// The upload of pending favors starts only after the success message is
						// posted.
						handler.sendMessage(msg);
						// [上传没有同步的关注行业]
						asyTask().execute(ACTION_UPLOAD_NOSAYNC);
					}else if(action == ACTION_FAVOR_OPT){ // [点击关注/取消操作]
						if(params.length > 1){
							TypesBean bean = (TypesBean)params[1];
							String uid = SessionData.getInstance(context).getUid();
							// 1.缓存用户关注的行业数据  
							favorDao.addTradeType(bean, uid); 
							// 2.上传该条操作
							String tradeId = bean.ID;
							// 1 means follow and -1 means unfollow. The 5 is passed as it stands
							// to every upload.
							int opt = (bean.hasFollow == 1 ? 1 : -1);
							int res = httpClient.uploadFavor(tradeId, 5, opt);
							// Only a result of 1 marks the record as synced.
							if(res == 1){
								favorDao.updateAsyncState(uid, tradeId);
							}
						}
					}else if(action == ACTION_UPLOAD_NOSAYNC){  
						String uid = SessionData.getInstance(context).getUid();
						// 查询未同步的关注行业
						List<TypesBean> favorTypes = favorDao.queryNoAsyncTrades(uid);
						if (favorTypes != null && favorTypes.size() > 0){
							for(TypesBean type_ : favorTypes){
								String tradeId = type_.ID;
								int opt = (type_.hasFollow == 1 ? 1 : -1);
								int res = httpClient.uploadFavor(tradeId, 5, opt);
								if(res == 1){
									favorDao.updateAsyncState(uid, tradeId);
								}
							}
						}
						// Runs after all upload attempts, whatever their results.
						favorDao.deleteNoFavor(uid);
					}else if(action == ASYNC_SYNCHRONOUS){  // [同步到远程的，包含所有的行业数据]
						if(httpClient == null){ httpClient = new HttpClient(context); }
						PageResult<TypesBean> result = httpClient.queryTradeCategory(null);
						int resultcode = result.getCode();
						msg.arg1 = resultcode;
						// On success, only the cache file is rewritten. On failure, the message
						// carries ASYNC_SYNCHRONOUS, which the handler does not act on.
						if(resultcode == 1){
							List<TypesBean> types2 = result.getRecords();
							// 缓存行业数据
							SerialData data = new SerialData();
							data.dataList = (ArrayList)types2;
							FeaturesUtils.saveSerializable(tradesCacheFile, data);
						}else{
							handler.sendMessage(msg);
						}
					}
				}
				return null;
			}
		};
		return asyTask;
	}

	// 加载数据完成
	@Override
	public synchronized void loadingDone(boolean isSuccess, String errorTip) {
		// Shows or hides the grid before the base class updates its loading and error state.
		if (isSuccess) {
			gridView.setVisibility(View.VISIBLE);
		} else {
			gridView.setVisibility(View.GONE);
		}
		super.loadingDone(isSuccess, errorTip);
	}
}
