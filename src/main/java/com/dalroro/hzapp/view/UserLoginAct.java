/*
 * Login screen: the login button checks that both fields are filled, opens a wait dialog and runs
 * the login in a background task. On server code 1 the task saves the user to the local database
 * and stores uid, email, name and QR URL in shared preferences. It also sets the session uid and
 * passes the uid to the notepad DAO. The handler closes the dialog either way, then finishes the
 * screen on code 1 or shows a failure toast.
 */
package com.dalroro.hzapp.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.dalroro.android.common.utils.LogCat;
import com.dalroro.android.common.utils.Result;
import com.dalroro.hzapp.R;
import com.dalroro.hzapp.bean.UserBean;
import com.dalroro.hzapp.dao.impl.NotepadDao;
import com.dalroro.hzapp.dao.impl.UserDao;
import com.dalroro.hzapp.net.HttpClient;
import com.dalroro.hzapp.utils.IntentHelper;
import com.dalroro.hzapp.utils.SessionData;

/***
 * 登录界面。
 * 
 */
public class UserLoginAct extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "UserLoginAct";
	private Context context;
	private EditText userNameEdit;
	private EditText passwordEdit;
	private HttpClient http;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				closeDialog();
				showToast(context, "登录成功!");
				UserLoginAct.this.finish();
			} else {
				closeDialog();
				showToast(context, "登录失败!");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login_view);
		context = this;
		http = new HttpClient(this);
		initUI();
	}

	void initUI() {
		this.showHeader(getString(R.string.userLoginTitle));
		int px = getResources().getDimensionPixelOffset(
				R.dimen.d_title_btn_font);
		LogCat.i("px=" + px);
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Converts pixels to sp with rounding; for example, 27 px with scaledDensity 2.0 gives
		// 13.5 + 0.5 = 14.
		int sp = (int) (px / dm.scaledDensity + 0.5f);
		LogCat.i("sp=" + sp);
		Button backBtn = createLeftBtn(R.drawable.btn_index_selector, "取消", sp,
				0);
		backBtn.setOnClickListener(this);
		userNameEdit = (EditText) findViewById(R.id.userNameEdit);
		passwordEdit = (EditText) findViewById(R.id.password);
		userNameEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false keeps normal touch handling, so the field still gets focus and
				// the cursor after the keyboard mode is set.
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				return false;
			}
		});
		passwordEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				return false;
			}
		});
		findViewById(R.id.register808Jie).setOnClickListener(this);// 注册成为808界首屏幕
		findViewById(R.id.loginBtn).setOnClickListener(this);// 登录按键
	}

	/**
	 * 软键盘退出
	 */
	public void keyBoardCancle() {
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// leftBtn closes the screen without logging in.
		case R.id.leftBtn:
			this.finish();
			break;
		case R.id.register808Jie:
			IntentHelper.showUserRegister(this);
			break;
		case R.id.loginBtn:
			// The keyboard is hidden before validation, so it is gone even when a field error is
			// shown.
			keyBoardCancle();
			String userName = userNameEdit.getText().toString();
			if (isEmpty(userName)) {
				userNameEdit.setError("用户名不能空!");
				break;
			}
			String passwrod = passwordEdit.getText().toString();
			if (isEmpty(passwrod)) {
				passwordEdit.setError("密码不正确!");
				break;
			}
			// The message is assigned before showDialog(1), the dialog that closeDialog in the
			// handler dismisses.
			mDialogMsg = "请稍等...";
			showDialog(1);

			asyTask().execute(userName, passwrod);
			break;
		default:
			break;
		}
	}

	@Override
	protected AsyncTask<Object, Integer, Object> asyTask() {
		return new AsyncTask<Object, Integer, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				// The login button always passes name and password; with no params nothing is
				// posted and the dialog stays open.
				if (!isEmpty(params)) {
					String userName = (String) params[0];
					String pwd = (String) params[1];
					Result<UserBean> res = http.login(userName, pwd);
					int code = res.getCode();
					if (code == 1) {
						UserBean user = res.getRecord();
						LogCat.i("User=" + user.toString());
						UserDao dao = new UserDao(context);
						// 请求成功将用户存到本地数据库中。
						if (dao.saveUser(user) == 1) {
							LogCat.i(TAG, "用户登录并保存成功!");
						}
						String uid = user.ID;
						SharedPreferences sp = getSPF(context);
						SharedPreferences.Editor edit = sp.edit();
						edit.putString("uid", uid);
						edit.putString("user_email", user.Email);
						edit.putString("user_name", user.Name);
						edit.putString("user_check_qr", user.qr);
						// commit writes synchronously, which is done here on the worker thread
						// before the success message is posted.
						edit.commit();
						SessionData.getInstance(context).setUid(uid);
						NotepadDao nDao = new NotepadDao(context);
						nDao.setUserForNoLogin(uid);
					}
					// The raw server code is posted; the handler treats anything but 1, including
					// 0, as failure.
					handler.sendEmptyMessage(code);
				}
				return null;
			}
		};
	}
}
