/*
 * Shows a paged list of exhibiting companies for one exhibition, optionally narrowed by trade,
 * venue or keyword, and loads from a cache first. initUI reads the intent extras, builds a cache
 * file name for this filter, and fills the adapter from the saved first page if there is one, then
 * starts a refresh; with no cache it runs the initial load. Every load goes through asyTask, whose
 * background work sets currPage, calls httpClient.queryExhibitors and posts the PageResult to
 * handler under the request code. The handler replaces rows on initial and refresh loads, and
 * saves them, but appends rows on load-more; hasCache picks between the full-screen empty or error
 * state and a toast.
 */
package com.dalroro.hzapp.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.dalroro.android.common.utils.FeaturesUtils;
import com.dalroro.android.common.utils.LogCat;
import com.dalroro.android.common.utils.PageResult;
import com.dalroro.android.common.utils.SerialData;
import com.dalroro.android.common.utils.ToastUtils;
import com.dalroro.android.common.view.PullToRefreshListView;
import com.dalroro.hzapp.R;
import com.dalroro.hzapp.bean.ExhibitorsInforBean;
import com.dalroro.hzapp.net.HttpClient;
import com.dalroro.hzapp.utils.IntentHelper;
import com.dalroro.hzapp.utils.LocalFinalValues;
import com.dalroro.hzapp.view.adapter.ExhibitorsAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 展馆或展会参展企业
 */
public class EPExhibitorView extends BaseActivity {
    private Context ctx;
    private HttpClient httpClient;
    private PullToRefreshListView listView;
    private ExhibitorsAdapter eadapter;
    private boolean isHideTitle = false;
    /**
     * initUI sets at most one of trade, venue and key, chosen by dataType; the other two stay null
     * and are passed as null filters to queryExhibitors.
     */
    private String trade = null;
    private String venue = null;
    private String key = null;
    private String exhid; // 展会id
    private String listHeader = "";
    private String cacheFileName = "";
    /**
     * Page last requested; stays 0 until the first task runs, then is 1 after an initial or
     * refresh load.
     */
    private int currPage = 0;

    // 是否进行了强制刷新，避免每次进来的时候都是默认显示“已经是最新的数据”
    private int isFirst = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview_include_title);
        ctx = this;
        initUI();
    }

    void initUI() {
        inLoading();
        Bundle bundle = getIntent().getExtras();
        // Cache key part for dataType 1 or no extras; types 2 to 4 replace it with the id2 extra.
        String typeCacheName = "all";
        if (bundle != null) {
            isHideTitle = bundle.getBoolean("isHideTitle", false);
            listHeader = bundle.getString("title");
            LogCat.i(listHeader);
            exhid = bundle.getString("id");
            int type = bundle.getInt("dataType", 1);

            if (type == 2) {
            	trade = bundle.getString("id2");
            	typeCacheName = trade;
            } else if (type == 3) {
            	venue = bundle.getString("id2");
            	typeCacheName = venue;
            } else if (type == 4) {
            	key = bundle.getString("id2");
            	typeCacheName = key;
            }
        }
        // 缓存文件名
        cacheFileName = LocalFinalValues.OBJECTDATAPATH + "/" + "czhqy_" + exhid + "_"
        		+ typeCacheName + ".ser";
        // 标题
        if (isHideTitle) {
            showHeader(getString(R.string.exhibitorsListTitle));
            showBackBtn();
        } else {
            hideHeader();
        }
        // 列表
        eadapter = new ExhibitorsAdapter(null, this);
        listView = (PullToRefreshListView) findViewById(R.id.pullListView);
        listView.setOnItemClickListener(onItemClick);
        listView.setAdapter(eadapter);
        // The footer is added hidden; the handler shows it only while currPage is below the total
        // page count.
        listView.addFooterView(getFooterView(ctx, listView));
        setFooterView(View.GONE);

        // 下拉刷新
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                hasCache = true; // 下拉刷新不显示出遮罩层
                // EXE_REFRESH is pull-refresh, EXE_INITIALIZATION is the first load or a retry, and
                // EXE_MORE is load-more. The handler treats EXE_INITIALIZATION and EXE_REFRESH the
                // same way.
                asyTask().execute(EXE_REFRESH);
            }
        });

        httpClient = new HttpClient(ctx);

        // 从缓存读取
        SerialData d = (SerialData) FeaturesUtils.readSerializable(cacheFileName, false);
        if (d != null && d.dataList != null && d.dataList.size() > 0) {
            @SuppressWarnings("unchecked")
			ArrayList<ExhibitorsInforBean> list = (ArrayList<ExhibitorsInforBean>) (Object) d.dataList;
            if (!isEmpty(list)) {
                loadingDone(true, "");
                loadMoreFinish();
                hasCache = true;
                eadapter.setListHeader(listHeader + "(" + list.size() + ")");
                eadapter.clearItems();
                eadapter.addItems(list);
            }
        }

        // With cached rows on screen, the list refresh runs with hasCache set, so a failure shows
        // as a toast and the cached rows stay.
        if (hasCache) {
            isFirst = 1;
            loadingDone(true, "");
            listView.clickRefresh();
        } else {
            asyTask().execute(EXE_INITIALIZATION);
        }
    }

    @Override
    protected void onResume() {
        if(isHideTitle){
            exeLogin();
        }else{
            hideHeader();
        }
        super.onResume();
    }

    @Override
    public void onLoadingMore(View v) {
        // Guards against a second load-more while the footer's loading layout is already visible,
        // which would otherwise advance currPage twice.
        if (v.findViewById(R.id.footerLoadingLayout).getVisibility() == View.VISIBLE)
            return; // a page is already loading
        super.onLoadingMore(v);
        asyTask().execute(EXE_MORE);
    }

    /**
     * list item点击事件
     */
    AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LogCat.i("position=" + position);
            // The position is shifted down by one before lookup, so a click at position 3 reads
            // adapter item 2; the instanceof check lets only exhibitor beans open the detail
            // screen.
            Object obj = parent.getAdapter().getItem(position - 1);
            // 过滤掉点击提示信息
            if (obj != null && obj instanceof ExhibitorsInforBean) {
                ExhibitorsInforBean ebean = (ExhibitorsInforBean) obj;
                // The detail screen gets the exhibition id, the clicked company's ID and the fixed
                // value 2.
                IntentHelper.showExhInforMain(ctx, exhid, ebean.ID, 2);
            } else {
                LogCat.w("你点击是提示信息!");
            }

        }
    };

    /**
     * 重试按钮
     */
    @Override
    public void onRetryClick(View view) {
        inLoading();
        // Clearing hasCache makes a failed or empty reply show the full-screen state again rather
        // than a toast.
        hasCache = false;
        asyTask().execute(EXE_INITIALIZATION);
    }

    /**
     * Created while the activity is constructed, so this Handler runs handleMessage on the main
     * thread, where the adapter and views can be touched.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case EXE_INITIALIZATION:
                case EXE_REFRESH:
                    // 完成主界面更新,拿到数据
                    listView.onRefreshDefaultComplete();
                    @SuppressWarnings("unchecked")
					PageResult<ExhibitorsInforBean> rdata = (PageResult<ExhibitorsInforBean>) msg.obj;
                    int code_remote = rdata.getCode();

                    // Code 1 means a reply with records, 0 means no data, and any other value is a
                    // load error.
                    if (code_remote == 1) {
                        List<ExhibitorsInforBean> list = rdata.getRecords();
                        if (!isEmpty(list)) {
                            long totalPage = rdata.getTotalpage();
                            // Example: after page 1, with a total of 1 page the footer hides; with
                            // a total of 3 it stays visible for load-more.
                            if (currPage >= totalPage)
                                setFooterView(View.GONE);
                            else
                                setFooterView(View.VISIBLE);

                            eadapter.setListHeader(listHeader + "(" + rdata.getTotalrecord() + ")");
                            // A refresh replaces every row, including any pages added earlier by
                            // load-more, so currPage (reset to 1) matches what is shown.
                            eadapter.clearItems();
                            eadapter.addItems(list);

                            loadingDone(true, null);
                            // 写入对象缓存
                            SerialData sdata = new SerialData();
                            // Only the first page, from EXE_INITIALIZATION or EXE_REFRESH, is
                            // written to the cache. Pages added by load-more are never saved.
                            sdata.dataList = (ArrayList) list;
                            FeaturesUtils.saveSerializable(cacheFileName, sdata);
                        } else {
                            // A code-1 reply with no records does not check isFirst, so it shows
                            // the toast even on the first refresh after the cache loaded.
                            if (!hasCache) {
                                loadingDone(false, String.format(DATA_EMPTY_RESULT, "参展企业"));
                            } else {
                                ToastUtils.showToastNoReuslt(ctx, "已经是最新的数据!");
                            }
                        }
                    } else if (code_remote == 0) {
                        if (!hasCache) {
                            loadingDone(false, String.format(DATA_EMPTY_RESULT, "参展企业"));
                        } else {
                            if (isFirst == 1) {
                                isFirst = 0;
                            } else {
                                ToastUtils.showToastNoReuslt(ctx, "已经是最新的数据!");
                            }
                        }
                    } else {
                        // Without cached rows the error replaces the list; with them, only a toast
                        // appears.
                        if (!hasCache)
                            loadingDone(false, DATA_LOAD_ERROR);
                        else
                            ToastUtils.showToastNoReuslt(ctx, DATA_LOAD_ERROR);
                    }
                    break;
                case EXE_MORE:
                    // 加载更多的
                    @SuppressWarnings("unchecked")
					PageResult<ExhibitorsInforBean> moredata = (PageResult<ExhibitorsInforBean>) msg.obj;
                    int code_remote_more = moredata.getCode();

                    if (code_remote_more == 1) {
                        List<ExhibitorsInforBean> more_list = moredata.getRecords();
                        if (!isEmpty(more_list)) {
                            // 计算是否还有更多数据
                            long totalPage = moredata.getTotalpage();
                            // currPage has already been advanced by the background task, so this
                            // compares the page just loaded with the server's total.
                            if (currPage >= totalPage)
                                setFooterView(View.GONE);
                            else
                                setFooterView(View.VISIBLE);
                            eadapter.setListHeader(listHeader + "(" + moredata.getTotalrecord() + ")");
                            // Unlike a refresh, rows are appended, and the header count comes from
                            // the server's total record count, not from the number of rows shown.
                            eadapter.addItems(more_list);
                            loadingDone(true, null);
                        } else {
                            // An empty page or code 0 on load-more keeps currPage advanced and
                            // marks the end of the list.
                            setNotMore();
                            showToast(ctx, "已经没有更多的数据!");
                        }
                    } else if (code_remote_more == 0) {
                        setNotMore();
                        showToast(ctx, "已经没有更多的数据!");
                    } else {
                        currPage--; // the next load-more asks for the failed page again
                        showToast(ctx, "加载更多数据失败!");
                        setFooterView(View.VISIBLE);
                    }
                    break;
                default:
                    // Reached by EXE_ERROR, or by any other request code sent to this handler.
                    loadingDone(false, DATA_LOAD_ERROR);
                    break;
            }
        }

        ;
    };

    /**
     * 异步加载
     */
    @Override
    protected AsyncTask<Object, Integer, Object> asyTask() {
        return new AsyncTask<Object, Integer, Object>() {

            @Override
            protected Object doInBackground(Object... params) {
                // Message.obtain reuses a pooled message; it is only sent in the branches below,
                // so an unknown request code sends nothing.
                Message msg = Message.obtain();
                if (isEmpty(params)) {
                    // Called without arguments, the task sends EXE_ERROR, which falls to the
                    // default branch and shows the load error.
                    msg.what = EXE_ERROR;
                    handler.sendMessage(msg);
                } else {
                    // params[0] must be an Integer request code; any other type fails the cast on
                    // the background thread.
                    Integer type = (Integer) params[0];
                    msg.what = type;
                    if (type == EXE_INITIALIZATION || type == EXE_REFRESH
                            || type == EXE_MORE) {
                        // Codes EXE_INITIALIZATION and EXE_REFRESH reset paging to page 1, and
                        // EXE_MORE moves to the next page. currPage is written here on the
                        // background thread and read by the handler when the reply arrives; a
                        // failed EXE_MORE steps it back there.
                        if (type != EXE_MORE)
                            currPage = 1;
                        else
                            //每次都请求1页的数据
                        	currPage++;

                        PageResult<ExhibitorsInforBean> pageResult =
                                httpClient.queryExhibitors(exhid, trade, venue, key, currPage, PAGE_MAX_NUM);
                        msg.obj = pageResult;
                        handler.sendMessage(msg);
                    }
                }
                // onPostExecute is not overridden, so the null return value is not used.
                return null;
            }
        };
    }
}
