/*
 * Lists MessageBean entries as rows showing the title and the creation time reformatted to a
 * year-month-day pattern, with white and gray selector backgrounds alternating by position. The
 * mutators notify only while mNotifyOnChange is true, and notifyDataSetChanged sets it back to
 * true, so setting it to false suppresses notification only until the next explicit notify.
 */
package com.dalroro.hzapp.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalroro.android.common.utils.DateFormatUtils;
import com.dalroro.hzapp.R;
import com.dalroro.hzapp.bean.MessageBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MessageAdapter extends BaseAdapter {
	private boolean mNotifyOnChange = true;
	private LayoutInflater mInflater;
	private List<MessageBean> listData;
	private ArrayList<MessageBean> selectData;

	private String msgFrom;
	private int bgWhite, bgGray;

	/**
	 * A null list becomes an empty ArrayList; a non-null list is kept by reference, not copied.
	 */
	public MessageAdapter(List<MessageBean> list, Context context) {
		listData = list;

		if (listData == null) {
			listData = new ArrayList<MessageBean>();
		}

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		msgFrom = context.getResources().getString(R.string.msgFrom);

		// Selector drawables alternate by row: even positions use white and odd positions use
		// gray.
		bgWhite = R.drawable.listview_item_white_selector;
		bgGray = R.drawable.listview_item_gray_selector;
	}

	@Override
	public int getCount() {
		return listData == null ? 0 : listData.size();
	}

	@Override
	public Object getItem(int position) {
		return position >= getCount() ? null : listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addItem(MessageBean bean) {
		listData.add(bean);

		if (mNotifyOnChange) {
			notifyDataSetChanged();
		}
	}

	public void addItems(List<MessageBean> beans) {
		if (beans != null) {
			listData.addAll(beans);

			if (mNotifyOnChange) {
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * A position at or beyond the size appends through addItems.
	 */
	public void insertItems(List<MessageBean> beans, int position) {
		if (beans != null) {
			if (position >= listData.size()) {
				addItems(beans);
			} else {
				listData.addAll(position, beans);
			}

			if (mNotifyOnChange) {
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Any index at or past the end appends instead of throwing.
	 */
	public void insert(MessageBean bean, int index) {
		if (index >= listData.size()) {
			listData.add(bean);
		} else {
			listData.add(index, bean);
		}

		if (mNotifyOnChange) {
			notifyDataSetChanged();
		}
	}

	public void removeItem(MessageBean bean) {
		listData.remove(bean);

		if (mNotifyOnChange) {
			notifyDataSetChanged();
		}
	}

	/**
	 * Throws IndexOutOfBoundsException for an index outside the list.
	 */
	public void removeItem(int index) {
		listData.remove(index);

		if (mNotifyOnChange) {
			notifyDataSetChanged();
		}
	}

	/**
	 * Clears both the rows and the selection list, when it exists, then notifies.
	 */
	public void clearItems() {
		if (listData != null) {
			listData.clear();
		}
		if (selectData != null) {
			selectData.clear();
		}
		if (mNotifyOnChange) {
			notifyDataSetChanged();
		}

	}

	public void sort(Comparator<MessageBean> comparator) {
		Collections.sort(listData, comparator);

		if (mNotifyOnChange) {
			notifyDataSetChanged();
		}
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		mNotifyOnChange = true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.message_list_item, null);
			holder = new ViewHolder();
			holder.titleTxt = (TextView) convertView.findViewById(R.id.titleTxt);

			holder.timeText = (TextView) convertView.findViewById(R.id.timeText);

			holder.fromTxt = (TextView) convertView.findViewById(R.id.fromTxt);
			// The sender line is hidden in every row and never filled in by getView.
			holder.fromTxt.setVisibility(View.GONE);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 奇偶行交替设置背景
		convertView.setBackgroundResource(position % 2 == 0 ? bgWhite : bgGray);

		Object obj = getItem(position);
		if (obj != null) {
			MessageBean bean = (MessageBean) obj;
			holder.titleTxt.setText(bean.Title);

			// Parses Created with the first pattern and formats it with the second, which gives a
			// Chinese year-month-day date with no time part.
			String time = DateFormatUtils.formatDateStr(bean.Created, "yyyy-MM-dd HH:mm:ss", "yyyy年MM月dd日");
			holder.timeText.setText(time);
		}

		return convertView;
	}

	public boolean ismNotifyOnChange() {
		return mNotifyOnChange;
	}

	public void setmNotifyOnChange(boolean mNotifyOnChange) {
		this.mNotifyOnChange = mNotifyOnChange;
	}

	public ArrayList<MessageBean> getSelectData() {
		return selectData;
	}

	/**
	 * Returns the live list; edits made through it do not trigger any notification.
	 */
	public List<MessageBean> getListData() {
		return listData;
	}

	private static class ViewHolder {
		TextView titleTxt;
		TextView timeText;
		TextView fromTxt;
	}
}
