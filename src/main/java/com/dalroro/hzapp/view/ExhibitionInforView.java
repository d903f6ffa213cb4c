/*
 * Shows the details of one exhibition, whose id arrives in the intent extras. onCreate calls
 * initUI, which builds the header buttons and the bottom tab bar and then starts asyTask with
 * EXE_INITIALIZATION. The background task fetches the record through HttpClient and posts it to
 * handler, which stores ebean and calls addExheaderComp to fill the header and build a module grid
 * from the record's non-empty fields. Follow, apply and back-key actions start further asyTask
 * requests; their results return through handler and update SharedPreferences counters keyed by
 * uid. ebean is shared state read by most click paths and background branches, so those depend on
 * a successful load.
 */
package com.dalroro.hzapp.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalroro.android.common.utils.DateFormatUtils;
import com.dalroro.android.common.utils.DialogUtils;
import com.dalroro.android.common.utils.LogCat;
import com.dalroro.android.common.utils.MyHandler;
import com.dalroro.android.common.utils.Result;
import com.dalroro.hzapp.R;
import com.dalroro.hzapp.bean.ExhibitionBean;
import com.dalroro.hzapp.bean.HistoryBean;
import com.dalroro.hzapp.dao.impl.HistoryDao;
import com.dalroro.hzapp.net.HttpClient;
import com.dalroro.hzapp.utils.IntentHelper;
import com.dalroro.hzapp.utils.SessionData;
import com.dalroro.hzapp.view.adapter.GridViewAdapter;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 展会信息
 */
public class ExhibitionInforView extends BaseActivity implements OnClickListener{

	/**
	 * guanzhuBtn is the right header button and baomingBtn the second right button. Both stay
	 * unclickable until addExheaderComp runs, and baomingBtn is shown only when the record's
	 * IsCooperation is 1.
	 */
	private Button guanzhuBtn,baomingBtn;

	/**
	 * Read from the intent extra "id". It stays null when the extra is missing or empty, and
	 * initUI then reports a load failure instead of sending a request.
	 */
	private String exId;

	/**
	 * Null until handler gets a result with code 1; the grid, the follow and apply clicks and the
	 * history save all read it.
	 */
	private ExhibitionBean ebean;

	/**
	 * The activity itself, kept for intents, preferences, HttpClient and the adapter, including
	 * inside anonymous listeners and the background task.
	 */
	private Context ctx;

	final static String tag = "ExhibitionInforView";
	
	/**
	 * The request codes go both to asyTask() and to handler as msg.what. EXE_INITIALIZATION loads
	 * the details, EXE_ERROR reports a call without arguments, EXE_UPDATE saves browsing history,
	 * and these two cover follow and apply.
	 */
	final static int COLLECT_OPEART = 1002;
	/**
	 * Its reply carries the join state from checkJoinState in msg.arg1, which handler uses to
	 * choose between check-in and the apply view.
	 */
	final static int APPLY_OPEART = 1003;
	
	/**
	 * Read in onResume and onClick for the uid and the per-exhibition apply flag; the handler
	 * branches fetch their own instance through getSPF.
	 */
	SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		// The layout must be set before initUI, because every findViewById there depends on it.
		setContentView(R.layout.exhibit_infor);
		
		ctx = this;
		
		sp = getSPF(ctx);
		
		// Registers dialogHandler with the base activity before any showDialog call can need it.
		setMyHandler(dialogHandler);

		initUI();
	}

	void initUI(){
		// The loading state stays until loadingDone is called, either by a handler branch or by
		// the failure branch below.
		inLoading();
		showHeader();
		setTitleTxt(R.string.exhInforTitle);
		
		Button btn = createLeftBtn(R.drawable.btn_back_selector,"",0, 0);
		btn.setOnClickListener(this);
		
		guanzhuBtn = createRightBtn(R.drawable.btn_index_selector,"关注",0, 0);
		guanzhuBtn.setOnClickListener(this);
		// Kept unclickable until the record loads, so onClick does not read ebean while it is
		// still null.
		guanzhuBtn.setClickable(false);
		
		// rightBtn2 comes from the layout rather than from createRightBtn and stays hidden until
		// addExheaderComp checks IsCooperation.
		baomingBtn = (Button) findViewById(R.id.rightBtn2);
		baomingBtn.setVisibility(View.GONE);
		baomingBtn.setBackgroundResource(R.drawable.btn_index_selector);
		baomingBtn.setOnClickListener(this);
		baomingBtn.setClickable(false);

		initBottom();
		
		Bundle bundle = getIntent().getExtras();
		// The id is taken only when non-empty, and the notify_content dialog is shown only in that
		// case.
		if (bundle != null && !isEmpty(bundle.getString("id"))) {
			exId = bundle.getString("id");
			
			String content = bundle.getString("notify_content");
			
			if(content != null && !content.equals("")){
				// Shows the pushed notify_content text as a dialog over topActivity before the
				// details load.
				Dialog dia = DialogUtils.createDialog(topActivity, 3, content, null);
				dia.show();
			}
		}
		if (exId != null && !exId.equals("")) {
			// The result comes back through handler with what EXE_INITIALIZATION, which fills ebean
			// and the header.
			asyTask().execute(EXE_INITIALIZATION);
		} else {
			// No request is sent; the page goes straight to its failure state.
			loadingDone(false, "加载展会详情失败!");
		}
	}
	
	void initBottom() {

		LayoutInflater mInflater = LayoutInflater.from(ctx);
		LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);

		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		// 获得手机的宽度
		int sw = dm.widthPixels;

		String[] tabTxt = res.getStringArray(R.array.tabTxtArray);
		String[] tabBg = res.getStringArray(R.array.tabBgArray);

		// Each tab gets a fifth of the screen width; for example, a 1080 px wide screen gives 216
		// px per tab.
		int width = sw / 5;
		int height = LinearLayout.LayoutParams.WRAP_CONTENT;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);

		// tabTxt and tabBg are parallel arrays, with entry i of each belonging to the same tab, so
		// tabBg needs at least as many entries as tabTxt.
		for (int i = 0; i < tabTxt.length; i++) {

			View convertView = mInflater.inflate(R.layout.tabhost_item, null);
			convertView.setLayoutParams(params);
			
			ImageView image = (ImageView) convertView.findViewById(R.id.image);
			// Resolves the resource name to a drawable id at runtime in the app package;
			// getIdentifier returns 0 when no resource has that name.
			int drawableId = res.getIdentifier(tabBg[i], "drawable", "com.dalroro.hzapp");
			image.setBackgroundResource(drawableId);
			
			// Only the first tab gets the selected background.
			if (i == 0) {
				convertView.setBackgroundResource(R.drawable.tab_select);
			}

			TextView text = (TextView) convertView.findViewById(R.id.title);
			int textId = res.getIdentifier(tabTxt[i], "string", "com.dalroro.hzapp");
			text.setText(textId);
			// 以文字资源 id 作为 view id，点击时据此判断选项卡
			convertView.setId(textId);
			
			// Maps the clicked tab's string id to a position, opens MainView with "tab_position"
			// and closes this page. An id matching no case keeps position 0.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					int id = v.getId();
					LogCat.i(" tab onclick name= " + getString(id));

					int position = 0;
					switch (id) {
					case R.string.tab_home_index:
						position = 0;
						break;

					case R.string.tab_home_information:
						position = 1;

						break;
					case R.string.tab_home_quickmark:
						position = 2;
						break;
					case R.string.tab_home_mine:
						position = 3;

						break;
					case R.string.tab_home_more:
						position = 4;
						break;
					}

					Intent it = new Intent(ctx, MainView.class);
					it.putExtra("tab_position", position);
					ExhibitionInforView.this.startActivity(it);

					ExhibitionInforView.this.finish();
				}
			});

			bottomLayout.addView(convertView);
		}
	}


	/**
	 * 填充展会头部信息
	 */
	void addExheaderComp(){

		// Covers a successful response whose record is null; the user sees the retry message.
		if(ebean == null){
			LogCat.e(tag,"ExhibitionBean is null");
			loadingDone(false, "数据加载有错误!请点击");
			return;
		}
		
		
		guanzhuBtn.setClickable(true);
		baomingBtn.setClickable(true);

		// An IsCooperation value of 1 shows the apply button, and any other value hides it.
		if(ebean.IsCooperation != 1){
			baomingBtn.setVisibility(View.GONE);
		}else{
			baomingBtn.setVisibility(View.VISIBLE);
		}

		TextView hNameTxt = (TextView)  findViewById(R.id.hNameTxt);
		hNameTxt.setText(ebean.getName());

		ImageView hImg = (ImageView) findViewById(R.id.hImg);
		loadImage(ebean.getUrl(), hImg,null,R.drawable.fault_photo);

		TextView hTimeTxt = (TextView) findViewById(R.id.hTimeTxt);
		// Joins the start and end times into one display string using the given pattern.
		String dateTime = DateFormatUtils.formatDateTime(ebean.DateStart, ebean.DateEnd, "yyyy-MM-dd HH:mm:ss");
		hTimeTxt.setText(dateTime);

		TextView hpavilionTxt = (TextView) findViewById(R.id.hpavilionTxt);
		String pavilionName = ebean.getVenueName();
		if (TextUtils.isEmpty(pavilionName)) {
			hpavilionTxt.setVisibility(View.GONE);
		} else {
			hpavilionTxt.setVisibility(View.VISIBLE);
			hpavilionTxt.setText(pavilionName);
		}
		TextView hAddressTxt = (TextView) findViewById(R.id.hAddressTxt);
		String address = ebean.getAddress();
		if (TextUtils.isEmpty(address)) {
			hAddressTxt.setVisibility(View.GONE);
		} else {
			hAddressTxt.setVisibility(View.VISIBLE);
			hAddressTxt.setText(address);
			// The listener is set only when an address exists, so onClick's map case is reached
			// only with a non-empty address.
			hAddressTxt.setOnClickListener(this);
		}

		/*
		 * 功能模块显示
		 */
		addExhContentComp();

		ScrollView scrollView = (ScrollView)findViewById(R.id.scrollView1);
		// Posting runs the scroll after the next layout pass, once the grid content has been
		// measured, so the page opens at the top.
		scrollView.post(new Runnable() {
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_UP);
			}
		});

		loadingDone(true, null);
	}
	
	
	
	void addExhContentComp() {
		
		LinearLayout gridLayout = (LinearLayout)findViewById(R.id.gridLayout);
		// Hidden first, so a null record leaves the grid section invisible.
		gridLayout.setVisibility(View.GONE);
		
		if(ebean == null){
			LogCat.e(tag,"ExhibitionBean is null");
			return;
		}
		
		gridLayout.setVisibility(View.VISIBLE);

		MyGridView gridView = (MyGridView)findViewById(R.id.gridViewItem);
		// 设置选中view不可见
		gridView.setSelector(android.R.color.transparent);
		gridView.setNumColumns(3);
		gridView.setGravity(Gravity.CENTER);
		gridView.setHorizontalSpacing(10);
		gridView.setVerticalSpacing(5);
		
		// Holds string resource ids. Each id is both the cell content and the key the click switch
		// matches on, and the order of the checks below sets the cell order.
		List<Integer> listModule = new ArrayList<Integer>();

		if(!isEmpty(ebean.ExhibitonRemark))
			listModule.add(R.string.exexhibition_infor_ExhiDeta);// 展会介绍

		if(!isEmpty(ebean.HostInfo))
			listModule.add(R.string.exexhibition_infor_OrgaIntr);// 主办介绍

		if(ebean.CompanyNum > 0)
			listModule.add(R.string.exexhibition_infor_Exhibitors);// 参展商

		if(ebean.ActivityNum > 0)	
			listModule.add(R.string.exexhibition_infor_ConcEvent);// 相关活动

		if(ebean.NewsCount > 0)
			listModule.add(R.string.exexhibition_infor_ExhiInfor);// 展会资讯

		if(!isEmpty(ebean.WeiboID))
			listModule.add(R.string.exexhibition_infor_OffiMicr);// 官方微博

		if(ebean.HistoryCount > 0)
			listModule.add(R.string.exexhibition_infor_PrevExhi);// 往届展会

		if(!isEmpty(ebean.hotRecommend))
			listModule.add(R.string.exexhibition_infor_ExhiComm);// 产品推荐

		if(!isEmpty(ebean.pictures))
			listModule.add(R.string.exexhibition_infor_ExhiSite);// 展会现场

		if(!isEmpty(ebean.FloorPlan))
			listModule.add(R.string.exexhibition_infor_FloorPlan);// 展位图

		if(!isEmpty(ebean.files))
			listModule.add(R.string.exexhibition_infor_Material);// 展会资料

		// The adapter is set to show images and not text for the module ids.
		GridViewAdapter<Integer> gridAdapter = new GridViewAdapter<Integer>(ctx, listModule, R.layout.gridview_infor_type_item);
		gridAdapter.setImgeShow(true);
		gridAdapter.setShowImageOrText(1);
		gridAdapter.setSelectorBg(R.drawable.gridbg_border_selector);
		gridAdapter.setSelectorFont(R.color.text_infor_selector);
		gridAdapter.setTextShow(false);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each item is the Integer resource id added to listModule, so the switch can
				// match it against the same constants.
				Object obj = parent.getItemAtPosition(position);
				if(obj != null && obj instanceof Integer){
					int resid = ((Integer)obj).intValue();

					switch (resid) {

					case R.string.exexhibition_infor_ExhiDeta:

						LogCat.v("展会介绍");
						IntentHelper.showExhbitionIntro(ctx,getString(R.string.exexhibition_infor_ExhiDeta),ebean.ExhibitonRemark);
						break;
					case R.string.exexhibition_infor_OrgaIntr:
						LogCat.v("主办介绍");
						IntentHelper.showExhbitionIntro(ctx,getString(R.string.exexhibition_infor_OrgaIntr),ebean.HostInfo);
						break;

					case R.string.exexhibition_infor_Exhibitors:
						
						IntentHelper.showEnterpriseAct(ctx, ebean.ID);
						break;
					case R.string.exexhibition_infor_ConcEvent:
						IntentHelper.showEventTab(ctx, ebean.ID, "", 0);
						break;
					case R.string.exexhibition_infor_ExhiInfor:

						IntentHelper.showMessageList(ctx, true, getString(R.string.exexhibition_infor_ExhiInfor), ebean.ID, "");
						break;
					case R.string.exexhibition_infor_OffiMicr:
						String weiboId = ebean.WeiboID;
						if(isEmpty(weiboId)) {
							showToast(ctx, "暂无官方微博信息!");
						}else{
							String url;
							
							if(weiboId.startsWith("http://") || weiboId.startsWith("https://")){
								url = weiboId;
							}else{
								url = "http://m.weibo.cn/u/"+URLEncoder.encode(weiboId);
							}
							
							IntentHelper.showWeb(ctx, url);
						}
						break;

					case R.string.exexhibition_infor_PrevExhi:
						// Opens the previous-editions list for this exhibition's ID with a list
						// type taken from an integer resource.
						IntentHelper.showExhibList(ctx, true, getStr(R.string.pastReviewTitle), ebean.ID, R.integer.type_wangJieExh);
						break;

					case R.string.exexhibition_infor_ExhiComm:

						// The list is cast to Serializable so it can travel in the intent.
						IntentHelper.showGalleryPhoto(ctx,ebean.ID,4,getString(R.string.produceTitle),(Serializable)ebean.hotRecommend);
						break;

					case R.string.exexhibition_infor_ExhiSite:
						LogCat.v("展会现场");
						IntentHelper.showGalleryPhoto(ctx,ebean.ID,1,getString(R.string.xianchangTitle),(Serializable)ebean.pictures);
						break;

					case R.string.exexhibition_infor_FloorPlan:
						LogCat.v("展位图");
						IntentHelper.showBoothPlan(ctx,ebean.FloorPlan);

						break;
					case R.string.exexhibition_infor_Material:
						LogCat.v("展会资料");
						IntentHelper.showFilesData(ctx,getString(R.string.exexhibition_infor_Material),(Serializable)ebean.files);
						break;

					default:
						LogCat.v("default");
						break;
					}
				}
			}
		});
	}
		
	@Override
	public void onRetryClick(View v) {
		// Retries by running the same initialization request again, with the loading state shown.
		inLoading();
		asyTask().execute(EXE_INITIALIZATION);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The key is uid + "_exhibition_" + exId; for example, uid "u7" and exId "42" give
		// "u7_exhibition_42". It is checked on every resume, so the label reflects an apply
		// recorded while another page was open.
		String uid = sp.getString("uid", "");
		int isApply = sp.getInt(uid+"_exhibition_"+exId, -1);
		if(isApply == 1){
			baomingBtn.setText("签到");
		}else{
			baomingBtn.setText("报名");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rightBtn:
			
			LogCat.v("关注收藏操作!");
			// A user who is not logged in gets dialog 2, whose finish callback in dialogHandler
			// opens the login page.
			if(!isLoging()){
				mDialogMsg = getString(R.string.noLoginTip);
				showDialog(2);
				return;
			}
			// Sends -1 to unfollow when IsFavor is 1, and 1 to follow otherwise. That second
			// argument comes back as msg.arg2.
			if(ebean.IsFavor ==  1){
				mDialogMsg = "请稍等...";
				showDialog(1);
				asyTask().execute(COLLECT_OPEART,-1);
			}else{
				mDialogMsg = "请稍等...";
				showDialog(1);
				asyTask().execute(COLLECT_OPEART,1);
			}
			
			break;
			
		case R.id.leftBtn:
			// The back button reuses the back-key path so that browsing history is saved, then
			// closes the page, which a key-down alone does not.
			onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			finish();
			break;
			
		case R.id.hAddressTxt:
			//地址导航
			IntentHelper.showMap(this,ebean.getAddress(),"");
			break;
		case R.id.rightBtn2:
			
			LogCat.v("报名操作!");
			
			String uid = sp.getString("uid", "");
			if(isEmpty(uid)){
				mDialogMsg = getString(R.string.noLoginTip);
				showDialog(2);
				return;
			}
			
			// Uses ebean.ID, which handler's apply branch also uses when it writes this key.
			int isApply = sp.getInt(uid+"_exhibition_"+ebean.ID, -1);
			
			// Already applied: the check-in page opens directly without a network call.
			if(isApply == 1){
				baomingBtn.setText("签到");
				IntentHelper.showUserCheck(ctx);
			}else{
				mDialogMsg = "请稍等...";
				showDialog(1);
				asyTask().execute(APPLY_OPEART);
			}
			
			break;
		default:
			
			
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// History is saved only once the record has loaded, because the EXE_UPDATE branch reads
		// ebean's fields.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			LogCat.i(tag,"返回保存展览浏览记录");
			if(ebean != null){
				asyTask().execute(EXE_UPDATE);
			}
			System.gc();
		}
		// The base class still handles the key, so a real back press closes the page normally.
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * Callbacks for the base dialogs: quit just closes the dialog, finish also opens the login
	 * page, and setResult ignores its argument.
	 */
	MyHandler dialogHandler = new MyHandler() {
		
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
			IntentHelper.showUserLogin(ctx,-1);
		}
	};

	
	/**
	 * Created as a field of the activity, so it is bound to the main thread's looper and can touch
	 * views for results posted from doInBackground.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {


			int what = msg.what;

			// EXE_ERROR comes from asyTask() being run without arguments.
			if(what == EXE_ERROR){

				loadingDone(false, "数据加载有错误!请点击");

			}else if(what == EXE_INITIALIZATION){

				// The cast depends on the EXE_INITIALIZATION branch of asyTask always putting a
				// Result<ExhibitionBean> in msg.obj.
				Result<ExhibitionBean> result = (Result<ExhibitionBean>)msg.obj;

				int code = result.getCode();

				// Code 1 means success, 0 means no exhibition data, and any other code is treated
				// as a load error with retry.
				if(code == 1){
					ebean = result.getRecord();
					if(ebean.IsFavor == 1){
						//已关注
						guanzhuBtn.setText("已关注");
					}else{
						guanzhuBtn.setText("关注");
					}
					addExheaderComp();
				}else if(code == 0){
					loadingDone(false, "暂时没有展览信息!");
				}else{
					loadingDone(false, "数据加载有错误!请点击");
				}
			}else if(what == APPLY_OPEART ){
				
				closeDialog();
				
				// Marks that the join state has been checked for this record, whatever the result.
				ebean.hasCheckApply = true;
				
				// arg1 equal to 1 means the user has already joined: the per-exhibition flag and
				// the joined count are saved, and the check-in page opens. Any other value opens
				// the apply view.
				int isApply = msg.arg1;
				if(isApply == 1){
					ebean.hasApply = true;
					SharedPreferences sp = getSPF(ctx);
					String uid = sp.getString("uid", "");
					// The count key is "apply_zhanhui_" + uid and starts at 0 when absent.
					int num =sp.getInt("apply_zhanhui_"+uid, 0);
					//报名展会个数+1
					num++;
					
					Editor edit = sp.edit();
					edit.putInt(uid+"_exhibition_"+ebean.ID, 1);
					edit.putInt("apply_zhanhui_"+uid, num);
					edit.commit();
					showToast(ctx,"您在其他地方已经报名"+ebean.getName());
					baomingBtn.setText("签到");
					IntentHelper.showUserCheck(ctx);
				}else{
					IntentHelper.showApplyView(ctx,ebean.ID,1);
				}
			}else if(what == COLLECT_OPEART){
				closeDialog();
				
				SharedPreferences sp = getSPF(ctx);
				String uid = sp.getString("uid", "");
				int num =sp.getInt("favor_zhanlan_"+uid, 0);
				
				// arg1 is the uploadFavor result, where 1 means success; arg2 says which operation
				// was asked for.
				int isOperation = msg.arg1;
				
				if(isOperation == 1){
					
					//1为关注操作，-1为取消关注操作
					if(msg.arg2 == 1){
						ebean.IsFavor = 1;
						guanzhuBtn.setText("已关注");
						num++;
					}else if(msg.arg2 == -1){
						ebean.IsFavor = -1;
						guanzhuBtn.setText("关注");
						// The count is never decremented below zero; for example, a stored 0 stays
						// 0 after an unfollow.
						if(num > 0)
							num--;
					}
					
					Editor edit = sp.edit();
					edit.putInt("favor_zhanlan_"+uid, num);
					edit.commit();
				}else{
					if(msg.arg2 == 1){
						showToast(ctx, "关注失败!");
					}else if(msg.arg2 == -1){
						showToast(ctx, "取消关注失败!");
					}
				}
			}

		}
	};


	@Override
	protected AsyncTask<Object, Integer, Object> asyTask(){

		// A new AsyncTask is built on every call, because an AsyncTask instance can only be
		// executed once.
		return new AsyncTask<Object, Integer, Object>() {  
			protected Object doInBackground(Object... obj) {
				Message msg = Message.obtain();
				// Each branch runs the network or database call off the main thread and hands the
				// result to handler, which updates the UI. The EXE_UPDATE branch sends no message
				// back.
				if(isEmpty(obj)){
					msg.what = EXE_ERROR;
					handler.sendMessage(msg);
				}else{

					// obj[0] is always the request code; COLLECT_OPEART also needs obj[1], the
					// follow direction.
					int what = (Integer) obj[0];
					msg.what = what;

					if(what == EXE_INITIALIZATION){

						HttpClient client = new HttpClient(ctx);
						Result<ExhibitionBean> result = client.viewExhibInfo(exId);
						msg.obj = result;
						handler.sendMessage(msg);

					}else if(what == COLLECT_OPEART){
						
						String zid = ebean.ID;
						int isOperation = (Integer) obj[1];
						
						HttpClient client = new HttpClient(ctx);
						// The result goes back as arg1 and the requested direction as arg2, so the
						// handler can update the label and the count.
						int result = client.uploadFavor(zid, 1, isOperation);
						msg.arg1 = result;
						msg.arg2 = isOperation;
						handler.sendMessage(msg);
					} else if(what == APPLY_OPEART){
						String zid = ebean.ID;

						HttpClient client = new HttpClient(ctx);
						int result = client.checkJoinState(zid, 1);
						
						msg.arg1 = result;
						handler.sendMessage(msg);
					}else if(what == EXE_UPDATE){
						HistoryDao histroyDao = new HistoryDao(ctx);
						HistoryBean history = new HistoryBean();

						// The uid comes from SessionData here, while the other paths read it from
						// preferences.
						String uid = SessionData.getInstance(ctx).getUid();
						history.uid = uid;
						history.exhId = ebean.ID;
						history.srcId = ebean.ID;
						history.name = ebean.getName();
						history.dateStart = ebean.DateStart;
						history.dateEnd = ebean.DateEnd;
						history.address = ebean.getAddress();
						history.isCooperation = ebean.IsCooperation;
						history.isRecommendation = ebean.IsRecommend;
						history.type = 1;

						histroyDao.save(history);
					}

				}
				// The return value goes unused, since every result travels through handler.
				return null;
			}

		};
	}
	
	
}
