/*
 * Shows a two-column grid of images handed in through the launching intent, either as a plain
 * image list or, when type is 5, as the images of a MessageBean. Each load or action runs on a
 * fresh background task from asyTask. That task sends a Message whose what is the action code, and
 * handler applies the result on the main thread. Type 5 also gets follow and share buttons: follow
 * calls the server and keeps a per-user count in SharedPreferences, and leaving with back saves a
 * browse-history record. Tapping an image opens GalleryBigPhoto with the same list and the tapped
 * position.
 */
package com.dalroro.hzapp.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalroro.android.common.utils.DialogUtils;
import com.dalroro.android.common.utils.FeaturesUtils;
import com.dalroro.android.common.utils.LogCat;
import com.dalroro.android.common.utils.MyHandler;
import com.dalroro.android.common.utils.ToastUtils;
import com.dalroro.android.common.view.PullToRefreshGridView;
import com.dalroro.hzapp.R;
import com.dalroro.hzapp.bean.HistoryBean;
import com.dalroro.hzapp.bean.ImageContentBean;
import com.dalroro.hzapp.bean.MessageBean;
import com.dalroro.hzapp.dao.impl.HistoryDao;
import com.dalroro.hzapp.net.HttpClient;
import com.dalroro.hzapp.utils.IntentHelper;
import com.dalroro.hzapp.utils.SessionData;
import com.dalroro.hzapp.view.adapter.GalleryAdapter;

import java.io.Serializable;
import java.util.List;

public class GalleryPhoto extends Activity implements View.OnClickListener {
	public static final String CHILD_ID_KEY="child_id";
	public static final String PARENT_ID_KEY="parent_id";
	public static final String TITLE_KEY="title";
	public static final String TYPE_KEY="type";
	public static final String SERIALIZABLE_KEY="serializable";
	private PullToRefreshGridView gridView;
	private Context context;
	private int type;
	private TextView tvTitle;
	private GalleryAdapter gAdapter;
	private String title;
	private String id;
	private Serializable serializable;
	private ImageView imageTip;
	private ProgressBar progressBar;
	private TextView progressTipsTxt;
	private Button progressRetryBtn;
	public LinearLayout loadHead;
	private LinearLayout progressBarLayout;
	/**
	 * Read by onCreateDialog when a dialog is built, so it must be set before each showDialog
	 * call.
	 */
	public String mDialogMsg="请稍等...";
	/**
	 * Set in onPrepareDialog and cleared by closeDialog; null means no dialog is open.
	 */
	private Dialog mDialog; 
	/**
	 * Holds the logged-in "uid" and a follow counter kept for each uid.
	 */
	SharedPreferences sp;
	/**
	 * Resolved on the first onCreateDialog call and reused for every later dialog.
	 */
	public Activity topActivity;
	/** 刷新*/
	private static final int REFRESH = 100000;
	/** 初始化*/
	private static final int INITIALIZE = 200000; 
	/**
	 * Follow action; params[1] carries 1 to follow or -1 to unfollow.
	 */
	private static final int COLLECT_OPEART= 200001; 
	/**
	 * Saves a browse-history record; queued only by onKeyDown when type is 5.
	 */
	private static final int EXE_UPDATE= 200002; 

	/**
	 * Sent when a task is executed with no arguments.
	 */
	private static final int ERROR=-1;
	/** Normal operation*/
	static final int VISIBLE = View.VISIBLE;
	/** Not displayed and right next to other controls on the layout presents.*/
	static final int GONE = View.GONE;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_photo_main);
		context = this;
		Bundle bundle = getIntent().getExtras();
		// Without extras there is no payload to show, so the activity closes at once.
		if (bundle == null) {
			ToastUtils.showMessage(context, "数据传输错误!");
			finish();
		} else {
			sp=this.getSharedPreferences("hyt", Context.MODE_PRIVATE);
			// Progress views must be looked up before inLoading touches them.
			createProgreeBar();
			inLoading();
			title = bundle.getString(TITLE_KEY);
			type=bundle.getInt(TYPE_KEY);
			id=bundle.getString(PARENT_ID_KEY);
			serializable=bundle.getSerializable(SERIALIZABLE_KEY);
			// createTitle and initUI read title, type and serializable, so they must run after the
			// bundle is read.
			createTitle();
			initUI();
		}
	}
	private Button guanZhu;
	/**
	 * 初始化标题栏
	 */
	void createTitle(){
		Button backBtn = (Button) this.findViewById(R.id.leftBtn);
		backBtn.setBackgroundResource(R.drawable.btn_back_selector);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		tvTitle = (TextView) this.findViewById(R.id.titleTxt);
		tvTitle.setText(title);
		// Type 5 treats serializable as a MessageBean and swaps the refresh button for follow and
		// share.
		if(type==5){
			guanZhu=(Button)this.findViewById(R.id.rightBtn);
			guanZhu.setBackgroundResource(R.drawable.btn_index_selector);
			guanZhu.setVisibility(View.VISIBLE);
			guanZhu.setText("关注");
			if(serializable instanceof MessageBean){
				MessageBean mb=(MessageBean)serializable;
				// IsFavor 1 marks the item as already followed.
				if(mb.IsFavor==1)
					guanZhu.setText("已关注");
			}
			guanZhu.setOnClickListener(this);
			Button shareBtn=(Button)this.findViewById(R.id.rightBtn2);
			shareBtn.setBackgroundResource(R.drawable.btn_index_selector);
			shareBtn.setVisibility(View.VISIBLE);
			shareBtn.setText("分享");
			shareBtn.setOnClickListener(this);
		}
		else{
			Button refreshBtn=(Button)this.findViewById(R.id.rightBtn);
			refreshBtn.setBackgroundResource(R.drawable.btn_index_selector);
			refreshBtn.setVisibility(View.VISIBLE);
			refreshBtn.setText("刷新");
			refreshBtn.setOnClickListener(this);
		}
	}
	/**
	 * 初始化进度条
	 */
	private void createProgreeBar() {
		progressBarLayout = (LinearLayout) this.findViewById(R.id.tipsLayout);
		progressBar = (ProgressBar) this.findViewById(R.id.progressBar1);
		progressTipsTxt = (TextView) this.findViewById(R.id.progressTips);
		imageTip = (ImageView) this.findViewById(R.id.progressImgTip);
		progressRetryBtn = (Button) this.findViewById(R.id.progressRetryBtn);
	}
	/**
	 * 初始化界面UI组件
	 */
	void initUI() {
		gridView = (PullToRefreshGridView) this.findViewById(R.id.grid);
		loadHead=(LinearLayout)this.findViewById(R.id.head);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 48);
		loadHead.addView(gridView.getView(), p);
		gridView.setNumColumns(2);
		gAdapter = new GalleryAdapter(context, null);
		gridView.setAdapter(gAdapter);
		gridView.setOnRefreshListener(new PullToRefreshGridView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refreshing reruns the same load from the intent payload; nothing is fetched from
				// the network.
				asyTask().execute(REFRESH);
				
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Object obj = parent.getAdapter().getItem(position);
				if (obj != null && obj instanceof ImageContentBean) {
					Intent it=new Intent(context,GalleryBigPhoto.class);
					List<ImageContentBean> list;
					// The full source list is passed on, and the adapter was filled from that same
					// list, so position indexes both.
					if(type!=5)
						 list=(List<ImageContentBean>)serializable;
					else{
						MessageBean mb=(MessageBean)serializable;
						list=mb.images;
					}
					it.putExtra(GalleryBigPhoto.SERIALIZABLE_KEY, (Serializable)list);
					it.putExtra(GalleryBigPhoto.POSITION_KEY, position);
					startActivity(it);
				}
			}
		});
		// A missing payload shows the empty tip with the retry button hidden instead of starting a
		// load.
		if(serializable==null)
			loadingDone(false,"暂时没有数据信息",GONE);
		else
			asyTask().execute(INITIALIZE);
	}
	/**
	 * 进入加载状态
	 */
	private synchronized void inLoading() {
		imageTip.setVisibility(GONE);
		progressRetryBtn.setVisibility(GONE);
		progressTipsTxt.setText(R.string.progressTip);
		progressBar.setVisibility(VISIBLE);
		progressBarLayout.setVisibility(VISIBLE);
	}
	/**
	 * 加载完成后处理方法
	 * @param success
	 * @param visReb
	 */
	private synchronized void loadingDone(boolean success,String result,int visReb) {
		progressBar.setVisibility(GONE);
		if (!success) {
			progressBarLayout.setVisibility(VISIBLE);
			if(TextUtils.isEmpty(result))
			   progressTipsTxt.setText(R.string.loadFailedTip);
			else
				progressTipsTxt.setText(result);
			imageTip.setVisibility(VISIBLE);
			progressRetryBtn.setVisibility(visReb);
		} else {
			progressBarLayout.setVisibility(GONE);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			// Calling onKeyDown directly queues the history save for type 5 before the activity
			// finishes.
			onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK));
			finish();
			System.gc();// 这里就强行要求内存回收吧
			break;
		case R.id.rightBtn:
			if(type != 5)
			   this.gridView.clickRefresh();
			else{
				if(serializable instanceof MessageBean){
					MessageBean mb=(MessageBean)serializable;
					LogCat.v("关注收藏操作!");
					String uid=sp.getString("uid","");
					// Without a uid, dialog 2 is shown; its handler's finish callback opens the
					// login screen.
					if(uid==null||uid.length()==0){
						mDialogMsg=getString(R.string.noLoginTip);
				        showDialog(2);	
						return;
					}
					// The request toggles the current state: followed sends -1, otherwise 1.
					// Dialog 1 stays up until handler closes it.
					if(mb.IsFavor==1){
						mDialogMsg="请稍等...";	
						showDialog(1);	
						asyTask().execute(this.COLLECT_OPEART,-1);
					}else{
						mDialogMsg="请稍等...";	
						showDialog(1);	
						asyTask().execute(this.COLLECT_OPEART,1);
					}
				}
			}
			break;
		case R.id.rightBtn2:
			// A missing url or BelongName becomes a single space before being formatted into
			// share_msg.
			String url="";
			String belong="";
			if(serializable instanceof MessageBean){
				MessageBean mb=(MessageBean)serializable;
				if(mb.getUrl()==null)
					url=" ";
				else
				   url=mb.getUrl();
				if(mb.BelongName==null)
					belong=" ";
				else
				    belong=mb.BelongName;
			}
			// share_msg is formatted with title, url and belong, in that order.
			IntentHelper.showShare(context,"资讯分享",String.format(getString(R.string.share_msg),title,url,belong));
			break;
		default:
			break;
		}
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK&&type==5){
			// Records history whenever back is pressed on a type 5 page; default back handling
			// still follows.
			asyTask().execute(EXE_UPDATE);
		}
		return super.onKeyDown(keyCode, event);		
	}
	/**
	 * 加载失败或者重试的点击时间处理方法。
	 * 
	 * @param view
	 */
	public void onRetryClick(View view) {
		inLoading();
		asyTask().execute(INITIALIZE);
	}

	/**-----------------------------------------------------------------
	 * dialog	
	 * @ {@link #onCreateDialog(int)}.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		mDialog = dialog;
		// Removing the dialog means the next showDialog calls onCreateDialog again, so an updated
		// mDialogMsg is used.
		this.removeDialog(id);
		super.onPrepareDialog(id, dialog);
	}

	/** 创建对话框  */
	@Override
	protected Dialog onCreateDialog(int id) {
		if (topActivity == null) {
			topActivity = FeaturesUtils.getTopActivity(this);
		}			
		// quit only closes the dialog; finish closes it and then opens the login screen.
		MyHandler dialogHandler = new MyHandler() {
			@Override
			public void setResult(Object result) {}
			@Override
			public void quit() {
				closeDialog();
			}
			@Override
			public void finish() {
				closeDialog();
				IntentHelper.showUserLogin(context, -1);
			}
		};
		Dialog dialog = null;
		switch (id) {
		case 1:
			dialog=DialogUtils.createDialog(topActivity, id, mDialogMsg, dialogHandler);
			dialog.setCanceledOnTouchOutside(true);
			break;
		case 2:
			dialog=DialogUtils.createDialog(topActivity, id, mDialogMsg, dialogHandler);
			break;		
		case 3:
			dialog=DialogUtils.createDialog(topActivity, id, mDialogMsg, dialogHandler);
			break;
		default:
			// Unknown ids fall back to dialog kind 3, with the id appended to the message.
			dialog=DialogUtils.createDialog(topActivity, 3, "不支持的对话框" + id, dialogHandler);
			break;
		}
		return dialog;
	}
	/** 关闭对话框。*/
	public void closeDialog() {
		// The null check lets closeDialog be called again without effect.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
	/**
	 * AsyncTask管理类
	 */
	protected AsyncTask<Object, Integer, Object> asyTask() {
		// A new task is built on each call because an AsyncTask instance can execute only once.
		AsyncTask<Object, Integer, Object> asyncTash = new AsyncTask<Object, Integer, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				Message msg = Message.obtain();
				if (params == null || params.length < 1) {
					msg.what = ERROR;// 终止
					handler.sendMessage(msg);
					return null;
				}
				// params[0] must be an Integer action code; copying it into msg.what lets handler
				// dispatch on the same code.
				int action = (Integer) params[0];
				msg.what = action;
				switch (action) {
				case REFRESH:
				case INITIALIZE:
					// Only casts the intent payload; type 5 reads the MessageBean's images.
					List<ImageContentBean> list;
					if(type!=5)
						list=(List<ImageContentBean>)serializable;
					else{
						MessageBean mb=(MessageBean)serializable;
						list=mb.images;
					}
					msg.obj = list;
					handler.sendMessage(msg);
					break;
				case COLLECT_OPEART:
					int opt=(Integer)params[1];
					HttpClient http=new HttpClient(context);
					// The server result goes in arg1 and the direction in arg2, so handler knows
					// what to update; 4 is passed unchanged.
					int res=http.uploadFavor(id, 4,opt);
					msg.arg1=res;
					msg.arg2=opt;
					handler.sendMessage(msg);
					break;
				case EXE_UPDATE:
					// Builds a history record from the MessageBean with type 4. Any exception,
					// such as a non-MessageBean payload, is only printed, and no message reaches
					// handler.
					HistoryDao dao=new HistoryDao(context);
                    HistoryBean bean=new HistoryBean();
                    try{
                        final MessageBean mBean=(MessageBean)serializable;
                        String uid=SessionData.getInstance(context).getUid();
                        bean.uid=uid;
                        bean.srcId=mBean.ID;
                        bean.name=mBean.Title;
                        bean.dateStart=mBean.Created;
                        bean.type=4;
                        dao.save(bean);
                        LogCat.i("保存活动浏览记录");
                    }catch(Exception e){
                    	e.printStackTrace();
                    }
                    break;
				default:
					break;
				}
				return null;
			}
		};
		return asyncTash;
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ERROR:
				loadingDone(false,"数据加载有错误!请点击",View.VISIBLE);
				break;
			case REFRESH:
			case INITIALIZE:
					// Stops the pull animation and hides loading; an empty or null list then shows
					// the empty tip with retry hidden.
					gridView.onRefreshComplete();
					loadingDone(true, null,GONE);					
					List<ImageContentBean> list=(List<ImageContentBean>)msg.obj;
					if(list==null||list.size()< 1){
						gridView.onRefreshComplete();
						loadingDone(false,"暂时没有活动信息!",GONE);
					}
					else{
						// Clears the adapter before adding, so a refresh replaces the rows instead
						// of repeating them.
						gAdapter.clearItems();
					    gAdapter.addItems(list);
					}
				break;
			case COLLECT_OPEART:
				closeDialog();
				String uid=sp.getString("uid","");
				// Counter key is "favor_zixun_" plus uid. For example, a count of 3 becomes 4
				// after a successful follow; an unfollow at 0 stays 0.
				int count=sp.getInt("favor_zixun_"+uid,0);
				MessageBean mBean=(MessageBean)serializable;
				// arg1 equal to 1 is success; only then are IsFavor, the button text and the
				// counter changed.
				if(msg.arg1==1){//成功
					if(msg.arg2==1){//关注
						mBean.IsFavor=1;
						guanZhu.setText("已关注");
						count+=1;
					}else if(msg.arg2==-1){//取消
						mBean.IsFavor=-1;
						guanZhu.setText("关注");
						if(count>0)
							count-=1;
					}
					SharedPreferences.Editor edit=sp.edit();
					edit.putInt("favor_zixun_"+uid, count);
					edit.commit();
				}else{//失败
					// On failure, only a toast for the attempted direction is shown; IsFavor and
					// the counter stay as they were.
					if(msg.arg2==1)
						ToastUtils.showMessage(context, "关注失败!");
					else if(msg.arg2==-1)
						ToastUtils.showMessage(context, "取消失败!");
				}
				break;
			default:
				break;
			}
		}
	};
}
