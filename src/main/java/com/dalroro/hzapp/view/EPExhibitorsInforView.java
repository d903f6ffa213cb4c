/*
 * Shows the detail screen for one exhibitor of an exhibition. onCreate builds the header, a bottom
 * tab bar and a three-column grid, then starts a background load keyed by the "id" and "id2"
 * intent extras. asyTask runs the network or database work off the main thread and posts a Message
 * to handler. On the main thread, handler fills the views, enables the follow button and builds
 * the module grid from whichever fields of the loaded bean hold data. The follow button toggles a
 * favourite on the server and keeps a per-user favourite count in shared preferences. Pressing
 * back saves a browsing history record before the activity finishes; exhInforBean is shared by all
 * of these and stays null until a successful load.
 */
package com.dalroro.hzapp.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.dalroro.android.common.utils.DialogUtils;
import com.dalroro.android.common.utils.LogCat;
import com.dalroro.android.common.utils.MyHandler;
import com.dalroro.android.common.utils.Result;
import com.dalroro.hzapp.R;
import com.dalroro.hzapp.bean.ContactBean;
import com.dalroro.hzapp.bean.ExhibitorsInforBean;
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
 * 企业详情界面，获取服务端的企业其他相关信息
 */
public class EPExhibitorsInforView extends BaseActivity implements
		OnClickListener {
	/*收藏&取消收藏任务*/
	static final int COLLECT_OPEART = 1002;
	/*本视图上下文*/
	private Context ctx;
	/*网络上传接收类*/
	HttpClient httpClient;
	/*关注按钮*/
	private Button guanzhuBtn;
	/*企业详情对象*/
	private ExhibitorsInforBean exhInforBean;
	/*展会ID*/
	private String exid;
	/*参展商Logo*/
	private ImageView hImg;
	/*参展商名称*/
	private TextView hNameTxt;
	/*展位ID号*/
	private TextView hTimeTxt;
	/*参展面积*/
	private TextView hpavilionTxt;
	/*企业地址*/
	private TextView hAddressTxt;
	/*栏目表格*/
	private MyGridView gridView;
	/*企业ID*/
	private String qiyeId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be set before initUI and initBottom, because both look up their views in
		// it with findViewById.
		setContentView(R.layout.exhibit_infor);
		
		// ctx is assigned before HttpClient is built and before initUI, which passes ctx on to the
		// dialogs and the background task.
		ctx = this;
		httpClient = new HttpClient(ctx);
		
		//创建标题栏
		initUI();
		initBottom();
	}
	
	void initUI(){
		showHeader();//必须第一步调用
		
		//Title
		setTitleTxt(R.string.epExhibitorInforTitle);
		
		//Left
		Button btn = createLeftBtn(R.drawable.btn_back_selector, "", 0, 0);
		btn.setOnClickListener(this);
		//Right
		guanzhuBtn = createRightBtn(R.drawable.btn_index_selector, "关注", 0, 0);
		guanzhuBtn.setOnClickListener(this);
		guanzhuBtn.setClickable(false);//加载详情后再使用
		
		hImg = (ImageView)findViewById(R.id.hImg);
		hNameTxt = (TextView)findViewById(R.id.hNameTxt);
		hTimeTxt = (TextView)findViewById(R.id.hTimeTxt);
		hpavilionTxt = (TextView)findViewById(R.id.hpavilionTxt);
		hAddressTxt = (TextView)findViewById(R.id.hAddressTxt);
		hAddressTxt.setVisibility(View.GONE);//不显示企业地址
		
		//初始化表格
		gridView = (MyGridView)findViewById(R.id.gridViewItem);
		gridView.setSelector(android.R.color.transparent);//背景
		gridView.setNumColumns(3);
		gridView.setGravity(Gravity.CENTER);
		gridView.setHorizontalSpacing(10);//间距
		gridView.setVerticalSpacing(5);//间距
		// "id" becomes exid, the exhibition id, and "id2" becomes qiyeId; both go to
		// viewExhibitorInfo. With no extras both stay null and the request is still sent.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			exid = bundle.getString("id");//第一个参数
			qiyeId = bundle.getString("id2");//第二个参数（行业企业）
			
			String content = bundle.getString("notify_content");		
			// A non-empty "notify_content" extra is shown at once in a dialog, independently of
			// the detail load.
			if(content != null && !content.equals("")){
				DialogUtils.createDialog(topActivity, 3, content, null).show();//自定义对话框
			}
		}
		
		// The loading state begins before the request; handler ends it with loadingDone on every
		// result code of the EXE_INITIALIZATION message.
		inLoading();
		asyTask().execute(EXE_INITIALIZATION);//加载企业详情
	}
	
	/**创建底部按钮层*/
	void initBottom(){
		LayoutInflater mInflater = LayoutInflater.from(ctx);		
		LinearLayout bottomLayout = (LinearLayout)findViewById(R.id.bottomLayout);		
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		int sw = dm.widthPixels;
		String []tabTxt = res.getStringArray(R.array.tabTxtArray);
		String []tabBg = res.getStringArray(R.array.tabBgArray);
		// Each tab gets a fixed fifth of the screen width, e.g. a 1080 px wide screen gives 216 px
		// per tab.
		int width = sw/5;
		int height = LayoutParams.WRAP_CONTENT;
		LayoutParams params = new LayoutParams(width, height);
		// tabBg is read with the same index, so it needs at least as many entries as tabTxt.
		for(int i=0; i<tabTxt.length; i++){
			View convertView = mInflater.inflate(R.layout.tabhost_item, null);
			convertView.setLayoutParams(params);//必须设置，否则只靠权重分布按钮
			
			ImageView image = (ImageView)convertView.findViewById(R.id.image);
			// Tab icons and titles are resolved by resource name at run time; getIdentifier
			// returns 0 when no resource has that name.
			int drawableId = res.getIdentifier(tabBg[i], "drawable", "com.dalroro.hzapp");
			image.setBackgroundResource(drawableId);//设置图片
			//设置首页背景，高亮
			if(i == 0)
				convertView.setBackgroundResource(R.drawable.tab_select);			
			
			TextView text = (TextView)convertView.findViewById(R.id.title);
			int textId = res.getIdentifier(tabTxt[i], "string", "com.dalroro.hzapp");
			text.setText(textId);
			convertView.setId(textId);//后期可以通过getId()获得id号,注意：setId的是textId而不是i标号！
			
			convertView.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					// The view id is the tab's title string id, so this switch maps the title back
					// to a tab index; an id not listed leaves position 0, the first tab.
					int id = v.getId();
					LogCat.i(" tab onclick name= " + getString(id));
					
					int position = 0;
					switch(id){
					case R.string.tab_home_index:position = 0;break;
					case R.string.tab_home_information:position = 1;break;
					case R.string.tab_home_quickmark:position = 2;break;
					case R.string.tab_home_mine:position = 3;break;
					case R.string.tab_home_more:position = 4;break;
					}
					
					// MainView is opened on the chosen tab and this screen is finished, so tabs
					// leave the detail page instead of stacking on it.
					Intent it = new Intent(ctx, MainView.class);
					it.putExtra("tab_position", position);
					startActivity(it);
					finish();
				}
			});
			
			
			bottomLayout.addView(convertView);			
		}		
	}
	
	/**添加内容界面*/
	void addContentComp(){
		
		// Called only from handler after a successful load, so exhInforBean is non-null here.
		LogCat.i(exhInforBean.toString());
		
		//塞入数据
		loadImage(exhInforBean.Logo, hImg, null, R.drawable.fault_photo);
		hNameTxt.setText(exhInforBean.getName());
		
		// An empty booth number hides the booth row rather than showing a bare label; an area of
		// zero or less likewise hides the area row.
		if(!TextUtils.isEmpty(exhInforBean.Booth)){
			hTimeTxt.setText("展位号:" + exhInforBean.Booth);
		}else hTimeTxt.setVisibility(View.GONE);
		
		if(exhInforBean.Area > 0)
			hpavilionTxt.setText(formatStr(R.string.qiye_infor_zhanwei_area, exhInforBean.Area));
		else hpavilionTxt.setVisibility(View.GONE);
		
		
		
		//--------创建表格--------------//
		List<Integer> listModule = new ArrayList<Integer>();
		
		// Grid items are string resource ids, and a module is added only when its data exists. A
		// bean with only Brief and Email yields Introduction, Contact, Records and Notes.
		if(!TextUtils.isEmpty(exhInforBean.Brief))	//企业介绍
			listModule.add(R.string.firm_Introduction);
		// The contact module appears if any one of the seven contact fields is non-empty.
		if(!(TextUtils.isEmpty(exhInforBean.Contact)
				&& TextUtils.isEmpty(exhInforBean.MP)
				&& TextUtils.isEmpty(exhInforBean.Tell)
				&& TextUtils.isEmpty(exhInforBean.Fax)
				&& TextUtils.isEmpty(exhInforBean.Email)
				&& TextUtils.isEmpty(exhInforBean.Address)
				&& TextUtils.isEmpty(exhInforBean.URL)))
			listModule.add(R.string.firm_Contact);
		if(exhInforBean.NewsCount > 0)		//企业消息
			listModule.add(R.string.firm_Message);
		if(!isEmpty(exhInforBean.exhibitionProducts))//展出产品
			listModule.add(R.string.firm_Exhibits);
		if(!isEmpty(exhInforBean.hotProducts))		//热销产品
			listModule.add(R.string.firm_HotProducts);
		if(!isEmpty(exhInforBean.photos))			//现场环境
			listModule.add(R.string.firm_Site);
		if(!isEmpty(exhInforBean.SinaWeboID))		//官方微博
			listModule.add(R.string.firm_OffiMicr);
		// Records and feedback are added unconditionally, so the grid always has at least two
		// items.
		listModule.add(R.string.firm_Rrecords);		//参展记录
		listModule.add(R.string.firm_Notes);		//意见反馈

		GridViewAdapter<Integer> gridAdapter
						 = new GridViewAdapter<Integer>(ctx,
								 listModule,
								 R.layout.gridview_infor_type_item);
		gridAdapter.setImgeShow(true);
		gridAdapter.setShowImageOrText(1);
		gridAdapter.setSelectorBg(R.drawable.gridbg_border_selector);
		gridAdapter.setSelectorFont(R.color.text_infor_selector);
		gridAdapter.setTextShow(false);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The item is the string id put in listModule, so the switch below dispatches on
				// the module's title id.
				Object obj = parent.getItemAtPosition(position);
				if(obj != null && obj instanceof Integer){
					int resid = (Integer)obj;
					int type;
					String exNum;
					switch(resid){
					case R.string.firm_Introduction:
						IntentHelper.showExhbitionIntro(ctx, getString(R.string.firm_Introduction),exhInforBean.Brief);
						
						break;
					case R.string.firm_Contact:
						ContactBean contactBean=new ContactBean(exhInforBean.Tell,exhInforBean.Fax,exhInforBean.Address,exhInforBean.URL,exhInforBean.Email,exhInforBean.Contact);
						IntentHelper.showContact(ctx,contactBean);
						break;
					case R.string.firm_Message:
						IntentHelper.showMessageList(ctx, true, getString(R.string.firm_Message), exid, exhInforBean.ID);
						break;
					case R.string.firm_Exhibits://展览产品
						IntentHelper.showGalleryPhoto(ctx, exhInforBean.ID, 4, getString(R.string.firm_Exhibits), (Serializable)exhInforBean.exhibitionProducts);
						break;
					case R.string.firm_HotProducts:
						IntentHelper.showGalleryPhoto(ctx, exhInforBean.ID, 2, getString(R.string.firm_HotProducts), (Serializable)exhInforBean.hotProducts);
						break;
					case R.string.firm_Site:
						IntentHelper.showGalleryPhoto(ctx, exhInforBean.ID, 1, getString(R.string.firm_Site), (Serializable)exhInforBean.photos);
						break;
					case R.string.firm_OffiMicr:
						String weiboId = exhInforBean.SinaWeboID;
						if(isEmpty(weiboId)){
							showToast(ctx, "暂无企业微博信息!");//微博ID为空
						}else {
							if(!weiboId.startsWith("http://") && !weiboId.startsWith("https://"))
								weiboId = "http://m.weibo.cn/u/" + URLEncoder.encode(weiboId);//如果不是网站地址，那么组装URL操作
							IntentHelper.showWeb(ctx, weiboId);
						}
						break;
					case R.string.firm_Rrecords://参展商历届参展记录
						// An InTimes of 0 is passed as "1"; InTimes 3 gives "3".
						exNum = String.valueOf(exhInforBean.InTimes==0?1:exhInforBean.InTimes);	//参展届数
						IntentHelper.showExhiRecord(ctx, exhInforBean.ID, exhInforBean.Logo, exhInforBean.getName(), exNum);					
						break;
					case R.string.firm_Notes:
						type = 3;//参展商
						IntentHelper.showFeedBack(ctx,exhInforBean.getName(), type, exhInforBean.ID,exhInforBean.Booth);//展位号展商ID
						break;
					}
				}			
			}
		});
		//--------END表格创建--------//
		
	}

	//OnClickListener
	@Override
	public void onClick(View v) {
		// Both header buttons share this listener and are told apart by their view id.
		int key = v.getId();
		switch(key){
		case R.id.leftBtn:
			// Going through onKeyDown makes the back button also save the history record.
			onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			break;
		case R.id.rightBtn://关注操作
			LogCat.v("关注收藏操作!");
			// The dialog handler is set before either dialog opens, so the login prompt's confirm
			// and close reach dialogHandler.
			setMyHandler(dialogHandler);//设置对话框回调
			
			if(!isLoging()){
				mDialogMsg = getString(R.string.noLoginTip);
				showDialog(2);//未登录提示
				return;
			}//if用户未登录！
			
			// IsFavor 1 means already followed, so -1 is sent to unfollow; any other value sends 1
			// to follow.
			if(exhInforBean.IsFavor == 1){
				mDialogMsg = "请稍等...";
				showDialog(1);//加载中
				asyTask().execute(COLLECT_OPEART, -1);
			}else{
				mDialogMsg = "请稍等...";
				showDialog(1);//加载中
				asyTask().execute(COLLECT_OPEART, 1);
			}
			break;
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// The history task runs in the background after finish is called. If the bean never
			// loaded, the task's NullPointerException catch skips the save.
			asyTask().execute(EXE_UPDATE);	//产生一条活动浏览记录
			finish();	
			System.gc();
		}
		
		// super still receives the back key after the history task is started.
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected AsyncTask<Object, Integer, Object> asyTask() {
		// A new AsyncTask is built on every call because an AsyncTask instance can be executed
		// only once. params[0] is the action code; COLLECT_OPEART also needs params[1], 1 or -1.
		return new AsyncTask<Object, Integer, Object>(){
			
			@Override
			protected Object doInBackground(Object... params) {
				
				// The result goes back through handler, which runs on the main thread, because
				// views must not be touched here.
				Message msg = Message.obtain();
				// With no parameters, code EXE_ERROR is posted; the handler has no branch for it,
				// so nothing changes on screen.
				if(isEmpty(params)){
					msg.what = EXE_ERROR;//无任务
					handler.sendMessage(msg);
					return null;
				}
				
				int action = (Integer)params[0];
				msg.what = action;
				if(action == EXE_INITIALIZATION){
					//请求网络数据，链接服务器<参展商详情>
					Result<ExhibitorsInforBean> result = httpClient.viewExhibitorInfo(qiyeId, exid);
					int code =  result.getCode();
					msg.arg1 = code;
					Object record = result.getRecord();
					msg.obj = record;
					handler.sendMessage(msg);
				}else if(action == COLLECT_OPEART){//收藏&取消收藏操作
					String id = exhInforBean.ID;
					int favor = (Integer)params[1];
					// Type 3 matches the exhibitor type used for the history record and the
					// feedback screen.
					int code = httpClient.uploadFavor(id, 3, favor);
					msg.arg1 = code;
					// The requested favour value is echoed in arg2 so handler knows whether this
					// was a follow or an unfollow.
					msg.arg2 = favor;
					handler.sendMessage(msg);
				}else if(action == EXE_UPDATE){//保存浏览记录
					HistoryDao dao = new HistoryDao(ctx);
					HistoryBean bean = new HistoryBean();
					// Runs only for EXE_UPDATE and sends no message; a null bean or session value
					// ends in the empty catch, so no record is written.
					try {
						String uid = SessionData.getInstance(ctx).getUid();
						bean.uid = uid;	//用户ID
						bean.exhId = exid;//展会ID
						bean.srcId = exhInforBean.ID;	//本页面本企业ID
						bean.name = exhInforBean.getName();
						bean.address = exhInforBean.Booth;
						bean.type = 3;//参展商
						dao.save(bean);
						LogCat.i("保存活动浏览记录");
					}catch(NullPointerException e){}
				}
				
				return null;
			}
		};
	}
	
	
	
	//------------------------------------------------------------------------------Handler区域
	Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
		
			// A null message is treated as a failed load.
			if(msg == null){
				loadingDone(false, DATA_LOAD_ERROR);
				return ;//直接跳出
			}
				
			int what = msg.what;
			// Dispatches on the action code that doInBackground copied into msg.what.
			if(what == EXE_INITIALIZATION){//企业详情
				int code = msg.arg1;
				// Only after a successful load does exhInforBean hold data; addContentComp and the
				// follow button both read it, so the button is clickable only from then on.
				if(code == 1){
					exhInforBean = (ExhibitorsInforBean)msg.obj;
					if(exhInforBean == null){
						loadingDone(false, String.format(DATA_EMPTY_RESULT, "企业"));
						return ;//直接跳出
					}
					//修改关注按钮
					guanzhuBtn.setClickable(true);
					if(exhInforBean.IsFavor == 1)
						guanzhuBtn.setText("已关注");
					else guanzhuBtn.setText("关注");
					//填写数据
					addContentComp();//添加内容界面
					loadingDone(true, null);
				}else if(code == 0){
					loadingDone(false, String.format(DATA_EMPTY_RESULT, "企业"));
				}else loadingDone(false, DATA_LOAD_ERROR);				
	
			}else if(what == COLLECT_OPEART){
				closeDialog();

				// The count is stored per user under "favor_zhanshang_" plus the uid, e.g. uid
				// "42" gives key favor_zhanshang_42; with no uid it is "favor_zhanshang_".
				SharedPreferences sp = getSPF(ctx);
				String uid = sp.getString("uid", "");
				int favorNum = sp.getInt("favor_zhanshang_"+uid, 0);//读取原始保存的App中的收藏量!
				
				if(msg.arg1 == 1){//操作成功
					if(msg.arg2 == 1){//关注操作
						exhInforBean.IsFavor = 1;
						guanzhuBtn.setText("已关注");
						++favorNum;
					}else if(msg.arg2 == -1){//取消关注
						exhInforBean.IsFavor = -1;
						guanzhuBtn.setText("关注");
						// Unfollowing never drives the stored count below zero.
						if(favorNum > 0)
							--favorNum;
					}
					
					// The count is written only after the server reports success; a failure only
					// shows a toast and leaves the button text unchanged.
					SharedPreferences.Editor edit = sp.edit();//本地App中保存用户的收藏量
					edit.putInt("favor_zhanshang_"+uid, favorNum);
					edit.commit();
				}else{
					if(msg.arg2 == 1)
						showToast(ctx, "关注失败!");
					else if(msg.arg2 == -1)
						showToast(ctx, "取消关注失败!");
				}
			}
		
		}
		
	};
	
	
	//Dialog交互消息处理
	MyHandler dialogHandler = new MyHandler(){

		@Override
		public void quit() {//Dialog提示关闭！
			closeDialog();
		}

		// Confirming the not-logged-in prompt closes it and opens the login screen with -1.
		@Override
		public void finish() {//Dialog提示确定，跳转到登录界面
			closeDialog();
			IntentHelper.showUserLogin(ctx, -1);
		}

		// Input results from the dialog are ignored.
		@Override
		public void setResult(Object resultObj) {//Dialog提示输入，暂不处理
		}
	};
}
