/*
 * Backs an exhibitor list whose row 0 is a header line and whose data rows follow, each showing a
 * name, a booth string and a recommend badge. Every row is inflated from one layout that holds
 * both the header view and the data views, and getView toggles their visibility by position.
 * Mutations use the same rule as the other list adapters: they notify only while mNotifyOnChange
 * is true, and any notifyDataSetChanged call turns that flag back on.
 */
package com.dalroro.hzapp.view.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalroro.hzapp.R;
import com.dalroro.hzapp.bean.ExhibitorsInforBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 参展商列表
 * 
 */
public class ExhibitorsAdapter extends BaseAdapter {
	private List<ExhibitorsInforBean> listData;
	/**
	 * Never assigned in this class, so getSelectData returns null and clearItems must check it.
	 */
	private ArrayList<ExhibitorsInforBean> selectData;
	private boolean mNotifyOnChange = true;
	private LayoutInflater inflater;
	private int grayBg, whiteBg;
	private String numStr;
	private String listHeader;

	public ExhibitorsAdapter(List<ExhibitorsInforBean> listData, Context context) {
		this.listData = listData;
		if (listData == null) {
			this.listData = new ArrayList<ExhibitorsInforBean>();
		}
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A format string loaded from resources; getView fills it with the booth value and renders
		// the result as HTML.
		numStr = context.getResources().getString(R.string.zhwhao);

		whiteBg = R.drawable.listview_item_white_selector;
		grayBg = R.drawable.listview_item_gray_selector;
	}

	/**
	 * Takes effect the next time row 0 is bound; this method does not notify the list itself.
	 */
	public void setListHeader(String listHeader) {
		this.listHeader = "";
		this.listHeader = listHeader;
	}

	@Override
	public int getCount() {
		// One extra row is reserved for the header, but only when there is data: 3 items give a
		// count of 4, and an empty list gives 0, so no lone header is shown.
		return (listData != null && listData.size() > 0) ? listData.size() + 1
				: 0;
	}

	@Override
	public Object getItem(int position) {
		// Takes a data index, not a row position. getView passes position - 1, and with 3 items
		// any index of 3 or more (count minus one) returns null.
		return position >= getCount() - 1 ? null : listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addItem(ExhibitorsInforBean bean) {
		listData.add(bean);
		if (mNotifyOnChange) {
			notifyDataSetChanged();
		}
	}

	public void addItems(List<ExhibitorsInforBean> beanList) {
		if (beanList != null) {
			listData.addAll(beanList);
			if (mNotifyOnChange) {
				notifyDataSetChanged();
			}
		}
	}

	public void insertItems(List<ExhibitorsInforBean> beanList, int index) {
		if (beanList != null) {
			if (index >= listData.size()) {
				addItems(beanList);
			} else {
				listData.addAll(index, beanList);
			}
			if (mNotifyOnChange) {
				notifyDataSetChanged();
			}
		}
	}

	public void insert(ExhibitorsInforBean bean, int index) {
		if (index >= listData.size()) {
			listData.add(bean);
		} else {
			listData.add(index, bean);
		}
		if (mNotifyOnChange) {
			notifyDataSetChanged();
		}
	}

	public void removeItem(ExhibitorsInforBean bean) {
		listData.remove(bean);
		if (mNotifyOnChange) {
			notifyDataSetChanged();
		}
	}

	public void removeItem(int index) {
		listData.remove(index);
		if (mNotifyOnChange) {
			notifyDataSetChanged();
		}
	}

	public void clearItems() {
		if (listData != null) {
			listData.clear();
		}
		if (selectData != null) {
			selectData.clear();
		}
		if (mNotifyOnChange) {
			// Suppression set through setmNotifyOnChange ends here, because notifyDataSetChanged
			// below sets the flag back to true.
			notifyDataSetChanged();
		}
	}

	public void sort(Comparator<ExhibitorsInforBean> comparator) {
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
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.enterprise_listview_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.exhibitorHeader = (TextView) convertView
					.findViewById(R.id.exhibitorHeader);
			viewHolder.nameTxt = (TextView) convertView
					.findViewById(R.id.exhibitorNameTxt);
			viewHolder.senderTxt = (TextView) convertView
					.findViewById(R.id.exhibitorSNTxt);
			viewHolder.imageView1 = (ImageView) convertView
					.findViewById(R.id.imageView1);
			viewHolder.falgImg = (ImageView) convertView
					.findViewById(R.id.falgImg);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Row 0 is always the header. Its data views are hidden, and the header text shows only
		// when setListHeader supplied non-empty text.
		if (position == 0) {
			viewHolder.nameTxt.setVisibility(View.GONE);
			viewHolder.senderTxt.setVisibility(View.GONE);
			viewHolder.imageView1.setVisibility(View.GONE);
			viewHolder.falgImg.setVisibility(View.GONE);
			if (TextUtils.isEmpty(listHeader)) {
				viewHolder.exhibitorHeader.setVisibility(View.GONE);
			} else {
				viewHolder.exhibitorHeader.setVisibility(View.VISIBLE);
				viewHolder.exhibitorHeader.setText(null);
				viewHolder.exhibitorHeader.setText(listHeader);
			}

			convertView.setBackgroundResource(whiteBg);
		} else {
			// Row positions are shifted by one to skip the header, so row 1 binds item 0.
			Object obj = getItem(position - 1);
			if (obj != null) {
				// Data rows alternate from the header: row 1 is white, row 2 gray, row 3 white.
				convertView.setBackgroundResource(position % 2 == 0 ? grayBg
						: whiteBg);
				viewHolder.exhibitorHeader.setVisibility(View.GONE);
				viewHolder.nameTxt.setVisibility(View.VISIBLE);
				viewHolder.senderTxt.setVisibility(View.VISIBLE);
				viewHolder.imageView1.setVisibility(View.VISIBLE);
				ExhibitorsInforBean company = (ExhibitorsInforBean) obj;
				viewHolder.nameTxt.setText(company.getName());
				// The booth value may contain HTML markup in the format, which is why it is passed
				// through Html.fromHtml rather than set as plain text.
				String numStr2 = String.format(numStr, company.Booth);
				if (TextUtils.isEmpty(numStr2)) {
					viewHolder.senderTxt.setVisibility(View.GONE);
				} else {
					viewHolder.senderTxt.setVisibility(View.VISIBLE);
					viewHolder.senderTxt.setText(Html.fromHtml(numStr2));
				}
				// Only IsRecommend equal to 1 shows the badge; it is hidden otherwise, because a
				// reused row may still show it.
				if (company.IsRecommend == 1) {
					viewHolder.falgImg.setVisibility(View.VISIBLE);
					viewHolder.falgImg.setImageResource(R.drawable.icon_recom);
				} else {
					viewHolder.falgImg.setVisibility(View.GONE);
				}
			}
		}

		return convertView;
	}

	public boolean ismNotifyOnChange() {
		return mNotifyOnChange;
	}

	public void setmNotifyOnChange(boolean mNotifyOnChange) {
		this.mNotifyOnChange = mNotifyOnChange;
	}

	public ArrayList<ExhibitorsInforBean> getSelectData() {
		return selectData;
	}

	public List<ExhibitorsInforBean> getListData() {
		return listData;
	}

	private static class ViewHolder {
		TextView nameTxt, senderTxt, exhibitorHeader;
		ImageView imageView1, falgImg;
	}

}
