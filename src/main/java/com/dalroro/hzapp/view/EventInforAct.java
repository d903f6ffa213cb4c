/*
 * Shows the detail page of one event: it loads the record from the server, fills the header views,
 * builds a grid of sections that have data, and offers follow and sign-up actions plus a bottom
 * tab bar. Network and database work runs in AsyncTasks from asyTask(), each started with an
 * action code. The background code posts a Message with that same code to handler, which handles
 * it on the UI thread and updates views, SharedPreferences counters and the shared ebean fields.
 * Control starts in onCreate with the EXE_INITIALIZATION load, and initContentComp runs only after
 * that load succeeds. Pressing back saves a browsing-history record through the EXE_UPDATE action
 * before the activity finishes.
 */
package com.dalroro.hzapp.view;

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
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.dalroro.android.common.utils.DateFormatUtils;
import com.dalroro.android.common.utils.DialogUtils;
import com.dalroro.android.common.utils.LogCat;
import com.dalroro.android.common.utils.MyHandler;
import com.dalroro.android.common.utils.Result;
import com.dalroro.hzapp.R;
import com.dalroro.hzapp.bean.EventBean;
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
 * 活动详情信息
 *
 */
public class EventInforAct extends BaseActivity implements OnClickListener {

    /** 收藏操作 */
    static final int COLLECT_OPEART = 1002;
    /** 报名操作 */
    static final int APPLY_OPEART = 1003;

    /**
     * Read from the "id" extra, passed on to the news list and previous-events screens, and stored
     * as exhId in the history record.
     */
    private String exhid;
    /**
     * Read from the "id2" extra; it is the key for the detail request and the photo gallery.
     */
    private String eventID;
    /**
     * Null until the EXE_INITIALIZATION background step assigns the fetched record, and then read
     * by the UI and by every later task; click handlers that use ebean.ID depend on that load
     * having finished.
     */
    private EventBean ebean;

    private Context context;

    private ImageView hImg;
    private TextView hNameTxt;
    private TextView hTimeTxt;
    private TextView hpavilionTxt;
    private TextView hAddressTxt;
    private MyGridView gridView;
    private Button guanzhuBtn;
    private Button baoMingBtn;

    /**
     * Sign-up state: onClick reloads it from preferences, where -1 means no stored flag, and the
     * handler sets it to 1 after a successful sign-up.
     */
    private int isApply = 0;// 报名
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity,
     * which is the main thread, so every branch here may touch views safely.
     */
    Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {

            int action = msg.what;

            // EXE_INITIALIZATION carries the detail load result: 1 means a record arrived, 0 means
            // no record, and anything else is a failure whose message invites a retry.
            if (action == EXE_INITIALIZATION) {
                if (msg.arg1 == 1) {
                    loadingDone(true, null);
                    initContentComp();
                } else if (msg.arg1 == 0) {
                    loadingDone(false, "暂时没有活动详细信息!");
                } else
                    loadingDone(false, "数据加载失败!请点击");

            } else if (action == COLLECT_OPEART) {

                // For COLLECT_OPEART, arg1 is the server result, where 1 means success, and arg2
                // echoes the requested operation: 1 to follow, -1 to unfollow.
                closeDialog();
                SharedPreferences sf = getSPF(context);
                String uid = sf.getString("uid", "");
                // The follow count is kept per user by putting the uid in the preference key, so
                // different logins keep separate totals.
                String xml_key = "favor_huodong_" + uid;
                int favor = sf.getInt(xml_key, 0);
                if (msg.arg1 == 1) {
                    if (msg.arg2 == 1) {// 收藏操作
                        // Flipping IsFavor makes the next tap on the button send the opposite
                        // operation, because onClick chooses -1 only when IsFavor is 1.
                        ebean.IsFavor = 1;

                        guanzhuBtn.setText("已关注");
                        favor++;
                    } else if (msg.arg2 == -1) {// 取消操作
                        ebean.IsFavor = -1;
                        guanzhuBtn.setText("关注");
                        // The count never goes below zero: with favor at 0, an unfollow leaves it
                        // at 0.
                        if (favor > 0)
                            favor--;
                    }

                    // Preferences are written only on a successful result; a failure only shows a
                    // toast and leaves IsFavor and the button text unchanged.
                    Editor editor = sf.edit();
                    editor.putInt(xml_key, favor);
                    editor.commit();
                }

                else {
                    if (msg.arg2 == 1)
                        showToast(context, "关注失败!");
                    else if (msg.arg2 == -1)
                        showToast(context, "取消失败!");

                }
            }

            else if (action == APPLY_OPEART) {
                closeDialog();
                if (msg.arg1 == 1) {

                    // For APPLY_OPEART, arg1 is the result of checkJoinState, and only 1 counts as
                    // signed up.
                    SharedPreferences sp = getSPF(context);
                    String uid = sp.getString("uid", "");

                    // Per-user sign-up counter, raised by one on each successful sign-up; for
                    // example, 3 becomes 4.
                    int applyDbCount = sp.getInt("apply_huodong_" + uid, 0);
                    applyDbCount++;

                    Editor editor = sp.edit();
                    // Per-user, per-event flag under the key uid + "_event_" + event ID; onClick
                    // reads it so that a later tap skips the network call and goes straight to
                    // check-in.
                    editor.putInt(uid + "_event_" + ebean.ID, 1);
                    editor.putInt("apply_huodong_" + uid, applyDbCount);
                    editor.commit();

                    showToast(context,
                            "您已报经名" + ebean.Name);
                    baoMingBtn.setText("签到");

                    isApply = 1;
                    // After a successful sign-up, the check-in screen opens at once.
                    IntentHelper.showUserCheck(context);
                } else
                    IntentHelper.showApplyView(context, ebean.ID, 2);

            }
        }

        ;

    };

    /**
     * Builds the header buttons and the tab bar, validates the extras, binds the detail views and
     * starts the detail load; the content arrives later through handler.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exhibit_infor);
        context = this;

        showHeader(getStr(R.string.eventInforTitle));
        Button leftBtn = createLeftBtn(R.drawable.btn_back_selector, "", 0, 0);
        // The left button's click is handled by onClick under R.id.leftBtn, which replays it as a
        // back key press.
        leftBtn.setOnClickListener(this);

        guanzhuBtn = createRightBtn(R.drawable.btn_index_selector, "关注", 0, 0);
        guanzhuBtn.setOnClickListener(this);
        // setClickable(false) comes after setOnClickListener, which on Android makes a view
        // clickable, so the button really stays disabled until initContentComp enables it.
        guanzhuBtn.setClickable(false);// 更新数据后再使用

        // The sign-up button is the second header button taken from the layout rather than
        // created, so it is made visible and styled here.
        baoMingBtn = (Button) findViewById(R.id.rightBtn2);
        baoMingBtn.setBackgroundResource(R.drawable.btn_index_selector);
        baoMingBtn.setText("报名");
        baoMingBtn.setVisibility(View.VISIBLE);
        baoMingBtn.setOnClickListener(this);
        baoMingBtn.setClickable(false);// 更新数据后再使用

        initBottom();

        Bundle bundle = this.getIntent().getExtras();

        // Without extras there is no event id to load, so the activity finishes with an error and
        // no task is started.
        if (bundle == null) {
            LogCat.v("参数错误!");
            finish(context, "参数错误!");
        } else {
            exhid = bundle.getString("id");
            eventID = bundle.getString("id2");

            // The loading state is entered before the task starts; the handler ends it with
            // loadingDone once the result arrives.
            inLoading();
            setMyHandler(dialogHandler);
            hImg = (ImageView) findViewById(R.id.hImg);
            hNameTxt = (TextView) findViewById(R.id.hNameTxt);
            hTimeTxt = (TextView) findViewById(R.id.hTimeTxt);
            hpavilionTxt = (TextView) findViewById(R.id.hpavilionTxt);
            hpavilionTxt.setVisibility(View.GONE);
            hAddressTxt = (TextView) findViewById(R.id.hAddressTxt);
            hAddressTxt.setOnClickListener(this);
            gridView = (MyGridView) findViewById(R.id.gridViewItem);
            gridView.setSelector(android.R.color.transparent);
            // Section tiles are laid out three per row.
            gridView.setNumColumns(3);
            gridView.setGravity(Gravity.CENTER);
            gridView.setHorizontalSpacing(10);
            gridView.setVerticalSpacing(5);
            // The result comes back as message EXE_INITIALIZATION, and the content is filled in
            // only when arg1 is 1.
            asyTask().execute(EXE_INITIALIZATION);

            // 是否是通知启动
            String content = bundle.getString("notify_content");
            // A non-empty notify_content extra shows its text in a dialog; a null or empty value
            // shows nothing.
            if (content != null && !content.equals(""))
                DialogUtils.createDialog(topActivity, 3,
                        content, null).show();
        }
    }

    /*
     * 构建bottom
     */
    void initBottom() {
        // Builds one tab view for each entry in tabTxtArray and adds it to the bottom layout.
        LayoutInflater mInflater = LayoutInflater.from(context);
        LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
        Resources res = getResources();
        DisplayMetrics outMetrics = res.getDisplayMetrics();
        int sw = outMetrics.widthPixels;

        String[] tabTxt = res.getStringArray(R.array.tabTxtArray);
        String[] tabBg = res.getStringArray(R.array.tabBgArray);

        // Each tab gets a fixed fifth of the screen width whatever the array length; for example,
        // a 1080-pixel screen gives tabs 216 pixels wide.
        int width = sw / 5;
        int height = LayoutParams.WRAP_CONTENT;
        LayoutParams layoutParams = new LayoutParams(width, height);

        // tabBg is indexed in step with tabTxt, so the two arrays must have the same length and
        // order.
        for (int i = 0; i < tabTxt.length; i++) {
            View convertView = mInflater.inflate(R.layout.tabhost_item, null);
            convertView.setLayoutParams(layoutParams);

            ImageView image = (ImageView) convertView.findViewById(R.id.image);
            // Resources are looked up by name within this package; getIdentifier returns 0 when no
            // resource has that name.
            int drawableId = res.getIdentifier(tabBg[i], "drawable",
                    "com.dalroro.hzapp");
            image.setBackgroundResource(drawableId);

            // The first tab is the home tab and is always drawn as selected on this screen.
            if (i == 0)// 首页ID
                convertView.setBackgroundResource(R.drawable.tab_select);

            TextView text = (TextView) convertView.findViewById(R.id.title);
            int textId = res.getIdentifier(tabTxt[i], "string",
                    "com.dalroro.hzapp");
            text.setText(textId);
            // The tab's view id is set to its string resource id, so the click handler can map the
            // clicked view back to a tab by that id.
            convertView.setId(textId);
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    int id = v.getId();
                    String name = getString(id);
                    LogCat.i(" tab onclick name= " + name);
                    int position = 0;
                    // An id that matches no case leaves the position at 0, the home tab.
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
                    // Any tab tap opens MainView at the chosen tab and closes this detail screen.
                    Intent it = new Intent(context, MainView.class);
                    it.putExtra("tab_position", position);
                    startActivity(it);
                    finish();
                }
            });

            bottomLayout.addView(convertView);
        }

    }

    /**
     * Runs on the UI thread after a successful load; fills the header from ebean, adds a section
     * tile only for data that is present, and finally enables the two header buttons.
     */
    void initContentComp() {

        loadImage(ebean.Logo, this.hImg, null, R.drawable.fault_photo);
        hNameTxt.setText(ebean.Name);
        // An empty formatted date range hides the time row rather than showing a blank line.
        String time = DateFormatUtils.formatDate(ebean.DateStart, ebean.DateEnd,
                "yyyy-MM-dd HH:mm:ss");
        if (TextUtils.isEmpty(time)) {
            hTimeTxt.setVisibility(View.GONE);
        } else {
            hTimeTxt.setVisibility(View.VISIBLE);
            hTimeTxt.setText(time);
        }

        if (TextUtils.isEmpty(ebean.getActivityAddress())) {
            hAddressTxt.setVisibility(View.GONE);
        } else {
            hAddressTxt.setVisibility(View.VISIBLE);
            hAddressTxt.setText(ebean.getActivityAddress());
        }

        /* 构建标签部分 start */
        List<Integer> listModule = new ArrayList<Integer>();

        if (!isEmpty(ebean.ActivityRemark))
            listModule.add(R.string.event_Actividades);

        if (!isEmpty(ebean.HostInfo))
            listModule.add(R.string.event_Organ_introduced);

        if (!isEmpty(ebean.guests))
            listModule.add(R.string.event_Guest_Introduction);

        if (ebean.NewsCount > 0)
            listModule.add(R.string.event_Information);

        if (!isEmpty(ebean.WeiboID))
            listModule.add(R.string.event_Official_microb);

        if (ebean.HistoryCount > 0)
            listModule.add(R.string.event_Previous_Activities);

        if (!isEmpty(ebean.pictures))
            listModule.add(R.string.event_Photos);

        if (!isEmpty(ebean.files))
            listModule.add(R.string.event_ziliao_Information);

        // The adapter is built over the same Integer ids, so getItemAtPosition returns the
        // resource id that the switch below dispatches on.
        final GridViewAdapter<Integer> gridAdapter = new GridViewAdapter<Integer>(
                context, listModule, R.layout.gridview_infor_type_item);

        gridAdapter.setImgeShow(true);
        gridAdapter.setShowImageOrText(1);
        gridAdapter.setSelectorBg(R.drawable.gridbg_border_selector);
        gridAdapter.setSelectorFont(R.color.text_infor_selector);
        gridAdapter.setTextShow(false);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The instanceof check guards the unboxing cast; any other item type is ignored.
                Object obj = parent.getItemAtPosition(position);
                if (obj != null) {
                    if (obj instanceof Integer) {
                        int resid = (Integer) obj;

                        switch (resid) {
                        case R.string.event_Actividades:
                            IntentHelper.showExhbitionIntro(context,
                                    getStr(R.string.event_Actividades),
                                    ebean.ActivityRemark);

                            break;

                        case R.string.event_Organ_introduced:
                            IntentHelper.showExhbitionIntro(context,
                                    getStr(R.string.event_Organ_introduced),
                                    ebean.HostInfo);

                            break;

                        case R.string.event_Guest_Introduction:
                            IntentHelper.showGuester(context, (Serializable) ebean.guests);
                            break;

                        case R.string.event_Information:
                            IntentHelper.showMessageList(context, true,
                                    getStr(R.string.event_Information), exhid,
                                    eventID);
                            break;

                        case R.string.event_Official_microb:
                            String url = ebean.WeiboID;
                            if (EventInforAct.this.isEmpty(url)) {
                                showToast(context, "暂无活动微博信息!");
                            } else {
                                if (!url.startsWith("http://")
                                        && !url.startsWith("https://")) {// 以不正确方式添加的url
                                    url = "http://m.weibo.cn/u/"
                                            + URLEncoder.encode(url);
                                }

                                IntentHelper.showWeb(context, url);
                            }
                            break;

                        case R.string.event_Previous_Activities:
                            LogCat.i("历届活动");
                            IntentHelper.showEvent(context,
                                    getString(R.string.event_Previous_Activities),
                                    exhid, eventID, 4,null);
                            break;

                        case R.string.event_Photos:
                            IntentHelper
                                    .showGalleryPhoto(context, eventID, 3, context
                                            .getResources()
                                            .getString(R.string.eventPhotoTitle),
                                            (Serializable) ebean.pictures);
                            break;

                        case R.string.event_ziliao_Information:
                            IntentHelper.showFilesData(context,
                                    getString(R.string.event_ziliao_Information),
                                    (Serializable) ebean.files);
                            break;
                        }
                    }
                }

            }
        });
        /* 构建标签部分 end */

        guanzhuBtn.setClickable(true);
        // Enabled only now, because both actions read ebean.ID, which is set only once the load
        // has succeeded.
        baoMingBtn.setClickable(true);

        // 更新收藏
        if (ebean.IsFavor == 1)
            guanzhuBtn.setText("已关注");
        else
            guanzhuBtn.setText("关注");
    }

    /**
     * Routes header, address and sign-up clicks by view id. The follow and sign-up actions show a
     * wait dialog and start a task whose result reaches handler.
     */
    public void onClick(View v) {

        switch (v.getId()) {

        case R.id.rightBtn:
            LogCat.v("收藏操作!");
            // Following needs a login; without one, only the login-tip dialog is shown and no
            // request is sent.
            if (!isLoging()) {
                mDialogMsg = getString(R.string.noLoginTip);
                this.showDialog(2);
            }

            else if (ebean.IsFavor == 1) {
                mDialogMsg = "请稍等...";
                showDialog(1);
                asyTask().execute(COLLECT_OPEART, -1);

            } else {
                mDialogMsg = "请稍等...";
                showDialog(1);
                asyTask().execute(COLLECT_OPEART, 1);
            }

            break;

        case R.id.leftBtn:
            // The back button goes through onKeyDown so that the history save runs just as it does
            // for the hardware back key.
            onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(
                    KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            break;

        case R.id.hAddressTxt:
            // Opens the map with the event address; this view is shown only when the address is
            // non-empty.
            IntentHelper.showMap(context, ebean.getActivityAddress(), "");
            break;

        case R.id.rightBtn2:
            LogCat.v("报名操作!");
            SharedPreferences sp = getSPF(this);
            String uid = sp.getString("uid", "");
            // Sign-up checks the stored uid directly rather than calling isLoging; an empty uid
            // counts as not logged in.
            if (isEmpty(uid)) {
                mDialogMsg = getString(R.string.noLoginTip);
                this.showDialog(2);
                return;
            }

            // -1 is the default when this user has no stored sign-up flag for the event.
            isApply = sp.getInt(uid + "_event_" + ebean.ID, -1);

            if (isApply == 1) {
                showToast(context, "您已报经名" + ebean.Name);
                baoMingBtn.setText("签到");
                IntentHelper.showUserCheck(context);
            } else {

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

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogCat.i("EventInforAct", "返回保存活动浏览记录");
            // Back queues the browsing-history save (EXE_UPDATE) in the background before the
            // activity finishes.
            asyTask().execute(EXE_UPDATE);
            this.finish();
            
            // The explicit garbage collection runs after finish(), right after the history task
            // has been queued.
            System.gc();
        }

        // The key event still goes to the superclass, so other keys keep their default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 这里使用AsyncTask多线程机制异步更新UI组件
     */
    protected AsyncTask<Object, Integer, Object> asyTask() {
        // A new AsyncTask is returned on each call, because one AsyncTask instance can be executed
        // only once.
        return new AsyncTask<Object, Integer, Object>() {

            @Override
            protected Object doInBackground(Object... params) {

                // msg.what is set to the incoming action code, so handler dispatches on the same
                // constants the caller passed in.
                Message msg = Message.obtain();

                // params = null, 不执行任何操作
                if (isEmpty(params)) {
                    msg.what = EXE_ERROR;
                    handler.sendMessage(msg);
                } else {
                    // params[0] is always the action; COLLECT_OPEART also expects params[1] to be
                    // the operation, 1 or -1.
                    int action = (Integer) params[0];
                    msg.what = action;

                    if (action == EXE_INITIALIZATION) {
                        HttpClient httpClient = new HttpClient(context);
                        Result<EventBean> ebeanResult = httpClient
                                .viewEventInfo(eventID);
                        // ebean is assigned on the background thread. The handler was created with
                        // the activity, so message EXE_INITIALIZATION is handled on the UI thread,
                        // and ebean is only read there after this send.
                        ebean = ebeanResult.getRecord();

                        msg.arg1 = ebeanResult.getCode();
                        handler.sendMessage(msg);
                    }

                    else if (action == COLLECT_OPEART) {
                        // ebean is read on the background thread here; it was assigned before the
                        // buttons became clickable.
                        String srcId = ebean.ID;
                        int type = 2;// 活动
                        int opertype = (Integer) params[1];// 1:收藏 -1：取消

                        HttpClient httpClient = new HttpClient(context);
                        int result = httpClient.uploadFavor(srcId, type,
                                opertype);
                        LogCat.i("EventInforAct", "result=" + result);

                        msg.arg1 = result;
                        // arg2 echoes the requested operation, so the handler knows whether a
                        // success means followed or unfollowed.
                        msg.arg2 = opertype;
                        handler.sendMessage(msg);
                    }

                    else if (action == APPLY_OPEART) {
                        // Type 2 marks the item as an event for checkJoinState, the same code used
                        // for favorites and history.
                        String activityID = ebean.ID;
                        int actType = 2;// 活动
                        HttpClient httpClient = new HttpClient(context);
                        int result = httpClient
                                .checkJoinState(activityID, actType);
                        LogCat.i("EventInforAct", "result=" + result);

                        msg.arg1 = result;
                        handler.sendMessage(msg);
                    } else if (action == EXE_UPDATE) {
                        HistoryDao dao = new HistoryDao(context);
                        HistoryBean bean = new HistoryBean();
                        // If ebean or another value is still null, for example when back is
                        // pressed before the load finishes, the NullPointerException is swallowed
                        // and no record is saved.
                        try {
                            String uid = SessionData.getInstance(context)
                                    .getUid();
                            bean.uid = uid;
                            bean.exhId = exhid;
                            bean.srcId = ebean.ID;
                            bean.name = ebean.Name;
                            bean.dateStart = ebean.DateStart;
                            bean.dateEnd = ebean.DateEnd;
                            bean.address = ebean.getActivityAddress();
                            bean.isCooperation = ebean.IsCooperation;
                            bean.type = 2;// 保存为活动

                            dao.save(bean);
                            LogCat.i("EventInforAct", "保存活动浏览记录");
                        } catch (NullPointerException e) {
                        }
                    }
                }

                // Results travel only through handler messages, so the task's return value is
                // unused.
                return null;
            }
        };
    }

    /**
     * The callback set with setMyHandler in onCreate: quit only closes the dialog, finish also
     * opens the login screen with -1, and setResult ignores its argument.
     */
    MyHandler dialogHandler = new MyHandler() {
        @Override
        public void setResult(Object obj) {
        }

        @Override
        public void quit() {
            EventInforAct.this.closeDialog();
        }

        @Override
        public void finish() {
            EventInforAct.this.closeDialog();
            IntentHelper.showUserLogin(context, -1);
        }
    };

}
