/*
 * Startup screen: onCreate launches background tasks that register the app through HttpClient and,
 * when SessionData already holds an appid, schedule the move to MainView. Results come back as
 * Messages to MessageHandler on the UI thread, which calls forward(), shows a toast, or opens a
 * managed dialog by id. forward() leaves for MainView only when no prepared dialog is showing, and
 * otherwise a dialog's quit() completes the move. isRunFinish and mdialog carry the state these
 * paths share.
 */
package com.dalroro.hzapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.dalroro.android.common.utils.DialogUtils;
import com.dalroro.android.common.utils.FeaturesUtils;
import com.dalroro.android.common.utils.IntentUtils;
import com.dalroro.android.common.utils.LogCat;
import com.dalroro.android.common.utils.MyHandler;
import com.dalroro.android.common.utils.Result;
import com.dalroro.hzapp.bean.AppInfoBean;
import com.dalroro.hzapp.net.HttpClient;
import com.dalroro.hzapp.service.MainService;
import com.dalroro.hzapp.utils.SessionData;
import com.dalroro.hzapp.view.MainView;

/**
 * 启动界面
 */
public class AppStartAct extends Activity
{
    /**
     * These action codes sit far above the dialog ids 1 to 4 because handleMessage passes every
     * code except TIPS_KEY and FORWARD to showDialog.
     */
    private static final int FORWARD = 100004;
    private static final int INITIALIZATION = 100003;
    private static final int INITALIDAOAPPID = 100005;

    /**
     * Dialog ids for showDialog; init sends ERROR_KEY, and MessageHandler treats TIPS_KEY as a
     * toast.
     */
    private static final int PROGRESS_KEY = 1;
    private static final int SELECT_KEY = 2;
    private static final int ERROR_KEY = 3;
    private static final int TIPS_KEY = 4;

    private MessageHandler mh;
    /**
     * Text for the next toast or newly created dialog, set from a message's obj or by onKeyDown.
     */
    private String mMessage = "";
    /**
     * Set once forward has run, 2 s after the start's reply; a dialog's quit() only forwards after
     * this is true.
     */
    private boolean isRunFinish = false;
    /**
     * The last dialog passed to onPrepareDialog; only quit() resets it to null.
     */
    private Dialog mdialog;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);
	System.setProperty("isDedbug", BuildConfig.DEBUG + "");
        View view = View.inflate(this, R.layout.main, null);
        setContentView(view);
	LogCat.v(" app start ");

	mh = new MessageHandler(this);
	// requestData() builds a new task on each call, since an AsyncTask instance can be executed
	// only once.
	requestData().execute(INITIALIZATION);
	SessionData session = SessionData.getInstance(this);
	String appid = session.getAppid();
	String dalroroAppid = session.getDalroroAppid();
	// 生成阿里岛的应用标识
	if (dalroroAppid == null || dalroroAppid.equals(""))
	{
	    requestData().execute(INITALIDAOAPPID);
	}

	// 已有应用标识时直接跳转
	if (appid != null && !appid.equals(""))
	{
	    // With a saved appid, this task is what schedules forward(), because init() then sends
	    // nothing.
	    requestData().execute(FORWARD);
	}
    }

    /**
     * 转发到下一个界面
     */
    void forward()
    {
	if (FeaturesUtils.isRunning(AppStartAct.this, MainService.class.getName()))
	{
	    MainService.onScreenChanged(true);
	}
	// Set before the dialog check so that a quit() from a dialog that is still open may forward.
	isRunFinish = true;

	if (mdialog == null || !mdialog.isShowing())
	{
	    IntentUtils.startAct(AppStartAct.this, MainView.class);
	    finish();
	}
    }

    /**
     * 应用初始化，获取应用标识
     */
    public void init()
    {
	SessionData session = SessionData.getInstance(this);

	HttpClient httpClient = new HttpClient(this);
	AppInfoBean appinfo = new AppInfoBean(this);
	Result<AppInfoBean> result = httpClient.startApp(appinfo);
	String appid = session.getAppid();

	Message msg = Message.obtain();
	int code = result.getCode();
	// A saved appid outranks any code: with an appid stored and code -100, nothing is sent, so no
	// error dialog appears and FORWARD comes from the task onCreate started. Code -200 without an
	// appid also sends nothing.
	if (code == -200 || (appid != null && !appid.equals("")))
	{
	    // 表示已经存在的
	}
	else if (code == -100 || code == -400)
	{
	    msg.what = ERROR_KEY;
	    msg.obj = "网络连接错误，请检查网络是否连接!";
	    mh.sendMessage(msg);

	}
	else if (code == 1)
	{
	    // Saves the appid read from appinfo after startApp, then forwards 2 s later.
	    session.setAppid(appinfo.getAppid());
	    msg.what = FORWARD;
	    mh.sendMessageDelayed(msg, 2000);

	}
	else
	{
	    msg.what = ERROR_KEY;
	    msg.obj = "应用初始化失败!";
	    mh.sendMessage(msg);

	}
    }

    /**
     * Built in onCreate on the UI thread, so messages posted from doInBackground are handled
     * there.
     */
    class MessageHandler extends Handler
    {
	Context context;

	public MessageHandler(Context context)
	{
	    this.context = context;
	}

	@Override
	public void handleMessage(Message msg)
	{
	    // TIPS_KEY shows mMessage as a toast and forwards 2 s later. Codes other than TIPS_KEY and
	    // FORWARD open the dialog with that id; a null obj keeps the previous mMessage.
	    if (msg.what == TIPS_KEY)
	    {
		if (msg.obj != null)
		{
		    mMessage = msg.obj.toString();
		}
		Toast.makeText(context, mMessage, Toast.LENGTH_LONG).show();
		mh.sendEmptyMessageDelayed(FORWARD, 2000);
	    } else if (msg.what == FORWARD) {
		forward();
	    } else {
		if (msg.obj != null)
		{
		    mMessage = msg.obj.toString();
		}
		Log.i("MessageHandler showDialog", "" + msg.what);
		showDialog(msg.what);
	    }
	}
    }

    public AsyncTask<Integer, Integer, String> requestData()
    {
	AsyncTask<Integer, Integer, String> asyncTash = new AsyncTask<Integer, Integer, String>() {

	    @Override
	    protected String doInBackground(Integer... params)
	    {
		// An empty call does nothing; any action other than the two init codes posts FORWARD, to be
		// handled 2 s later.
		if (params != null && params.length >= 1)
		{
		    int action = params[0];

		    if (action == INITIALIZATION) {
			init();
		    } else if (action == INITALIDAOAPPID) {
			HttpClient httpClient = new HttpClient(AppStartAct.this);
			AppInfoBean appinfo = new AppInfoBean(AppStartAct.this);
			httpClient.initApp(appinfo);
		    } else {
			Message msg = Message.obtain();
			msg.what = FORWARD;
			mh.sendMessageDelayed(msg, 2000);
		    }
		}
		return null;
	    }
	};
	return asyncTash;
    }

    /**
     * Runs before every showing, so mdialog tracks the most recently shown dialog for forward()
     * and onKeyDown.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
	mdialog = dialog;
	super.onPrepareDialog(id, dialog);
    }

    /**
     * showDialog calls this once per id and reuses the dialog afterwards, so mMessage is read only
     * at first creation: a second ERROR_KEY keeps the first error text.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
	Dialog dialog = null;
	MyHandler handler = new MyHandler(){

	    @Override
	    public void setResult(Object obj)
	    {
	    }

	    @Override
	    public void finish()
	    {
		AppStartAct.this.finish();
	    }

	    @Override
	    public void quit()
	    {
		if (isRunFinish)
		{
		    if (mdialog != null)
		    {
			mdialog.dismiss();
			mdialog = null;
		    }
		    // 跳转
		    forward();
		}
	    }
	};
	switch (id)
	{
	    case PROGRESS_KEY:
		dialog = DialogUtils.createDialog(this, id, mMessage, null);
		break;
	    case SELECT_KEY:
		// 选择提示
		dialog = DialogUtils.createDialog(this, id, mMessage, handler);
		// The exit question closes only through its own controls, because outside touches do
		// nothing and the listener below swallows the back key.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
		    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
		    {
			// 当按下返回键的时候
			if (keyCode == KeyEvent.KEYCODE_BACK)
			{
			    return true;
			}
			else
			{
			    return false;
			}
		    }
		});
		break;
	    case ERROR_KEY:
		// 错误提示
		dialog = DialogUtils.createDialog(this, id, mMessage, handler);
		break;
	    default:
		dialog = DialogUtils.createDialog(this, id, mMessage, handler);
		break;
	}
	return dialog;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
	if (keyCode == KeyEvent.KEYCODE_BACK)
	{
	    // Once any dialog has been prepared, back takes the default path rather than asking again.
	    if (mdialog != null)
	    {
		return super.onKeyDown(keyCode, event);
	    }
	    mMessage = "你确定要退出吗？";
	    showDialog(SELECT_KEY);
	    return true;
	}
	return super.onKeyDown(keyCode, event);
    }
}
