/*
 * Builds list rows for search results of one of four kinds, chosen by the dataType given at
 * construction: 1 exhibitions, 2 events, 3 exhibitors, 4 messages. The same value picks the
 * element type in initData and the row builder in getView, so one adapter shows only one kind.
 * Each builder inflates its layout once per recycled row and caches the looked-up views in a
 * HolderView stored as the row's tag. It then fills those views from the item at that position,
 * using alternating white and gray backgrounds.
 */
package com.dalroro.hzapp.view.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalroro.android.common.utils.DateFormatUtils;
import com.dalroro.android.common.utils.LogCat;
import com.dalroro.hzapp.R;
import com.dalroro.hzapp.bean.EventBean;
import com.dalroro.hzapp.bean.ExhibitionBean;
import com.dalroro.hzapp.bean.ExhibitorsInforBean;
import com.dalroro.hzapp.bean.MessageBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果列表AD
 *
 */
public class SearchResultAdapter extends BaseAdapter {
	/**
	 * Holds whichever bean list initData accepted; it is never null after construction, because
	 * initData falls back to an empty list.
	 */
	private List<?> list;	
	LayoutInflater mInflater;
	/**
	 * Colour state lists applied to the text views only when a row is first inflated, not on each
	 * bind.
	 */
	private ColorStateList blackCsl,blueCsl;
	private int whiteBg,grayBg;
	/**
	 * Format string from resources; qiYeView substitutes the booth number into it and renders the
	 * result as HTML.
	 */
	private String numStr;
	/**
	 * Selects both the bean type and the row layout and is read on every getView call, so recycled
	 * rows only match their holder while this value stays the same.
	 */
	int dataType;

	public SearchResultAdapter(Context context,Serializable list,int dataType) {
		mInflater = LayoutInflater.from(context);
		this.dataType=dataType;
		// dataType must be assigned before this call because initData switches on it.
		initData(list);
		blackCsl = context.getResources().getColorStateList(R.color.text_epexhibitor_selector);
		blueCsl = context.getResources().getColorStateList(R.color.text_font_bule_selector);
		whiteBg=R.drawable.listview_item_white_selector;
		grayBg=R.drawable.listview_item_gray_selector;
		numStr=context.getResources().getString(R.string.zhwhao);
	}
	/**
	 * The generic casts are unchecked, so no element is type-checked here; each row builder checks
	 * with instanceof instead. A dataType outside 1 to 4, or a null argument, leaves an empty
	 * list.
	 */
	void initData(Serializable serializable){
		if(dataType==1){
			this.list = (List<ExhibitionBean>)serializable;
		}else if(dataType==2){
			this.list = (List<EventBean>)serializable;
		}else if(dataType==3){
			this.list = (List<ExhibitorsInforBean>)serializable;
		}else if(dataType==4){
			this.list = (List<MessageBean>)serializable;
		}
		if(list==null){
			list=new ArrayList();
		}
	}
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Always null here; each builder either creates a new holder or takes the one stored on
		// the recycled view.
		HolderView viewHolder = null;
		LogCat.i("SearchResult","dataType="+dataType);
		View view=convertView;
		// For a dataType outside 1 to 4 no builder runs and convertView is returned as given.
		if(dataType==1){
			view=zhanHuiView(viewHolder,position,convertView);
		}else if(dataType==2){
			view=huodongView(viewHolder,position,convertView);
		}else if(dataType==3){
			view=qiYeView(viewHolder,position,convertView);
		}else if(dataType==4){
			view=ziXunView(viewHolder,position,convertView);
		}
		return view;
	}

	private View zhanHuiView(HolderView viewHolder,int position,View view){
		if (view == null) {
			view = mInflater.inflate(R.layout.exhibit_listview_item, null);
			viewHolder = new HolderView();
			viewHolder.nameTxt = (TextView) view.findViewById(R.id.nameTxt);
			// Strips any compound drawables the shared layout puts on the name view.
			viewHolder.nameTxt.setCompoundDrawables(null, null, null, null);
			if (blackCsl != null) {
				viewHolder.nameTxt.setTextColor(blackCsl);
			}
			viewHolder.timeTxt = (TextView) view.findViewById(R.id.timeTxt);
			viewHolder.addressTxt = (TextView) view.findViewById(R.id.addressTxt);
			if (blackCsl != null) {
				viewHolder.timeTxt.setTextColor(blackCsl);
				viewHolder.addressTxt.setTextColor(blackCsl);
			}

			viewHolder.collFlagImg = (ImageView) view
					.findViewById(R.id.collFlagImg);
			view.setTag(viewHolder);
		} else {
			viewHolder = (HolderView) view.getTag();
		}

		// An item of another type leaves the row's views and background as they were.
		Object obj = getItem(position);
		if (obj != null && obj instanceof ExhibitionBean) {
			ExhibitionBean exhibit = (ExhibitionBean) obj;
			// Even positions get the white selector and odd ones the gray; e.g. position 3 gives 3
			// % 2 = 1, so gray.
			view.setBackgroundResource(position%2==0?whiteBg:grayBg);
			viewHolder.nameTxt.setText(exhibit.getName());

			// Start and end are combined into one display string; an empty result hides the time
			// row instead of showing a blank line.
			String timeStr = DateFormatUtils.formatDateTime(exhibit.DateStart,
					exhibit.DateEnd, "yyyy-MM-dd HH:mm:ss");
			if (TextUtils.isEmpty(timeStr)) {
				viewHolder.timeTxt.setVisibility(View.GONE);
			} else {
				viewHolder.timeTxt.setVisibility(View.VISIBLE);
				viewHolder.timeTxt.setText(timeStr);
			}

			String addrStr = exhibit.getVenueName();
			if (TextUtils.isEmpty(addrStr)) {
				// A missing venue name is replaced by a fixed placeholder text so the address line
				// is never blank.
				addrStr = "地址未确定";
			}
			viewHolder.addressTxt.setText(addrStr);

			// Flag 1 shows the recommended icon, 2 the cooperation icon, and any other value hides
			// it. Visibility is set first because a recycled row may have hidden the icon.
			int falgType = exhibit.getFalgType();
			viewHolder.collFlagImg.setVisibility(View.VISIBLE);
			if (falgType == 1) {
				viewHolder.collFlagImg.setImageResource(R.drawable.icon_recom);
			} else if (falgType == 2) {
				viewHolder.collFlagImg.setImageResource(R.drawable.icon_cooper);
			} else {
				viewHolder.collFlagImg.setVisibility(View.GONE);
			}
		}

		return view;
	}
	private View huodongView(HolderView viewHolder,int position,View view){
		if (view == null) {
			view = mInflater.inflate(R.layout.exhibit_listview_item, null);
			viewHolder = new HolderView();
			viewHolder.nameTxt = (TextView) view.findViewById(R.id.nameTxt);
			viewHolder.timeTxt = (TextView) view.findViewById(R.id.timeTxt);
			viewHolder.addressTxt = (TextView) view.findViewById(R.id.addressTxt);
			// Events have no address, so the address view is hidden once, when the row is
			// inflated.
			viewHolder.addressTxt.setVisibility(View.GONE);
			if (blackCsl != null) {
				viewHolder.nameTxt.setTextColor(blackCsl);
				viewHolder.timeTxt.setTextColor(blackCsl);
				viewHolder.addressTxt.setTextColor(blackCsl);
			}
			viewHolder.collFlagImg = (ImageView) view
					.findViewById(R.id.collFlagImg);
			// The icon image is set only once per inflated row; binding below just toggles its
			// visibility.
			viewHolder.collFlagImg.setImageResource(R.drawable.icon_cooper);
			view.setTag(viewHolder);
		} else {
			viewHolder = (HolderView) view.getTag();
		}

		Object obj = getItem(position);
		if (obj != null && obj instanceof EventBean) {
			EventBean bean = (EventBean) obj;
			view.setBackgroundResource(position%2==0?whiteBg:grayBg);
			viewHolder.nameTxt.setText(bean.Name);

			// The start date is formatted in full, and the end date is formatted as a day part
			// appended to it; if both parts come back empty the time row is hidden.
			String timeStr = DateFormatUtils.formatDateStr(bean.DateStart,
					"yyyy-MM-dd HH:mm",
					"yyyy年MM月dd日")+
					DateFormatUtils.formatDateStr(bean.DateEnd,
							"yyyy-MM-dd HH:mm",
							"- dd日");
			if (TextUtils.isEmpty(timeStr)) {
				viewHolder.timeTxt.setVisibility(View.GONE);
			} else {
				viewHolder.timeTxt.setVisibility(View.VISIBLE);
				viewHolder.timeTxt.setText(timeStr);
			}
			// Only IsCooperation equal to 1 shows the cooperation icon.
			if(bean.IsCooperation==1){
				viewHolder.collFlagImg.setVisibility(View.VISIBLE);
			}else{
				viewHolder.collFlagImg.setVisibility(View.GONE);
			}
		}

		return view;
	}
	private View qiYeView(HolderView viewHolder,int position,View view){
		if (view == null) {
			view = mInflater.inflate(R.layout.enterprise_listview_item, null);
			viewHolder = new HolderView();
			// The header section of the exhibitor layout is hidden for search rows.
			view.findViewById(R.id.exhibitorHeader).setVisibility(View.GONE);
			viewHolder.nameTxt = (TextView) view.findViewById(R.id.exhibitorNameTxt);
			viewHolder.addressTxt = (TextView) view.findViewById(R.id.exhibitorSNTxt);
			view.findViewById(R.id.imageView1).setVisibility(View.VISIBLE);
			viewHolder.collFlagImg = (ImageView) view
					.findViewById(R.id.falgImg);
			viewHolder.nameTxt.setVisibility(View.VISIBLE);
			view.setTag(viewHolder);
		} else {
			viewHolder = (HolderView) view.getTag();
		}

		Object obj = getItem(position);
		if (obj != null && obj instanceof ExhibitorsInforBean) {
			view.setBackgroundResource(position%2==0?whiteBg:grayBg);
			ExhibitorsInforBean exhibit = (ExhibitorsInforBean) obj;
			viewHolder.nameTxt.setText(exhibit.getName());

			// Formatted before the emptiness check but used only when Booth is non-empty;
			// otherwise the booth line is hidden.
			String boothStr =String.format(numStr, exhibit.Booth);

			if (TextUtils.isEmpty(exhibit.Booth)) {
				viewHolder.addressTxt.setVisibility(View.GONE);
			} else {
				viewHolder.addressTxt.setVisibility(View.VISIBLE);
				viewHolder.addressTxt.setText(Html.fromHtml(boothStr));
			}
			// Only IsRecommend equal to 1 shows the recommended icon; its image is set on each
			// bind.
			if(exhibit.IsRecommend==1 ){
				viewHolder.collFlagImg.setVisibility(View.VISIBLE);
				viewHolder.collFlagImg.setImageResource(R.drawable.icon_recom);
			}else{
				viewHolder.collFlagImg.setVisibility(View.GONE);
			}
		}

		return view;
	}

	private View ziXunView(HolderView viewHolder,int position,View view){
		if (view == null) {
			view = mInflater.inflate(R.layout.message_list_item, null);
			viewHolder = new HolderView();
			viewHolder.nameTxt = (TextView) view.findViewById(R.id.titleTxt);
			viewHolder.timeTxt = (TextView) view.findViewById(R.id.timeText);
			// The source line of the message layout is not shown in search results.
			view.findViewById(R.id.fromTxt).setVisibility(View.GONE);
			view.setTag(viewHolder);
		} else {
			viewHolder = (HolderView) view.getTag();
		}
		Object obj = getItem(position);
		if (obj != null && obj instanceof MessageBean) {
			view.setBackgroundResource(position%2==0?whiteBg:grayBg);
			MessageBean messageBean=((MessageBean)obj);
			viewHolder.nameTxt.setText(messageBean.Title);
			// The time text is set without an emptiness check, so whatever the formatter returns
			// is shown.
			String timeStr =DateFormatUtils.formatDateStr(messageBean.Created,"yyyy-MM-dd HH:mm:ss","yyyy年MM月dd日");
			viewHolder.timeTxt.setText(timeStr);
		}

		return view;
	}

	/**
	 * Each builder fills only the fields its layout has. qiYeView never sets timeTxt, and
	 * ziXunView never sets addressTxt or collFlagImg, so those fields stay null in such holders.
	 */
	static class HolderView {
		TextView nameTxt, addressTxt, timeTxt;// 名字，地址，时间
		ImageView collFlagImg; // 推荐 和 合作

	}
}
