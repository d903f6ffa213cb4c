/*
 * Profile hub that shows the login or logout button, counters for sign-ups, favourites, browsing
 * history and notes, and entries to the related screens. Login state comes from the "uid"
 * preference. onResume redraws every counter from per-user preference keys, a HistoryDao count and
 * a NotepadDao count, so the counters are current whenever the screen returns. While logged out,
 * any click except the header button raises a login prompt. dialogOpt records which of the three
 * dialogs is open, so dialogHandler.finish knows whether to log in, log out or rebind Weibo.
 */
package com.dalroro.hzapp.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalroro.android.common.utils.LogCat;
import com.dalroro.android.common.utils.MyHandler;
import com.dalroro.hzapp.R;
import com.dalroro.hzapp.dao.impl.HistoryDao;
import com.dalroro.hzapp.dao.impl.NotepadDao;
import com.dalroro.hzapp.utils.IntentHelper;
import com.dalroro.hzapp.utils.SessionData;
import com.dalroro.hzapp.weibo.WeiboBindView;

public class ProfileAct extends BaseActivity implements View.OnClickListener{

	private final String TAG="ProfileAct";
	private Context context;
	private Button loginBtn;
	private TextView bmzhanHuiTxt;
	private TextView bmEventTxt;
	private TextView noteTxt;
	private TextView attendTxt;
	private TextView browseTxt;
	private TextView banDingWeibo;
	/**
	 * Set in initUI and again in each updateUI; onClick reads it to decide whether to allow the
	 * action or prompt for login.
	 */
	private boolean isLoging=false;
	/**
	 * Filled as a side effect of isLogin from the "user_email" preference.
	 */
	private String titleName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_profile_view);
		context = this;
		initUI();
	}
	private void initUI(){
		
		// This call must come before the header is drawn, because isLogin is what fills titleName.
		isLoging = isLogin();
		setMyHandler(dialogHandler);
		
		if(isEmpty(titleName)){
			showHeader(getString(R.string.mineProfileTitle));
		}else{
			showHeader(titleName);
		}
		
		// Only the starting label; updateUI sets the text again on every resume.
		if(isLoging){
			loginBtn = createRightBtn(R.drawable.btn_index_selector,"退 出", 0, 0);
		}else{
			loginBtn = createRightBtn(R.drawable.btn_index_selector,"登 录", 0, 0);
		}
		
		loginBtn.setOnClickListener(this);
		
		findViewById(R.id.profileTxt).setOnClickListener(this);
		
		banDingWeibo=(TextView)findViewById(R.id.bandingWeibo);
		banDingWeibo.setOnClickListener(this);
		
		bmEventTxt = (TextView)this.findViewById(R.id.bmEventTxt);
		bmEventTxt.setOnClickListener(this);
		bmzhanHuiTxt = (TextView)this.findViewById(R.id.bmzhanHuiTxt);
		bmzhanHuiTxt.setOnClickListener(this);
		attendTxt = (TextView)this.findViewById(R.id.attendTxt);
		attendTxt.setOnClickListener(this);
		browseTxt = (TextView)this.findViewById(R.id.browseTxt);
		browseTxt.setOnClickListener(this);
		
		this.findViewById(R.id.setGanxqTxt).setOnClickListener(this);

		noteTxt=(TextView)this.findViewById(R.id.noteTxt);
		noteTxt.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		// Called before super.onResume, so the counters and button label are refreshed each time
		// the screen comes back, for example after the login screen closes.
		updateUI();
		super.onResume();
	}
	private void updateUI(){
		SharedPreferences sp = getSharedPreferences("hyt", MODE_PRIVATE);
		String uid = sp.getString("uid", "");
		// An empty uid means logged out, and every counter then shows 0.
		if(isEmpty(uid)){
			this.setTitleTxt(R.string.mineProfileTitle);
			isLoging=false;
			loginBtn.setText("登 录");
			bmEventTxt.setText(formatStr(R.string.bmEventTxt, 0));
			bmzhanHuiTxt.setText(formatStr(R.string.baoMingTxt, 0));
			attendTxt.setText(formatStr(R.string.profileAttendTxt, 0));
			browseTxt.setText(formatStr(R.string.profileBrowseTxt, 0));
			noteTxt.setText(formatStr(R.string.profileNoteTxt, 0));
		}else{
		    String name = sp.getString("user_email", "");
		    if (!isEmpty(name)) {
			   this.setTitleTxt(name);
		    }else{
			   this.setTitleTxt(R.string.mineProfileTitle);
		    }
			isLoging=true;
			loginBtn.setText("退 出");
			// Counters are stored per user with the uid as suffix; for uid "7" this reads
			// "apply_huodong_7", with 0 when the key is missing.
			int bmEventNum = sp.getInt("apply_huodong_"+uid,0);
			int bmzhanHuiNum = sp.getInt("apply_zhanhui_"+uid,0);
			int attendN1 = sp.getInt("favor_zhanlan_"+uid,0);
			int attendN2 = sp.getInt("favor_zhanshang_"+uid,0);
			int attendN3=sp.getInt("favor_huodong_"+uid, 0);
			int attendN4=sp.getInt("favor_zixun_"+uid, 0);
			HistoryDao hdao = new HistoryDao(context);
			long broCount=hdao.querCount(uid,-1);
			LogCat.i("attCount="+broCount);
			
			bmEventTxt.setText(formatStr(R.string.bmEventTxt, bmEventNum));
			bmzhanHuiTxt.setText(formatStr(R.string.baoMingTxt, bmzhanHuiNum));
			// The favourites figure is the sum of four categories; counts of 2, 1, 0 and 3 show as
			// 6.
			attendTxt.setText(formatStr(R.string.profileAttendTxt, attendN1+attendN2+attendN3+attendN4));
			browseTxt.setText(formatStr(R.string.profileBrowseTxt, broCount));
			NotepadDao nDao = new NotepadDao(context);
			// Uses type 3, the same value the note entry passes to showNoteExhibitorList below.
			int ncount=nDao.countExhibitorByUid(uid,3);
			noteTxt.setText(formatStr(R.string.profileNoteTxt, ncount));
		}
	}
	
	/**
	 * 1 means the login prompt, 2 the logout confirmation and 3 the Weibo switch question;
	 * dialogHandler.finish branches on it.
	 */
	private int dialogOpt=1;
	public void onClick(View v) {
		//check user login
		int key = v.getId();
		// While logged out, every click except the header login button ends here.
		if(isLoging==false && key!=R.id.rightBtn){
			mDialogMsg=getString(R.string.noLoginTip);
			dialogOpt=1;
			showDialog(2);
		}else{	
		switch(key){
		case R.id.rightBtn://登录/退出
			if(isLoging==false){
				IntentHelper.showUserLogin(context,-1);
			}else{
			  dialogOpt=2;
		      mDialogMsg="您确定要退出帐户吗?";
		      showDialog(2);	
			}
			break;
		case R.id.profileTxt://查看/修改资料
			IntentHelper.showUserInfor(context);
			break;
		case R.id.bandingWeibo://绑定微博
			 SharedPreferences sp = getSPF(context);
			 String uid = sp.getString("uid", "");
			 String weiboNick = sp.getString("screen_name_"+uid, "");
			 long shouquanTime=sp.getLong("weibo_shouquan_time", 0);
			 // The current time is converted to minutes since the epoch and compared directly with
			 // the stored value. For cur 1000 and a stored 990 the gap is 10, not over 15, so
			 // switching is refused. A missing value reads as 0, which makes the gap large, so
			 // binding goes ahead.
			 long cur=System.currentTimeMillis()/(1000*60);
			 LogCat.d("授权的时间："+shouquanTime+" 当前时间："+cur);
			 if(cur-shouquanTime>15){
               // With no stored nickname, binding starts at once; otherwise the user first
               // confirms the switch through dialog 3.
               if(isEmpty(weiboNick)){
            	         bangdingWeibo();
               }else{
	 		         dialogOpt=3;
	 		         mDialogMsg="你之前已经绑定了新浪微博账号 \""+weiboNick+"\",是否要切换微博?";
	 		         showDialog(2);
               }
			 }else{
				 showToast(this, "你已经绑定了《"+weiboNick+ "》，不能马上切换，请在15分钟之后操作");
			 }
			break;
		case R.id.bmzhanHuiTxt:
			// showRcordList only builds the Intent, so the caller starts it; the two sign-up
			// entries differ only in the last argument.
			Intent it1=IntentHelper.showRcordList(context,3,1);
			startActivity(it1);
			break;
		case R.id.bmEventTxt:
			Intent it=IntentHelper.showRcordList(context, 3,2);
			startActivity(it);
			break;
		case R.id.noteTxt:
			IntentHelper.showNoteExhibitorList(context, 3);		
			break;
		case R.id.attendTxt:
			//收藏
			IntentHelper.showRcord(context, "",1, 0);
			break;
		case R.id.browseTxt://浏览 showRcord
			IntentHelper.showRcord(context, "",2, 0);
			break;
		case R.id.setGanxqTxt:
			IntentHelper.showSetOption(context, R.integer.type_industry);
			break;
		default:
			break;
		}
		}
	}
	
	/**
	 * quit only closes the dialog; finish closes it and then acts on dialogOpt.
	 */
	MyHandler dialogHandler = new MyHandler(){

		@Override
		public void setResult(Object obj) {}
		@Override
		public void quit() {
			closeDialog();
		}
		@Override
		public void finish() {
			closeDialog();
			// Logout clears email, uid and the session id in preferences and in the session first.
			// onResume then redraws the logged-out state, and the other screens are told afterwards.
			if(dialogOpt==2){
				SharedPreferences sp =getSPF(context);
				SharedPreferences.Editor edit = sp.edit();
				edit.putString("user_email","");
				edit.putString("uid","");
				edit.commit();
				SessionData.getInstance(context).setUid("");
				SessionData.getInstance(context).setSid("");
				showToast(context, "已成功退出!");
				onResume();
				IndexView.notifyLoginOut();
				TradeAct.notifyLoginOut();
			}else if(dialogOpt==1){
				IntentHelper.showUserLogin(context,-1);
			}else if(dialogOpt==3){
				bangdingWeibo();
			}
		}
	};
	/**
	 * Returns true when the stored uid is non-empty; it also refreshes titleName as it reads the
	 * preferences.
	 */
	boolean isLogin(){
		SharedPreferences sp =getSPF(context);
		titleName = sp.getString("user_email", "");
		String uid=sp.getString("uid","");
		if(isEmpty(uid)){
			return false;
		}else{
			return true;
		}
	}
	/**
	 * Opens WeiboBindView with weiboType set to 1.
	 */
	void bangdingWeibo(){
		Intent it=new Intent();
		it.putExtra("weiboType",1);
		it.setClass(this, WeiboBindView.class);
		startActivity(it);
	}

}
