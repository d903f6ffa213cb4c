/*
 * Fills one shared row layout for a flat list holding mixed record types: exhibitions, events,
 * exhibitors, messages and browsing-history entries. getView checks the item's runtime type and
 * decides which bean fields fill the name, time and address slots, the name colour, and whether a
 * recommend or cooperate badge shows. Rows alternate white and gray backgrounds by position. The
 * mutators notify the list while mNotifyOnChange is set; callers can clear it with
 * setmNotifyOnChange to group several changes, and the next notifyDataSetChanged sets it back to
 * true.
 */
package com.dalroro.hzapp.view.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalroro.android.common.utils.DateFormatUtils;
import com.dalroro.hzapp.R;
import com.dalroro.hzapp.bean.EventBean;
import com.dalroro.hzapp.bean.ExhibitionBean;
import com.dalroro.hzapp.bean.ExhibitorsInforBean;
import com.dalroro.hzapp.bean.HistoryBean;
import com.dalroro.hzapp.bean.MessageBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RecordAdapter extends BaseAdapter {
	
	
	/**
	 * Holds beans of any type. Apart from the shared background and name colour, getView only
	 * fills rows for the five bean classes it checks.
	 */
	private List<Object> listData;
	private LayoutInflater inflater;
	/**
	 * These two hold drawable resource ids, not colours, and are passed to setBackgroundResource.
	 */
	private int bgWhite;
	private int bgGray;
	private ColorStateList blackCsl;
	private ColorStateList blueCsl;
	private boolean mNotifyOnChange = true;
	
	public RecordAdapter(Context context,List<Object> data){
		this.listData = data;
		if(listData == null){
			listData = new ArrayList<Object>();
		}
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bgWhite = R.drawable.listview_item_white_selector;
		bgGray = R.drawable.listview_item_gray_selector;
		blackCsl = context.getResources().getColorStateList(R.color.text_epexhibitor_selector);
		blueCsl = context.getResources().getColorStateList(R.color.text_font_bule_selector);
	}

	@Override
	public int getCount() {
		
		return listData != null ? listData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A position at or past the end gives null instead of throwing, and getView then leaves
		// that row's content as it was.
		return position >= getCount() ? null : listData.get(position);
	}

	@Override
	public long getItemId(int positon) {
		// The id is just the position, so an item's id changes when items are inserted or removed
		// before it.
		return positon;
	}
	
	public void addItem(Object obj) {
		this.listData.add(obj);
		if (mNotifyOnChange) {
			this.notifyDataSetChanged();
		}
	}
	
	public void insertItems(Object obj, int position) {
		if (position >= this.getCount()) {
			addItem(obj);
		} else {
			listData.add(position, obj);
		}
		if (mNotifyOnChange) {
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * The wildcard lets callers pass lists of a specific bean type.
	 */
	public void addItems(List<? extends Object> objs) {
		if (objs == null || objs.size() < 1) return;
		listData.addAll(objs);
		if (mNotifyOnChange) {
			this.notifyDataSetChanged();
		}
	}
	
	public void insertItems(List<?> objs, int position) {
		if (objs == null) return;
		if (position >= this.getCount()) {
			addItems(objs);
		} else {
			listData.addAll(position, objs);
		}
		if (mNotifyOnChange) {
			this.notifyDataSetChanged();
		}
	}
	
	public void insert(Object obj, int index) {
		if (index >= this.getCount()) {
			addItem(obj);
		} else {
			listData.add(index, obj);
		}
		if (mNotifyOnChange) {
			this.notifyDataSetChanged();
		}
	}
	
	public void removeItem(Object obj) {
		listData.remove(obj);
		if (mNotifyOnChange) {
			this.notifyDataSetChanged();
		}
	}
	
	public void removeItem(int index) {
		listData.remove(index);
		if (mNotifyOnChange) {
			this.notifyDataSetChanged();
		}
	}
	
	public void clearItems() {
		if (listData != null) {
			listData.clear();
		}
		if (mNotifyOnChange) {
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * The comparator must accept plain Objects, since the list mixes bean types.
	 */
	public void sort(Comparator<? super Object> comparator) {
		Collections.sort(listData, comparator);
		if (mNotifyOnChange) {
			this.notifyDataSetChanged();
		}
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		mNotifyOnChange = true;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The black selector is set on all three texts once, at inflation; the name colour is
		// reset again on every bind below.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.exhibit_listview_item, null);
			holder = new ViewHolder();
			holder.listLayout = (RelativeLayout) convertView.findViewById(R.id.exhiItemLayout);
			holder.nameTxt = (TextView) convertView.findViewById(R.id.nameTxt);
			holder.timeTxt = (TextView) convertView.findViewById(R.id.timeTxt);
			holder.addressTxt = (TextView) convertView.findViewById(R.id.addressTxt);
			if(this.blackCsl != null){
				holder.nameTxt.setTextColor(blackCsl);
				holder.timeTxt.setTextColor(blackCsl);
				holder.addressTxt.setTextColor(blackCsl);
			}
			holder.flagImg = (ImageView) convertView.findViewById(R.id.collFlagImg);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		Object object = this.getItem(position);
		if(object != null){
			// Even positions get the white selector and odd ones the gray, e.g. rows 0 and 2
			// white, 1 and 3 gray.
			holder.listLayout.setBackgroundResource((position % 2 == 0 ? bgWhite : bgGray));
			// Black unless the branch below sets blue, since a recycled row may carry an
			// exhibition's blue.
			if(this.blackCsl != null)
				holder.nameTxt.setTextColor(blackCsl);
			
			if(object instanceof ExhibitionBean){
				// 展会
				ExhibitionBean exhibitor = (ExhibitionBean) object;
				holder.nameTxt.setText(exhibitor.getName());
				if(this.blueCsl != null)
					holder.nameTxt.setTextColor(blueCsl);
				// The start date becomes a year-month-day string, and the end adds only " - dd日".
				// The two parts are joined, and the time row is hidden only when the joined string
				// is empty.
				String time = DateFormatUtils.formatDateStr(exhibitor.DateStart, "yyyy-MM-dd HH:mm:ss", "yyyy年MM月dd日");
				time += DateFormatUtils.formatDateStr(exhibitor.DateEnd, "yyyy-MM-dd HH:mm:ss", " - dd日");
				if(TextUtils.isEmpty(time)){
					holder.timeTxt.setVisibility(View.GONE);
				}else{
					holder.timeTxt.setVisibility(View.VISIBLE);
					holder.timeTxt.setText(time);
				}
				String address = exhibitor.getAddress();
				if(TextUtils.isEmpty(address)){
					holder.addressTxt.setVisibility(View.GONE);
				}else{
					holder.addressTxt.setVisibility(View.VISIBLE);
					holder.addressTxt.setText(address);
				}
				// 显示推荐或合作标识
				int falg = exhibitor.getFalgType();
				// 1 shows the recommend icon, 2 the cooperate icon, and anything else hides the
				// badge. Every branch sets visibility because rows are recycled.
				if(falg == 1){
					holder.flagImg.setVisibility(View.VISIBLE);
					holder.flagImg.setImageResource(R.drawable.icon_recom);
				}else if(falg == 2){
					holder.flagImg.setVisibility(View.VISIBLE);
					holder.flagImg.setImageResource(R.drawable.icon_cooper);
				}else{
					holder.flagImg.setVisibility(View.GONE);
				}
			}else if(object instanceof EventBean){
				EventBean eBean = (EventBean) object;
				holder.nameTxt.setText(eBean.Name);
				String time = eBean.getTime();
				if(TextUtils.isEmpty(time)){
					holder.timeTxt.setVisibility(View.GONE);
				}else{
					holder.timeTxt.setVisibility(View.VISIBLE);
					holder.timeTxt.setText(time);
				}
				// Events have no address, so the slot is hidden in case a recycled row showed one.
				holder.addressTxt.setVisibility(View.GONE);
				// 显示合作标识
				if(eBean.IsCooperation == 1){
					holder.flagImg.setVisibility(View.VISIBLE);
					holder.flagImg.setImageResource(R.drawable.icon_cooper);
				}else{
					holder.flagImg.setVisibility(View.GONE);
				}
			}else if(object instanceof ExhibitorsInforBean){
				// 展商
				ExhibitorsInforBean exBean = (ExhibitorsInforBean) object;
				holder.nameTxt.setText(exBean.getName());
				if(TextUtils.isEmpty(exBean.Booth)){
					holder.timeTxt.setVisibility(View.GONE);
				}else{
					holder.timeTxt.setVisibility(View.VISIBLE);
					// Exhibitors show their booth number, with a label, in the time slot.
					holder.timeTxt.setText("展位号:" + exBean.Booth);
				}
				holder.addressTxt.setVisibility(View.GONE);
				// 没有推荐和合作的标识
				
				holder.flagImg.setVisibility(View.GONE);
			}else if(object instanceof MessageBean){
				MessageBean mBean = (MessageBean) object;
				holder.nameTxt.setText(mBean.Title);
				if(TextUtils.isEmpty(mBean.getCreatedTime())){
					holder.timeTxt.setVisibility(View.GONE);
				}else{
					holder.timeTxt.setVisibility(View.VISIBLE);
					holder.timeTxt.setText(mBean.getCreatedTime());
				}
				holder.addressTxt.setVisibility(View.GONE);
				// 没有推荐和合作的标识
				
				holder.flagImg.setVisibility(View.GONE);
			}else if(object instanceof HistoryBean){
				// 浏览记录
				HistoryBean hisBean = (HistoryBean) object;
				holder.nameTxt.setText(hisBean.name);
				// Type 1 names are blue; every other type is black.
				if(hisBean.type == 1 && this.blueCsl != null){
					holder.nameTxt.setTextColor(blueCsl);
				}else{
					if(this.blackCsl != null)
						holder.nameTxt.setTextColor(blackCsl);
				}
				// The time row is hidden without formatting only when both dates are empty; if
				// only one is set, formatting still runs.
				if(TextUtils.isEmpty(hisBean.dateStart)&&TextUtils.isEmpty(hisBean.dateEnd)){
					// 无开始和结束时间
					holder.timeTxt.setVisibility(View.GONE);
				}else{
					String stime = DateFormatUtils.formatDateStr(hisBean.dateStart, "yyyy-MM-dd HH:mm:ss", "yyyy年MM月dd日");
					String etime = DateFormatUtils.formatDateStr(hisBean.dateEnd, "yyyy-MM-dd HH:mm:ss", " - dd日");
					// The end part is added only when it formats to a non-empty string, so a
					// start-only entry shows just its start date.
					if(!TextUtils.isEmpty(etime)){
						stime += etime;
					}
					if(TextUtils.isEmpty(stime)){
						holder.timeTxt.setVisibility(View.GONE);
					}else{
						holder.timeTxt.setVisibility(View.VISIBLE);
						holder.timeTxt.setText(stime);
					}
				}
				
				if(TextUtils.isEmpty(hisBean.address)){
					holder.addressTxt.setVisibility(View.GONE);
				}else{
					holder.addressTxt.setVisibility(View.VISIBLE);
					String tmp = hisBean.address;
					// Type 3 entries keep a booth number in address, so the address slot gets the
					// booth label in front.
					if(hisBean.type == 3)
						tmp = "展位号:" + tmp;
					holder.addressTxt.setText(tmp);
				}
				
				// When both flags are 1, the recommend icon wins over the cooperate icon.
				if(hisBean.isCooperation == 1 || hisBean.isRecommendation ==1){
					holder.flagImg.setVisibility(View.VISIBLE);
					if(hisBean.isRecommendation == 1)
						holder.flagImg.setImageResource(R.drawable.icon_recom);
					else
						holder.flagImg.setImageResource(R.drawable.icon_cooper);
				}else{
					holder.flagImg.setVisibility(View.GONE);
				}
				
			}
		}		
		return convertView;
	}
	
	private static class ViewHolder{
		RelativeLayout listLayout;
		TextView nameTxt;
		TextView timeTxt;
		TextView addressTxt;
		ImageView flagImg;// 合作和推荐的标识，当为合作或推荐时显示
	}
	
	
	public boolean ismNotifyOnChange() {
		return mNotifyOnChange;
	}

	/**
	 * Setting false stops the mutators from notifying until notifyDataSetChanged is called
	 * directly; that call sets the flag back to true.
	 */
	public void setmNotifyOnChange(boolean mNotifyOnChange) {
		this.mNotifyOnChange = mNotifyOnChange;
	}

}
