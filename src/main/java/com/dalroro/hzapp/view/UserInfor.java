/*
 * Shows the logged-in user's profile. A background task looks up the user by the session uid in
 * the local database, and on a miss asks the server and saves the record it gets. It then always
 * posts an empty message whose handler ends loading and fills the views. The user field is written
 * on the worker thread and read on the UI thread only after that message. layout2 stays hidden
 * until a user is found.
 */
package com.dalroro.hzapp.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalroro.android.common.utils.Result;
import com.dalroro.hzapp.R;
import com.dalroro.hzapp.bean.UserBean;
import com.dalroro.hzapp.dao.impl.UserDao;
import com.dalroro.hzapp.net.HttpClient;
import com.dalroro.hzapp.utils.SessionData;

/***
 * 展示已登录用户的头像等。
 *
 */
public class UserInfor extends BaseActivity{
	private UserBean user;
	private Context ctx;
	LinearLayout layout2;
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Loading is ended as done before initUI, which can still switch to the failure text
			// when no user was found.
			loadingDone(true,null);
			initUI();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_profile_view);
		ctx=this;
		this.showHeader(getStr(R.string.userTitle));
		this.showBackBtn();
		layout2 = (LinearLayout) findViewById(R.id.layout2);
		layout2.setVisibility(View.GONE);
		inLoading();
		asyTask().execute();
		
	}
	/**
	 * 如果已经登录展示用户 数据
	 */
	void initUI(){
		if(user==null)
		{
			loadingDone(false, "获取用户信息失败");
		}else{
			layout2.setVisibility(View.VISIBLE);
			ImageView userPhoto = (ImageView) findViewById(R.id.userPhoto);
			loadImage(user.photo, userPhoto, null,
					R.drawable.default_photo);
			TextView userNameTxt=(TextView) findViewById(R.id.userNameTxt);
			// Each empty field shows "未填写" in place of its value.
			userNameTxt.setText("姓名:"+(isEmpty(user.Name)?"未填写":user.Name));
			TextView compTxt=(TextView) findViewById(R.id.compTxt);
			compTxt.setText("公司:"+(isEmpty(user.CompanyName)?"未填写":user.CompanyName));
			TextView workTxt=(TextView) findViewById(R.id.workTxt);
			workTxt.setText("职位:"+(isEmpty(user.CompanyTitle)?"未填写":user.CompanyTitle));
			TextView phoneTxt=(TextView) findViewById(R.id.phoneTxt);
			phoneTxt.setText("手机号:"+(isEmpty(user.MP)?"未填写":user.MP));
			TextView emailTxt=(TextView) findViewById(R.id.emailTxt);
			emailTxt.setText("email:"+(isEmpty(user.Email)?"未填写":user.Email));
		}
	}
	@Override
	protected AsyncTask<Object, Integer, Object> asyTask() {
		return new AsyncTask<Object, Integer, Object>(){
			@Override
			protected Object doInBackground(Object... params) {
				SessionData session=SessionData.getInstance(ctx);
				String uid=session.getUid();
				UserDao userDao=new UserDao(ctx);
				// The local database is tried first; the server is asked only when it returns
				// null.
				user=userDao.queryAll(uid);
				if(user==null)
				{//去服务器查询
					HttpClient http = new HttpClient(ctx);
					Result<UserBean> res=http.viewUserInfo(uid);
					// Only code 1 counts as success; any other code leaves user null and initUI
					// shows the failure text.
					if(res.getCode()==1)
					{
						user=res.getRecord();
						userDao.saveUser(user);
					}
				}
				// Sent on every path, so the loading state always ends.
				handler.sendEmptyMessage(0);
				return null;
			}
		};
	}
}
