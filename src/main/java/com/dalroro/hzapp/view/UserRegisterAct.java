/*
 * Checks a registration form and then registers the user with the server on a background task.
 * onClick checks the email format, the password length and the repeat, then builds the email and
 * userBean fields that the task later reads. The task first asks whether the email exists, and
 * only a code of 1 from that check leads to the register call. A successful register stores the
 * returned id and qr value in shared preferences and the local user store. Every outcome reaches
 * the main thread as a message code, which the handler turns into a field error, the user-check
 * screen or a toast.
 */
package com.dalroro.hzapp.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.dalroro.android.common.utils.LogCat;
import com.dalroro.android.common.utils.Result;
import com.dalroro.hzapp.R;
import com.dalroro.hzapp.bean.UserBean;
import com.dalroro.hzapp.dao.impl.UserDao;
import com.dalroro.hzapp.net.HttpClient;
import com.dalroro.hzapp.utils.IntentHelper;

import java.util.regex.Pattern;

/**
 * 用户注册
 */
public class UserRegisterAct extends  BaseActivity  implements View.OnClickListener{
	
	static final String regex="[^\\s@]+@[^\\s@]+\\.[a-zA-Z][a-zA-Z][a-zA-Z]*";// 邮箱地址的正则表达式
	
	/**
	 * Local message code for a taken email; the handler tests it before the success code 1.
	 */
	static final int USER_NOT_DO = 10000; //用户已经存在
	
	private Context context;
	
	private String TAG = "UserRegisterAct";
	private EditText emailEdit,passwordEdit,repeatPasswordEdit,nameEdit,compEdit,workEdit;
	private RadioGroup sexRadioGroup ;
	/**
	 * Written by onClick and read later by the background task, so a second click before the task
	 * runs replaces what it sends.
	 */
	private String email;
	private UserBean userBean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_register_view);
		context = this;
		showHeader(getStr(R.string.userRegisterTitle));
		showBackBtn();
		Button registerBtn = createRightBtn(R.drawable.btn_index_selector, getStr(R.string.user_register), 0, 0);
		registerBtn.setOnClickListener(this);
		
		initUI();
		
	}
	void initUI(){
		emailEdit = (EditText) findViewById(R.id.emailEdit); 
		passwordEdit= (EditText) findViewById(R.id.passwordEdit);
		repeatPasswordEdit = (EditText) findViewById(R.id.repeatPasswordEdit);
		nameEdit = (EditText) findViewById(R.id.nameEdit);
		
		sexRadioGroup = (RadioGroup) findViewById(R.id.sexRadioGroup);
				
		compEdit = (EditText) findViewById(R.id.compEdit);
		workEdit = (EditText) findViewById(R.id.workEdit);
		
	}

	@Override
	public void onClick(View v) {
		switch ( v.getId()) {
		// Only clicks from a view with id rightBtn start registration; every other view falls to
		// default.
		case R.id.rightBtn: //注册
			LogCat.i(TAG, "注册");
			
			// A fresh bean per click, filled only after every check has passed.
			userBean = new UserBean();
			
			email = emailEdit.getText().toString();
			if(isEmpty(email)){
				emailEdit.setError("邮箱不能为空!");
				return;
			}
			
			if(!Pattern.matches(regex, email)){
				emailEdit.setError("邮箱格式不正确!");
				return ;
			}
			String password =  passwordEdit.getText().toString();
			// Length counts characters, so "12345" is rejected and "123456" passes.
			if (isEmpty(password) || password.length()<6 ) {
				passwordEdit.setError("密码不能为空,最少要6个字符!");
				return ;
			}
			
			String repeatPassword =  repeatPasswordEdit.getText().toString();
			if (isEmpty(repeatPassword)) {
				repeatPasswordEdit.setError("密码不能为空!");
				return ;
			}
			if (!password.equals(repeatPassword)) {
				// A mismatch is flagged on the first password field, not the repeat field.
				passwordEdit.setError("两次输入密码不一样!");
				return ;
			}
			
			
			// Name, company and title are sent unchecked and may be empty strings.
			String name =  nameEdit.getText().toString();
			
			String comp =  compEdit.getText().toString();
			String work =  workEdit.getText().toString();
			int checked = sexRadioGroup.getCheckedRadioButtonId();
			LogCat.i("checked:="+checked);
			// Sex is 0 only when the man radio is checked; any other choice, or none (id -1),
			// gives 1.
			int sex  = 1;
			if (checked == R.id.manRadio) {
				sex = 0;
			}else{
				sex =1;
			}
			userBean.Email = email;
			userBean.Pass = password;
			userBean.Name = name;
			userBean.UserSex = sex;
			userBean.CompanyName = comp;
			userBean.CompanyTitle = work;
			LogCat.v(TAG,userBean.toString());
			// Each valid click builds and starts a new task, so repeated clicks can run several
			// registrations.
			asyTask().execute();
			break;

		default:
			break;
		}
		
	}
	

	@Override
	protected AsyncTask<Object, Integer, Object> asyTask() {
		return  new AsyncTask<Object,Integer,Object>(){

			@Override
			protected Object doInBackground(Object... params) {
				HttpClient http = new HttpClient(context);
				Result<Object> res	= http.userIsExist(email);	
				int code = res.getCode();
				// Any code other than 1, including a failed check, is reported as a taken email
				// rather than as a network error.
				if (code != 1) { //用户已经存在，需要重新更改邮箱，避免邮箱已经被注册使用
					handler.sendEmptyMessage(USER_NOT_DO);
				}else { //提交注册
					Result<UserBean> result  = http.register(userBean);
					code =	result.getCode();
					if (code ==1) { //注册成功
						//保存用户ID
						UserBean userbean = result.getRecord();
						// The result record userbean supplies uid and qr, while user_name takes
						// the email typed into the form from the field userBean.
						SharedPreferences sp = getSPF( context);
						SharedPreferences.Editor edit =  sp.edit();
						edit.putString("uid", userbean.ID);
						edit.putString("user_name", userBean.Email);
						
						edit.putString("user_check_qr", userbean.qr);
						// commit writes synchronously on this background thread, so the values are
						// saved before the success message is sent.
						edit.commit();
						
						UserDao dao = new UserDao(context);
						dao.saveUser(userbean);
						LogCat.v(TAG, userbean.toString());
						
						handler.sendEmptyMessage(code);
					}else{
						handler.sendEmptyMessage(code);
					}
					
				}
				return null;
			}
			
		};
	}
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage( android.os.Message msg) {
			int what = msg.what;
			if(what == USER_NOT_DO){
				emailEdit.setError("邮箱已经被占用,请使用其他邮箱!");
			}else if (what == 1) {
				IntentHelper.showUserCheck(context);
				finish();
			}
			else {
				showToast(context, "注册失败,请重新注册!");
			}
		};
	};
}
