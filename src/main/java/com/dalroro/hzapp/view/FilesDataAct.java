/*
 * Shows a pull-to-refresh list of file entries that the caller passes in through the intent
 * extras, and opens a tapped entry's url through IntentHelper.showWeb. The list is read once in
 * initGUI and kept in listFiles, which the inner adapter reads directly. The background task loads
 * nothing: it only posts an empty message to handler, which attaches the adapter on the UI thread
 * and ends the loading state. Pulling to refresh only closes the refresh indicator and leaves the
 * data unchanged.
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalroro.android.common.view.PullToRefreshListView;
import com.dalroro.android.common.view.PullToRefreshListView.OnRefreshListener;
import com.dalroro.hzapp.R;
import com.dalroro.hzapp.bean.FilesBean;
import com.dalroro.hzapp.utils.IntentHelper;

import java.util.List;

public class FilesDataAct extends BaseActivity {
	final String TAG = "FilesDataAct";
	private Context ctx;
	/**
	 * Stays null when the intent has no extras; the adapter then reports zero rows instead of
	 * failing.
	 */
	private List<FilesBean> listFiles;
	private PullToRefreshListView listView;
	private LayoutInflater mInflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.listview_include_title);
		ctx = this;
		mInflater = LayoutInflater.from(ctx);
		initGUI();
	}

	private void initGUI() {
		this.inLoading();

		showHeader(getString(R.string.filesTitle));
		this.showBackBtn();
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			// Unchecked cast: the "serial_data" extra must hold a List of FilesBean, or the cast
			// fails later when items are read.
			listFiles = (List<FilesBean>) bundle.getSerializable("serial_data");
			String title = bundle.getString("title");
			setTitleTxt(title);
		}

		listView = (PullToRefreshListView) findViewById(R.id.pullListView);
		listView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				listView.onRefreshDefaultComplete();
			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent,
					View selectView, final int position, long id) {
				// The item comes from the adapter attached in handler, so this works only after
				// that adapter is in place.
				FilesBean file = (FilesBean) parent.getAdapter().getItem(
						position);
				IntentHelper.showWeb(FilesDataAct.this, file.url);
			}
		});

		// Runs with no parameters; onRetryClick passes EXE_INITIALIZATION, but doInBackground
		// ignores its params either way.
		asyTask().execute();
	}

	@Override
	public void onRetryClick(View view) {
		inLoading();
		asyTask().execute(EXE_INITIALIZATION);
	}


	@Override
	public AsyncTask<Object, Integer, Object> asyTask() {
		AsyncTask<Object, Integer, Object> asyncTash = new AsyncTask<Object, Integer, Object>() {
			@Override
			protected Object doInBackground(Object... params) {

				// The message carries no data; its only job is to move the adapter setup onto the
				// thread that owns handler.
				Message msg = Message.obtain();

				handler.sendMessage(msg);

				return null;
			}
		};
		return asyncTash;
	}

	// Attaches the list adapter on the UI thread once the background task signals
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// A fresh adapter is built on each run, so a retry replaces the old one over the same
			// listFiles.
			FilesAdater adapter = new FilesAdater();

			listView.setAdapter(adapter);

			// Ends the loading state started by inLoading in initGUI or onRetryClick.
			loadingDone(true, null);
		};
	};

	class FilesAdater extends BaseAdapter {
		int whiteBg = R.drawable.listview_item_white_selector;
		int grayBg = R.drawable.listview_item_gray_selector;

		@Override
		public int getCount() {
			return (null == listFiles) ? 0 : listFiles.size();
		}

		@Override
		public Object getItem(int position) {
			return (null == listFiles) ? null : listFiles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View cView, ViewGroup parent) {
			HolderView holder;
			// Inflates a row and caches its TextView only when no recycled view is offered;
			// recycled rows reuse the cached holder.
			if (cView == null) {
				cView = mInflater.inflate(R.layout.filesdata_listview_item,
						null);

				holder = new HolderView();
				holder.Name = (TextView) cView.findViewById(R.id.Name);

				cView.setTag(holder);
			} else {
				holder = (HolderView) cView.getTag();
			}

			// Background alternates by position (0 white, 1 gray, 2 white). It is set on every
			// call because a recycled row keeps its previous background.
			cView.setBackgroundResource((position % 2 == 0) ? whiteBg : grayBg);
			FilesBean fbean = (FilesBean) getItem(position);
			holder.Name.setText(fbean.name);
			return cView;
		}

		class HolderView {
			TextView Name;
		}

	}

}
