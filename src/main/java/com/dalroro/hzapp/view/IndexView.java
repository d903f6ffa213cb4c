/*
 * Home screen activity that shows a paged carousel of hot exhibitions above a list of industry
 * entries, and switches its top-right button between login and search by login state. Work runs in
 * one-shot AsyncTasks whose doInBackground calls HttpClient or TradeFavorDao and posts a Message
 * whose what is the task id. The main-thread handler then fills the adapters and updates
 * hasFavorTrade. Hot exhibitions are saved to a serialized cache file so the carousel can show
 * before the network answers, and error screens appear only when no cache is shown. onResume
 * compares the current login state with preIsLogined to reload favourites, and refetches data
 * after thirty minutes.
 */
package com.dalroro.hzapp.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalroro.android.common.utils.DialogUtils;
import com.dalroro.android.common.utils.DisplayUtils;
import com.dalroro.android.common.utils.FeaturesUtils;
import com.dalroro.android.common.utils.LogCat;
import com.dalroro.android.common.utils.MyHandler;
import com.dalroro.android.common.utils.PageResult;
import com.dalroro.android.common.utils.SerialData;
import com.dalroro.android.common.view.DefineListView;
import com.dalroro.android.common.view.OnListItemPartClickListener;
import com.dalroro.android.common.viewpager.CircleFlowIndicator;
import com.dalroro.android.common.viewpager.ViewFlow;
import com.dalroro.hzapp.R;
import com.dalroro.hzapp.bean.ExhibitHotBean;
import com.dalroro.hzapp.bean.TypesBean;
import com.dalroro.hzapp.dao.impl.TradeFavorDao;
import com.dalroro.hzapp.net.HttpClient;
import com.dalroro.hzapp.utils.IntentHelper;
import com.dalroro.hzapp.utils.LocalFinalValues;
import com.dalroro.hzapp.utils.SessionData;
import com.dalroro.hzapp.view.adapter.IndexAdapter;
import com.dalroro.hzapp.view.adapter.TextAdapter;
import com.dalroro.hzapp.widget.MyScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnListItemPartClickListener so taps on parts of carousel items come back through
 * onListItemPartClick.
 */
public class IndexView extends BaseActivity implements View.OnClickListener,
		OnListItemPartClickListener {
    
    static final String TAG = "IndexView";
	/**
	 * The live instance is set in onCreate and cleared in onDestroy, so the static notify methods
	 * can reach the activity; while it is null they do nothing.
	 */
	private static IndexView indexView;
	private Context context;
	private HttpClient httpClient;
	private ViewFlow viewFlow;		//滚动视图
	private CircleFlowIndicator indic; 
	private LinearLayout dotLayout; 	//小点布局
	private IndexAdapter exhotAdapter;	//热门展览酝
	private TextAdapter<TypesBean> textListAdater;
	private Button loginBtn;
	/**
	 * Reassigned on every onResume; onClick reads it to choose between login and search.
	 */
	private int operaType = 1;		//1：登录，，2：搜索
	/**
	 * Starts true so that the first empty favourite result from the database still resets the list
	 * to the default entries.
	 */
	private boolean hasFavorTrade = true;	//true:是关注的行业
	private MyScrollView scrollView;		//避免页面加载时滚动视图自动滚动到的地方；
	private DefineListView listView;	//用户关注的行业
	
	private int screenW, screenH;
	/**
	 * Path of the serialized hot-exhibition cache, set in initUI before anything reads or writes
	 * it.
	 */
	private String cacheFileName;
	
	/**
	 * These task ids double as Message.what values and sit beside the EXE_ ids in the same switch
	 * statements, so each value has to be distinct.
	 */
	private static final int INIT_FAVOR_DATA_FROMDB = 3001;
	static final int UPDATE_CONCERN_INTDUSTRY = 3000;
	
	/**
	 * Special TypesBean IDs matched in itemClickListener; any other ID is treated as an industry
	 * id.
	 */
	static final String TYPE_HOT_EXHIBITION = "type_hot_exhibition";
    static final String TYPE_CONCERN_INDUSTRY = "type_concern_industry"; //行业
    static final String TYPE_INDUSTRY_EXHIBITION = "type_industry_exhibition";
    /**
     * Time of the last favourite-industry fetch, written on the background thread; it stays 0
     * until that task first runs, so a logged-out user gets the hot list reloaded on every
     * onResume.
     */
    private long updateTime;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.index_view);
        // Screen size comes from DisplayUtils, so init must run before screenH is read here and in
        // initUI.
        DisplayUtils.init(this);
        screenH = DisplayUtils.screenHeight;
        screenW = DisplayUtils.screenWidth;
        LogCat.i("screenW:" + screenW + ", screenH:" + screenH);
        context = this;
        indexView = this;
        httpClient = new HttpClient(context);
        // Registers dialogHandler with the base class; its quit closes the dialog and its finish
        // also opens the login screen.
        setMyHandler(dialogHandler);
        topActivity = FeaturesUtils.getTopActivity(this);
        initUI();
        // A non-empty notify_content extra is shown in a dialog on the top activity after the UI
        // is built.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            String content = bundle.getString("notify_content");
            if(content != null && !content.equals("")){
                Dialog dialog = DialogUtils.createDialog(topActivity, 3, content, null);
                dialog.show();
            }
            
        }
    }
    
    
    /**
     * 初始化界面，包括滚动视图，列表
     */
    private void initUI(){
        showHeader();
        setTitleTxt(R.string.indexTitle);
        Button listBtn = createLeftBtn(R.drawable.btn_list_selector, "", 0, 0);
        listBtn.setOnClickListener(this);
        
        Resources res = getResources();
        int listH = res.getDimensionPixelOffset(R.dimen.index_list_height);
        int headerH = res.getDimensionPixelOffset(R.dimen.header_height);
        int bottomH = res.getDimensionPixelOffset(R.dimen.bottom_height);
        int paddingH = res.getDimensionPixelOffset(R.dimen.index_content_padding);
        LogCat.i("ListHeight=" + listH +" headerH=" + headerH +" bottomH=" + bottomH +" paddingH=" + paddingH);
        // The carousel height takes what is left after three list rows, the header, the bottom bar
        // and padding; for example screenH 800, listH 60, headerH 50, bottomH 50 and paddingH 20
        // give 800 - 180 - 50 - 50 - 20 = 500 px.
        int viewFlowH = screenH - listH * 3 - headerH - bottomH - paddingH;
        
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, viewFlowH);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        int lrMargin = res.getDimensionPixelOffset(R.dimen.index_flow_margin_lr);
        int tbMargin = res.getDimensionPixelOffset(R.dimen.index_flow_margin_tb);
        lp.setMargins(lrMargin, tbMargin, lrMargin, tbMargin);
        
        viewFlow = (ViewFlow) findViewById(R.id.viewpager);
        viewFlow.setLayoutParams(lp);
        dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
        // Carousel and dots stay hidden until initViewFlow runs with cached or fetched data.
        viewFlow.setVisibility(View.GONE);
        dotLayout.setVisibility(View.GONE);
        
        indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
        viewFlow.setFocusable(true);
        viewFlow.setEnableTouch(true);
        viewFlow.requestFocus();
        
        scrollView = (MyScrollView) findViewById(R.id.scrollView1);
        scrollView.smoothScrollTo(1, 1);
        scrollView.setFocusableInTouchMode(true);
        
        // The adapter gets the computed height to match the carousel; it is built with a null list
        // and filled later through clearItems and addItems.
        exhotAdapter = new IndexAdapter(context, null, viewFlowH);
        
        exhotAdapter.setOnItemPartClick(this);
        
        listView = (DefineListView) findViewById(R.id.hyList);
        listView.setVisibility(View.GONE);
        listView.setFocusable(false);
        listView.setFocusableInTouchMode(false);
        
        // Until favourites load, the list shows the entries for a user who is not logged in.
        List<TypesBean> list = TypesBean.getNotLoginTypesBean();
        textListAdater = new TextAdapter<TypesBean>(context, list, 0);
        
        textListAdater.setMiddleViewSelector(R.color.text_index_selector);
        textListAdater.setBgSelector(R.drawable.listview_item_white_selector);
        textListAdater.setRightImgSelector(R.drawable.arrow_white_selector);
        
        listView.setAdapter(textListAdater);
        
        listView.setOnItemClickListener(itemClickListener);
        
        loginBtn = createRightBtn(R.drawable.btn_index_selector, 
                getStr(R.string.user_login), 0, 0);
        loginBtn.setOnClickListener(this);
        
        // The loading state is entered before the cache check so initViewFlow can end it as soon
        // as cached items exist.
        inLoading();
        cacheFileName = LocalFinalValues.OBJECTDATAPATH + "/exhibition_hot_list.ser";
        // A cached list lets the carousel show at once; hasCache then keeps later network errors
        // from replacing it with an error screen.
        SerialData cacheData = (SerialData) FeaturesUtils.readSerializable(cacheFileName, false);
        if(cacheData != null && cacheData.dataList != null && cacheData.dataList.size() > 0){
            // The cast through raw ArrayList only retypes the cached list; its elements are taken
            // to be the ExhibitHotBean list written by the success branch of handler.
            ArrayList<ExhibitHotBean> cacheList = (ArrayList<ExhibitHotBean>) (ArrayList) cacheData.dataList;
            if(!isEmpty(cacheList)){
                hasCache = true;
                exhotAdapter.clearItems();
                exhotAdapter.addItems(cacheList);
                initViewFlow(cacheList.size());
            }
        } 
        // The network fetch always runs, even with a cache, and its success result overwrites both
        // the adapter and the cache file.
        asyTask().execute(EXE_INITIALIZATION);
        boolean isLogined = isLoging();
        // Recording the state here lets the first onResume see no login change and skip a second
        // favourites reload.
        preIsLogined = isLogined;
        if(isLogined){
            loginBtn.setText(getStr(R.string.user_search));
            // Favourites are first shown from the local database, then fetched from the server,
            // and that fetch also writes them back to the database.
            asyTask().execute(INIT_FAVOR_DATA_FROMDB);
            asyTask().execute(UPDATE_CONCERN_INTDUSTRY);
        }
    }
	
	
    /**
     * Hander对象,更新给用户推荐的条目和行业
     */
    Handler handler = new Handler(){
        // The handler is created during field initialisation on the main thread, so every message
        // the background tasks post is handled there, where adapters and views may be touched.
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg){
            switch(msg.what){
            case EXE_ERROR:
                // EXE_ERROR is posted only when the task was started without parameters.
                if(!hasCache) loadingDone(false, "");
                break;
            case EXE_INITIALIZATION:
            case EXE_REFRESH:
                PageResult<ExhibitHotBean> pageResult = (PageResult<ExhibitHotBean>)msg.obj;
                // Codes -400 and -100 count as network failure, 1 as success, and anything else as
                // a generic load failure; each error reaches the screen only when no cache is
                // shown.
                int resCode = pageResult.getCode();
                switch (resCode) {
                case -400:
                case -100:
                    if(!hasCache) loadingDone(false, NETWORK_CONNECTIONS_ERROR);
                    LogCat.e(TAG,NETWORK_CONNECTIONS_ERROR);
                    break;
                case 1:
                    LogCat.i(TAG, "获取新热门展览 .......OK");
                    List<ExhibitHotBean> ohList = pageResult.getRecords();
                    boolean isEmpty = isEmpty(ohList);
                    if(isEmpty){
                        if(!hasCache) loadingDone(false, DATA_LOAD_ERROR);
                    }else{
                        // On success the adapter is replaced rather than appended to, the carousel
                        // is rebuilt for the new page count, and the list is saved as the cache
                        // for the next launch.
                        exhotAdapter.clearItems();
                        exhotAdapter.addItems(ohList);
                        initViewFlow(ohList.size());
                        SerialData sdata = new SerialData();
                        sdata.dataList = (ArrayList) ohList;
                        FeaturesUtils.saveSerializable(cacheFileName, sdata);
                    }
                    break;
                default:
                    if(!hasCache) loadingDone(false, getString(R.string.loadFailedTip));
                    break;
                }
                break;
            case UPDATE_CONCERN_INTDUSTRY:
                {
                    // arg1 holds the server code: 1 with entries puts the hot-exhibition entry
                    // first and shows them; 0 resets to the logged-out entries; any other code, or
                    // 1 with an empty list, leaves the list as it was.
                    int msgResult = msg.arg1;
                    if(msgResult == 1){
                        List<TypesBean> list = (List<TypesBean>)msg.obj;
                        if(!isEmpty(list)){
                            hasFavorTrade = true;
                            list.add(0, TypesBean.getHotTypeBean());
                            textListAdater.clearItems();
                            textListAdater.addItems(list);
                            // This break leaves the outer switch, so the requestFocus below is
                            // skipped after a successful update.
                            break;
                        }
                    }else if(msgResult == 0){
                        hasFavorTrade = false;
                        List<TypesBean> list = TypesBean.getNotLoginTypesBean();
                        textListAdater.clearItems();
                        textListAdater.addItems(list);
                    }
                    viewFlow.requestFocus();
                }
                break;
            case INIT_FAVOR_DATA_FROMDB:
                {
                    List<TypesBean> list = (List<TypesBean>)msg.obj;
                    // A non-empty database list is shown with the hot entry first; an empty one
                    // resets to the logged-out entries only while hasFavorTrade is still true, so
                    // repeated empty results do not rebuild the list.
                    if(!isEmpty(list)){
                        hasFavorTrade = true;
                        list.add(0, TypesBean.getHotTypeBean());
                        textListAdater.clearItems();
                        textListAdater.addItems(list);
                    }else{
                        if(hasFavorTrade){
                            hasFavorTrade = false;
                            List<TypesBean> tlist = TypesBean.getNotLoginTypesBean();
                            textListAdater.clearItems();
                            textListAdater.addItems(tlist);
                        }
                        
                        LogCat.v("设置滚动条显示");
                        viewFlow.requestFocus();
                    }
                }
                break;
            }
        }
    };


	
	/**
	 * Reloads favourites from the local database through a new task on the live instance; does
	 * nothing if no IndexView exists.
	 */
	public static void notifyChangedTradeFavor(){
		if(indexView != null){
			LogCat.i("notifyChangedTradeFavor x********");
			indexView.asyTask().execute(INIT_FAVOR_DATA_FROMDB);
		}
	}
	
	/**
	 * Skips the database and posts INIT_FAVOR_DATA_FROMDB straight to the handler with no list
	 * attached, so msg.obj is null there.
	 */
	public static void notifyLoginOut(){
	    if(indexView != null){
            LogCat.i("notifyLoginOut x********");
            indexView.handler.sendEmptyMessage(INIT_FAVOR_DATA_FROMDB);
        }
	}

	

	@Override
	protected void onDestroy() {
		// Clearing the static reference stops the notify methods from reaching a destroyed
		// activity.
		indexView = null;
		super.onDestroy();
	}
	
	private boolean preIsLogined;
	@Override
	protected void onResume() {
	    LogCat.i("IndexView onResume");
        boolean isLogined = isLoging();
        if(!isLogined){
            operaType = 1;
            if(preIsLogined){
                loginBtn.setText(getString(R.string.user_login));
                // Posted directly with no list, like notifyLoginOut, so the favourites shown are
                // dropped without reading the database.
                handler.sendEmptyMessage(INIT_FAVOR_DATA_FROMDB);
            } 
        }else{
            operaType = 2;
            if(!preIsLogined){
                loginBtn.setText(getStr(R.string.user_search));
                asyTask().execute(INIT_FAVOR_DATA_FROMDB);
            } 
        }
        if(System.currentTimeMillis() - updateTime >= 30 * 60000){
            asyTask().execute(EXE_INITIALIZATION);
            if(isLogined){
                asyTask().execute(UPDATE_CONCERN_INTDUSTRY);
            } 
        }else{
            if(isLogined && !preIsLogined){
                asyTask().execute(UPDATE_CONCERN_INTDUSTRY);
            }
        }
        // Updated only after the checks above, which compare against the previous value.
        preIsLogined = isLogined;
		super.onResume();
	}
	
	/**
	 * Ends the loading state and shows the carousel and the list; the dots appear only for two or
	 * more pages, so a totalPage of 1 hides them. The adapter is set last, after the side buffer
	 * and the indicator.
	 */
	void initViewFlow(int totalPage){
		loadingDone(true, null);
		viewFlow.setVisibility(View.VISIBLE);
		listView.setVisibility(View.VISIBLE);
		if(totalPage <= 1){
			dotLayout.setVisibility(View.GONE);
			indic.setVisibility(View.GONE);
		}else{
			dotLayout.setVisibility(View.VISIBLE);
			indic.setVisibility(View.VISIBLE);
		}
		viewFlow.setSelection(0);
		viewFlow.setmSideBuffer(totalPage);
		viewFlow.setFlowIndicator(indic);
		viewFlow.setAdapter(exhotAdapter);
	}

	@Override
	public void onClick(View v) {
		int viewID = v.getId();
		switch (viewID) {
		case R.id.leftBtn :
			LogCat.d("按行业浏览展会");
			IntentHelper.showTradeView(context);
			break;
		case R.id.rightBtn :
			if(operaType == 1){
				LogCat.v("登录");
				IntentHelper.showUserLogin(this,-1);
			}else {
				LogCat.v("搜索");
				IntentHelper.showSearch(this);
			}
			break;	
		}
	}

	@Override
	public void onRetryClick(View view) {
		LogCat.v("重试按钮事件响应方法");
		inLoading();
		// A retry uses EXE_REFRESH, which the handler treats the same as EXE_INITIALIZATION.
		asyTask().execute(EXE_REFRESH);
	}
	

	@Override
	public void onListItemPartClick(View view, Object obj, int state) {
		int viewID = view.getId();
		// The cast takes the adapter's object to be an ExhibitHotBean; state is not used, and only
		// the item layout part opens the detail screen with the bean's ID.
		ExhibitHotBean bean = (ExhibitHotBean)obj;
		if(viewID == R.id.hotExhibitItemLayout){
			LogCat.v("详情操作!");
			IntentHelper.showExhInforMain(context,bean.ID,"",1);
		}
	}



	@SuppressWarnings("unchecked")
	@Override
	protected AsyncTask<Object, Integer, Object> asyTask() {
		// A new task is built on every call because an AsyncTask instance can be executed only
		// once; the first parameter is the task id.
		AsyncTask<Object, Integer, Object> atask = new AsyncTask<Object, Integer, Object>(){

            @Override
            protected Object doInBackground(Object... params) {
                // msg.what is set to the task id so handler dispatches on the same constants.
                Message msg = Message.obtain();
                if(isEmpty(params)){
                    msg.what = EXE_ERROR;
                    handler.sendMessage(msg);
                }else{
                    int taskID = (Integer)params[0];
                    msg.what = taskID;
                    switch (taskID) {
                    case EXE_INITIALIZATION:
                    case EXE_REFRESH:
                        LogCat.i(TAG,"获取新热门展览" + ".......Start");
                        // queryHotExhib runs here on the background thread; its PageResult goes to
                        // the handler, which reads the code.
                        msg.obj = httpClient.queryHotExhib();
                        handler.sendMessage(msg);
                        break;
                    case UPDATE_CONCERN_INTDUSTRY:
                        {
                            updateTime = System.currentTimeMillis();
                            // updateTime is set before the request, so a failed request also
                            // delays the next timed refresh by thirty minutes.
                            PageResult<TypesBean> result = httpClient.queryFavor(TypesBean.class, 5, 1, 100);
                            int code = result.getCode();
                            msg.arg1 = code;
                            
                            List<TypesBean> list = result.getRecords();
                            // A null record list becomes empty so the copy and the DAO call below
                            // always get a list.
                            if(list == null){
                                list = new ArrayList<TypesBean>();
                            }
                            // The handler gets a copy, so the hot entry it inserts at index 0
                            // never reaches the list synced to the database.
                            List<TypesBean> list1 = new ArrayList<TypesBean>();
                            list1.addAll(list);
                            msg.obj = list1;
                            handler.sendMessage(msg);
                            // The database is synced after the message is posted and only for
                            // codes 1 and 0; other codes leave the stored favourites untouched.
                            if(code == 1 || code == 0){
                                TradeFavorDao dao = new TradeFavorDao(context);
                                String userID = SessionData.getInstance(context).getUid();
                                dao.asyncTradeTypes(list, userID);
                            }
                        }
                        break;
                    case INIT_FAVOR_DATA_FROMDB:
                        {
                            // Favourites are read for the uid of the current session.
                            TradeFavorDao dao = new TradeFavorDao(context);
                            String userID = SessionData.getInstance(context).getUid();
                            List<TypesBean> list = dao.queryFavorTrades(userID);
                            // An empty DB result is posted too, so the handler drops the
                            // favored industries no longer stored.
                            msg.obj = list;
                            handler.sendMessage(msg);
                        }
                        break;
                    }
                }
                return null;
            }  
        };
        return atask;
	}
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){
	    @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // Items come from the parent's adapter, so rows are matched by TypesBean ID rather
            // than by position.
            Adapter adapter = parent.getAdapter();
            Object obj = adapter.getItem(position);
            if(obj != null && obj instanceof TypesBean){
                TypesBean bean = (TypesBean)obj;
                
                if(bean.ID.equals(TYPE_HOT_EXHIBITION)){
                    LogCat.d("热门展会推荐");
                    IntentHelper.showExhibList(context, true, getString(R.string.hotExhibitorTitle),"",R.integer.type_hotExibitor);
                }else if(bean.ID.equals(TYPE_CONCERN_INDUSTRY)){

                    LogCat.d("设置我关注的行业");
                    // Setting favourite industries needs a login; otherwise dialog 2 is shown with
                    // mDialogMsg set to the no-login tip.
                    if(isLoging()){
                        IntentHelper.showSetOption(context, R.integer.type_industry);
                    }else{
                        mDialogMsg = getString(R.string.noLoginTip);
                        showDialog(2);
                    }
                }else if(bean.ID.equals(TYPE_INDUSTRY_EXHIBITION)){
                    LogCat.d("按行业浏览展会");
                    IntentHelper.showTradeView(context);
                }
                else{
                    LogCat.d("其他行业类型"+bean.getName());
                    IntentHelper.showExhibListHasTab(context,bean.getName(),bean.ID);
                }
            }
        }
	};
	/**
	 * Registered in onCreate; quit only closes the dialog, while finish also opens the login
	 * screen with -1 as its second argument.
	 */
	MyHandler dialogHandler = new MyHandler(){
        @Override
        public void setResult(Object obj) {
        }
        
        @Override
        public void quit() {
            closeDialog();
        }
        
        @Override
        public void finish() {
            closeDialog();
            IntentHelper.showUserLogin(context,-1);
        }
    };
}
