/*
 * Lets the user pick one of four content types from a popup, type or tap a keyword, and search the
 * server for it, while keeping a per-user list of recent keywords capped at ten on each update.
 * Clicks and history taps on the UI thread start two background AsyncTasks in turn: one rewrites
 * the history in SharedPreferences, and the other calls HttpClient.search for the type held in
 * currKey. Each task reports back by posting a Message to handler. The handler either refreshes
 * the history adapter, or dismisses the progress dialog and then opens the result list or shows a
 * toast. currKey, hisList and the "hyt" preferences are the state these paths share.
 */
package com.dalroro.hzapp.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dalroro.android.common.utils.LogCat;
import com.dalroro.android.common.utils.PageResult;
import com.dalroro.android.common.utils.ToastUtils;
import com.dalroro.hzapp.R;
import com.dalroro.hzapp.bean.EventBean;
import com.dalroro.hzapp.bean.ExhibitionBean;
import com.dalroro.hzapp.bean.ExhibitorsInforBean;
import com.dalroro.hzapp.bean.MessageBean;
import com.dalroro.hzapp.net.HttpClient;
import com.dalroro.hzapp.utils.IntentHelper;
import com.dalroro.hzapp.utils.SessionData;
import com.dalroro.hzapp.view.adapter.TextSimpleAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchView extends Activity implements View.OnClickListener {
	static final String TAG = "SearchView";
	
	/**
	 * Prefix of the preference key; the current user's id is appended after an underscore, so each
	 * user keeps a separate history.
	 */
	static final String HISTORY_QUERY_KEY = "history_query_key";

	/**
	 * Task action code. LOAD_HISTORY, UPDATE_HITORY and EXE_SEARCH must stay
	 * distinct from each other. They are not the handler's message codes, which are 0, 1 and
	 * EXE_SEARCH.
	 */
	static final int LOAD_HISTORY = 165;
	
	static final int UPDATE_HITORY = 2576;
	
	static final int EXE_SEARCH = 2578;
	
	private Context ctx;
	
	
	/**
	 * 主布局
	 */
	private LinearLayout mainLayout;
	
	private ProgressDialog dialog;
	
	private LayoutInflater inflater;
	
	private Button searchTypeBtn;
	
	private EditText searchEdit;
	
	private ImageButton searchBtn;
	
	private PopupWindow pop;
	
	private Button backBtn;
	
	private ListView listView;
	
	
	/**
	 * Labels of the four search types in server order: index i is sent as type i + 1 by exeSearch
	 * and read back as typeArr[type-1] by the handler, and the same list fills the type popup.
	 */
	private String[] typeArr = new String[]{"展会","活动","企业","资讯"};
	/**
	 * Label of the selected type; it starts at the first entry, only the popup changes it, and
	 * exeSearch compares it against typeArr to choose the request.
	 */
	private String currKey = typeArr[0];
	
	/**
	 * In-memory history, newest first, filled by LOAD_HISTORY and reordered by UPDATE_HITORY on
	 * background threads; only copies of it are handed to the handler.
	 */
	private List<String> hisList = new ArrayList<String>();
	
	private SharedPreferences sp;
	
	Handler handler = new Handler()
	{

		// Runs on the thread that created the handler, the UI thread. what 1 shows the copy of the
		// history list in obj, what 0 is ignored, and EXE_SEARCH carries the type in arg1 and the
		// result code in arg2.
		public void handleMessage(android.os.Message msg) {
			
			if(msg != null && msg.what == 1){
				
				simpleAdapter.clearItems();
				simpleAdapter.addItems((List<String>) msg.obj);
			}else if(msg != null && msg.what == EXE_SEARCH){
				
				// Every search message ends the wait started when the search was launched,
				// whatever its result.
				dialog.dismiss();
					
				int type = msg.arg1;
				
				int code = msg.arg2;
					
				// Result codes come from PageResult.getCode(): 0 means no match, 1 means records
				// came back, and any other value is reported as a network failure.
				if(code == 0){
					ToastUtils.showMessage(ctx, "没有找到"+typeArr[type-1]+"信息");
						
				}else if(code == 1){
						
					// Each case casts obj to the bean list that exeSearch fetched for that type
					// number and opens the result screen unless the list is empty; type 4 uses a
					// literal title instead of a string resource.
					switch(type)
					{
					case 1:
						List<ExhibitionBean> list = (List<ExhibitionBean>)msg.obj;
						if(isEmpty(list))
							ToastUtils.showMessage(ctx, "没有找到"+typeArr[type-1]+"信息");
						else
							IntentHelper.showSearchResult(ctx, ctx.getResources().getString(R.string.exhibitorListTitle), type, (Serializable)list);
						break;
					case 2:
						List<EventBean> list2 = (List<EventBean>)msg.obj;
						if(isEmpty(list2))
							ToastUtils.showMessage(ctx, "没有找到"+typeArr[type-1]+"信息");
						else
							IntentHelper.showSearchResult(ctx, ctx.getResources().getString(R.string.eventTitle), type, (Serializable)list2);
							
						break;
					case 3:
						List<ExhibitorsInforBean> list3 = (List<ExhibitorsInforBean>)msg.obj;
						if(isEmpty(list3))
							ToastUtils.showMessage(ctx, "没有找到"+typeArr[type-1]+"信息");
						else
							IntentHelper.showSearchResult(ctx, ctx.getResources().getString(R.string.exhibitorsListTitle), type, (Serializable)list3);
						break;
					case 4:
						List<MessageBean> list4 = (List<MessageBean>)msg.obj;
						if(isEmpty(list4))
							ToastUtils.showMessage(ctx, "没有找到"+typeArr[type-1]+"信息");
						else
							IntentHelper.showSearchResult(ctx, "资讯列表", type, (Serializable)list4);
						break;
					}
					
				}else{
					ToastUtils.showMessage(ctx, "搜索数据失败,请检查网络!");
				}
			}
			
			
		};
	};
	
	/**
	 * 历史记录 listview
	 */
	TextSimpleAdapter<String> simpleAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.search_view);
		
		// initUI must run before initPopWindow, which inflates against mainLayout and whose item
		// clicks write searchTypeBtn.
		ctx = this;
		
		inflater = LayoutInflater.from(ctx);
		
		// Keeps the keyboard closed when the screen opens; touching the search field later
		// switches the mode to visible.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		// Mode 0 is Context.MODE_PRIVATE.
		sp = getSharedPreferences("hyt", 0);
		
		initUI();
		
		initPopWindow();
		
		createProgressDialog();
	}

	void initUI()
	{
		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		
		backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		
		
		searchTypeBtn = (Button) findViewById(R.id.searchTypeBtn);
		searchTypeBtn.setText(typeArr[0]);
		searchTypeBtn.setOnClickListener(this);
		
		searchBtn = (ImageButton) findViewById(R.id.searchBtn);
		searchBtn.setOnClickListener(this);
		
		searchEdit = (EditText) findViewById(R.id.searchEdit);
		searchEdit.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns false so the EditText still receives the touch and can take focus.
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				return false;
			}
		});
		
		listView = (ListView) findViewById(R.id.listview);
		
		// Starts with no items; the handler fills it once LOAD_HISTORY from onResume reports back.
		simpleAdapter = new TextSimpleAdapter<String>(ctx, null);
		simpleAdapter.setSelectorBg(R.drawable.listview_item_white_selector, R.drawable.listview_item_gray_selector);
		listView.setAdapter(simpleAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// A tapped history entry is searched at once with the current type, using the same
				// two tasks as the search button, and moves to the front of the history.
				Adapter adapter = parent.getAdapter();
				Object obj = adapter.getItem(position);
				
				searchEdit.setText((String)obj);
				
				dialog.show();
				
				asyTask().execute(UPDATE_HITORY,obj);
				
				asyTask().execute(EXE_SEARCH,obj);
				
				
				
			}
		});
	}

	
	/**
	 * 弹出框
	 */
	private void initPopWindow()
	{
		// Inflated against mainLayout without attaching, so the popup root gets layout params for
		// that parent.
		View convertView = inflater.inflate(R.layout.search_pop_view, mainLayout, false);
		ListView listview = (ListView) convertView.findViewById(R.id.listPop);
		listview.setPadding(1, 1, 1, 1);
		
		
		List<String> list = Arrays.asList(typeArr);
		
		// This local adapter lists the type labels and is separate from the history adapter field
		// of the same name.
		TextSimpleAdapter<String> simpleAdapter = new TextSimpleAdapter<String>(ctx, list);
		simpleAdapter.setGravity(Gravity.CENTER);
		simpleAdapter.setSelectorBg(
				R.drawable.listview_item_white_selector, 
				R.drawable.listview_item_gray_selector);
		listview.setAdapter(simpleAdapter);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Object obj = parent.getItemAtPosition(position);
				
				// Picking a type changes only currKey and the button label; it does not rerun a
				// search.
				if(obj != null && obj instanceof String)
				{
					searchTypeBtn.setText((String)obj);
					pop.dismiss();
					
					currKey = (String) obj;
				}
			}
		});
		
				
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
	
		// The popup is about a fifth of the screen width: on a 720-pixel-wide screen, 720 * 0.3125
		// = 225 and 225 / 1.5 = 150 pixels.
		int w = (int) ((dm.widthPixels*0.3125f)/1.5f);
		LogCat.i("PopupWindow width="+w);
		
		pop = new PopupWindow(convertView, w
				, LayoutParams.WRAP_CONTENT);
		
		pop.setAnimationStyle(R.style.popupAnimation);
		
		Drawable drawable = new ColorDrawable(Color.TRANSPARENT);
		pop.setBackgroundDrawable(drawable);
		
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		
		pop.update();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// Each return to the screen clears the field and any error and reloads the stored history.
		searchEdit.setError(null);
		searchEdit.setText(null);
		
		asyTask().execute(LOAD_HISTORY);
	}
 
	/**
     * 取消键盘
     */
    public void keyBoardCancle(){
    
        // peekDecorView returns null before the window has a decor view, and then there is no
        // keyboard to hide.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    
    
	/* (non-Javadoc)
	 * @see android.app.Activity#dispatchTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		// While the search field shows an error, the whole touch is consumed just to clear it, so
		// that tap reaches no view; later touches are dispatched normally.
		boolean flag = false;
		
		if(searchEdit.getError() != null)
		{
			searchEdit.setError(null);
			flag = true;
		}else{
			 flag = super.dispatchTouchEvent(ev);
		}
		
		return flag;
	}


	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		
			// 退出
		if(id == R.id.backBtn)
		{
			finish();
		}else if(id == R.id.searchTypeBtn) // 分类选择
		{
			
			// A tap while the popup is already open is ignored.
			if(pop == null || pop.isShowing())
				return;
			
			int[] position = new int[2];
			searchTypeBtn.getLocationInWindow(position);
			int x = position[0];
			
			DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
			// The popup is placed a fixed 75 dp down the window, left-aligned with the type
			// button; at density 2.0 that is 150 pixels.
			int y = (int) (dm.density * 75.0f);
			
			pop.showAtLocation(mainLayout, Gravity.LEFT|Gravity.TOP, x, y);
		}else if(id == R.id.searchBtn)
		{
			keyBoardCancle(); // 取消键盘[不管有没被入都要调用]
			
			String userInputKey = searchEdit.getText().toString();
			
			// Empty input starts no task and shows no dialog; the error stays until the next
			// touch, which dispatchTouchEvent spends clearing it.
			if(TextUtils.isEmpty(userInputKey)){
				searchEdit.setError("请输入正确的关键字!");
				return;
			}
			
			LogCat.w("类型:"+currKey+" 用户输入:"+userInputKey);
			
			// The dialog stays up until the EXE_SEARCH message reaches the handler.
			dialog.show();
			// 后台进行数据处理
			asyTask().execute(UPDATE_HITORY , userInputKey);
			
			// 搜索
			asyTask().execute(EXE_SEARCH , userInputKey);
			
		}	
			
		
	}
	
	/**
	 * init progressdialog
	 */
	void createProgressDialog()
	{
		
		dialog = new ProgressDialog(ctx);
		dialog.setMessage("请稍等...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		
	}
	
	
	/**
	 * 在后台线程运行的异步任务
	 * @return
	 */
	protected AsyncTask<Object, Integer, Object> asyTask()
	{
		
		// A new task object is built for each call because an AsyncTask instance can be executed
		// only once. params[0] is the action code, and params[1] is the keyword for UPDATE_HITORY
		// and EXE_SEARCH.
		return new AsyncTask<Object, Integer, Object>()
		{
			
			@Override
			protected Object doInBackground(Object... params)
			{
				Message msg = Message.obtain();
				String uid = SessionData.getInstance(ctx).getUid();
				int action = (Integer) params[0];
				
				if(action == LOAD_HISTORY)
				{
					// History is stored per user as comma-joined keywords, newest first, under
					// "history_query_key_" + uid; a comma in a keyword is kept as %2C, a % as %25.
					String hisKey = sp.getString(HISTORY_QUERY_KEY+"_"+uid, "");
					
					if(!TextUtils.isEmpty(hisKey))
					{
						// For example, a stored "b,a%2Cc" splits into ["b","a%2Cc"] and decodes to
						// ["b","a,c"]; a value with no comma is treated as a single keyword.
						if(hisKey.indexOf(',')!=-1)
						{
							String[] key = hisKey.split(",");
							for (int i = 0; i < key.length; i++)
								key[i] = key[i].replace("%2C", ",").replace("%25", "%");
							List<String> list = Arrays.asList(key);
							if(list == null || list.size() < 1)
							{
								msg.what = 0;
								handler.sendMessage(msg);
								return null;
							}
							
							hisList.clear();
							hisList.addAll(list);
						}else
						{
							hisList.clear();
							hisList.add(hisKey.replace("%2C", ",").replace("%25", "%"));
						}
						
						msg.what = 1;
						msg.obj = new ArrayList<String>(hisList);
						handler.sendMessage(msg);
						
					}else
					{
						// Empty or absent history sends code 0, which the handler ignores, so the
						// list keeps what it showed.
						msg.what = 0;
						handler.sendMessage(msg);
					}
					
				}else if(action == UPDATE_HITORY)
				{
					
					String userInputKey = (String) params[1];

					
					int size = hisList.size();
					// When the list is full, the oldest keyword at the end is dropped before the
					// new one goes to the front.
					if(size >= 10)
					{
						hisList.remove(size-1);
					}
					
					// Removing any existing copy moves a repeated keyword to the front instead of
					// listing it twice; for example, ["b","a"] plus "a" becomes ["a","b"].
					hisList.remove(userInputKey);
					
					hisList.add(0, userInputKey);
					
					// Joins with a leading comma that is then cut off; for example, ["a","b"]
					// gives ",a,b" and then "a,b". Commas in a keyword are written as %2C, so it
					// comes back whole on reload.
					String tmp = "";
					for(String str : hisList)
						tmp += ","+str.replace("%", "%25").replace(",", "%2C");
					
					if(!TextUtils.isEmpty(tmp) && tmp.indexOf(',')!=-1)
						tmp = tmp.substring(1, tmp.length());
					
					LogCat.v("保存搜索历史:"+tmp);
					
					SharedPreferences.Editor edit = sp.edit();
					edit.putString(HISTORY_QUERY_KEY+"_"+uid, tmp);
					// commit blocks until the value is written, and it runs on the task's
					// background thread.
					edit.commit();
					
					msg.what = 1;
					msg.obj = new ArrayList<String>(hisList);
					handler.sendMessage(msg);
					
				}else if(action == EXE_SEARCH)
				{
					
					msg.what = EXE_SEARCH;
					String userInputKey = (String) params[1];
					
					// exeSearch makes the network call on this background thread and posts msg
					// itself.
					exeSearch(msg, handler, userInputKey);
				}
								
				return null;
			}
		};
	}
	
	/**
	 * 开始搜索数据
	 * @param msg
	 * @param handler
	 */
	private void exeSearch(Message msg, Handler handler, String userInputKey)
	{
		HttpClient http = new HttpClient(ctx);
		
		// The type number sent to the server and stored in arg1 is the index of currKey in typeArr
		// plus one.
		if(currKey.equals(typeArr[0]))
		{
			PageResult<ExhibitionBean> result = http.search(1, userInputKey, ExhibitionBean.class);
			msg.arg1 = 1;
			msg.arg2 = result.getCode();
			msg.obj = result.getRecords();
			
		}else if(currKey.equals(typeArr[1]))
		{
			PageResult<EventBean> result = http.search(2, userInputKey, EventBean.class);
			msg.arg1 = 2;
			msg.arg2 = result.getCode();
			msg.obj = result.getRecords();
			
		}else if(currKey.equals(typeArr[2]))
		{
			PageResult<ExhibitorsInforBean> result = http.search(3, userInputKey, ExhibitorsInforBean.class);
			msg.arg1 = 3;
			msg.arg2 = result.getCode();
			msg.obj = result.getRecords();
			
		}else if(currKey.equals(typeArr[3]))
		{
			PageResult<MessageBean> result = http.search(4, userInputKey, MessageBean.class);
			msg.arg1 = 4;
			msg.arg2 = result.getCode();
			msg.obj = result.getRecords();
			
		}else{
			// A currKey that matches no label is reported as no match for the first type.
			msg.arg1 = 1;
			msg.arg2 = 0;
		}
		
		handler.sendMessage(msg);
		
	}
	
	
	boolean isEmpty(List<?> list)
	{
		// True for null and for empty lists, the two cases the handler reports as no results.
		return list == null || list.size() < 1;
	}
}
