/*
 * Lists the guests passed in the intent extra "serial_data" in a pull-to-refresh list. No data is
 * fetched: asyTask only posts an empty Message, and handler then binds a new GuestAdapter over
 * listGuester and ends the loading state on the main thread. Pull-to-refresh completes at once.
 * The loading-state, header and image helpers are inherited from BaseActivity.
 */
package com.dalroro.hzapp.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalroro.android.common.view.PullToRefreshListView;
import com.dalroro.hzapp.R;
import com.dalroro.hzapp.bean.GuestsBean;

import java.util.List;

public class GuestListView extends BaseActivity {
	private PullToRefreshListView lv;
	private Context ctx;
	/**
	 * Stays null when the intent has no extras; the adapter then reports zero rows.
	 */
	private List<GuestsBean> listGuester;
	private LayoutInflater mInflater;
	final String TAG = "GuestListView";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_include_title);
		ctx = this;
		mInflater = LayoutInflater.from(ctx);
		initGUI();
	}
	
	/**
	 * 初始化界面信息：
	 */
	private void initGUI() {
		inLoading();
		showHeader(getStr(R.string.guesterTitle));
		showBackBtn();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			listGuester = (List<GuestsBean>) bundle.getSerializable("serial_data");
		}
		
		lv = (PullToRefreshListView) findViewById(R.id.pullListView);
		// The data is local, so a pull completes immediately without reloading.
		lv.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				lv.onRefreshDefaultComplete();
			}
		});

		// Runs even when no list arrived; the adapter then shows an empty list.
		asyTask().execute();
	}
	
	/**
	 * 加载失败或者重试的点击时间处理方法。
	 * 
	 * @param view
	 */
	@Override 
	public void onRetryClick(View view) {
		inLoading();
		// The EXE_INITIALIZATION argument is ignored by this task.
		asyTask().execute(EXE_INITIALIZATION);
	}

	@Override
	public AsyncTask<Object, Integer, Object> asyTask() {
		AsyncTask<Object, Integer, Object> asyncTash = new AsyncTask<Object, Integer, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				Message msg = Message.obtain();
				// The message carries no data; it only moves the binding to the main thread.
				handler.sendMessage(msg);
				return null;
			}
		};
		return asyncTash;
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A new adapter is set on every message, so a retry rebinds the current list.
			GuestAdapter adapter = new GuestAdapter();
			lv.setAdapter(adapter);
			loadingDone(true, null);
		}
	};

	/**
	 * ==================================================================================================================
	 * ============================================================GuestAdapter
	 * ==================================================================================================================
	 */
	class GuestAdapter extends BaseAdapter {

		int whiteBg = R.drawable.listview_item_white_selector;
		int grayBg = R.drawable.listview_item_gray_selector;
		@Override
		public int getCount() {
			return listGuester == null ? 0 : listGuester.size();
		}

		@Override
		public Object getItem(int position) {
			// position is assumed to be within getCount.
			return listGuester == null ? null : listGuester.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class HolderView {
			ImageView gAvatar;
			TextView gName;
			TextView gOffice;
			TextView gKeynote;
			TextView gTimeAddress;
		}

		@Override
		public View getView(int position, View cView, ViewGroup parent) {
			HolderView holder;
			// The layout is inflated only for new rows; the holder caches the child lookups in the
			// view tag for reuse.
			if (cView == null) {
				cView = mInflater.inflate(R.layout.guester_listview_item, null);

				holder = new HolderView();
				holder.gAvatar = (ImageView) cView.findViewById(R.id.gAvatar);
				holder.gName = (TextView) cView.findViewById(R.id.gName);
				holder.gOffice = (TextView) cView.findViewById(R.id.gOffice);
				holder.gKeynote = (TextView) cView.findViewById(R.id.gKeynote);
				holder.gTimeAddress = (TextView) cView
						.findViewById(R.id.gTimeAddress);
				cView.setTag(holder);
			} else {
				holder = (HolderView) cView.getTag();
			}
			// Set on every bind because recycled rows keep their old background; rows 0, 2, 4 are
			// white and 1, 3, 5 gray.
			cView.setBackgroundResource(position%2==0?whiteBg:grayBg);
			GuestsBean gbean = (GuestsBean) getItem(position);
			loadImage(gbean.src, holder.gAvatar, null,R.drawable.default_photo);
			holder.gName.setText(gbean.name);
			holder.gOffice.setText(gbean.post);
			holder.gKeynote.setText(gbean.keynote);
			// Time, then two spaces, then address; for example, time 9:00 and address Hall A give
			// "9:00  Hall A".
			holder.gTimeAddress.setText(new StringBuilder(String.valueOf(gbean.time))
					.append("  ").append(gbean.addr).toString());
					
			return cView;
		}

	}

}
