/*
 * Backs a grid of CellBean cells. Each cell shows its name in a view styled with a color selector
 * and a border background, and its count in white in a second view. Rows are appended with
 * addItems or emptied with clearItems, and each change notifies the grid.
 */
package com.dalroro.hzapp.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalroro.hzapp.R;
import com.dalroro.hzapp.bean.CellBean;

import java.util.ArrayList;
import java.util.List;

class ExhibitorTypeAdapter extends BaseAdapter {
	private List<CellBean> listData;
	LayoutInflater inflater;
	private ColorStateList csl;//设置按钮文本颜色
	private int bgSel;
	private int whitColor;
	private int dataType;
	
	public ExhibitorTypeAdapter(List<CellBean> list,Context context,int type){
		// The given list is kept by reference, so adding and clearing also change the caller's
		// list. A null list is replaced with an empty one, so listData is not null after
		// construction.
		this.listData=list;
		if(listData==null){
			listData=new ArrayList<CellBean>();
		}
		dataType=type;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		csl = context.getResources().getColorStateList(R.color.text_infor_selector);
		bgSel=R.drawable.gridbg_border_selector;
		whitColor=context.getResources().getColor(R.color.white);
	}
	
	@Override
	public int getCount() {
		return listData == null ? 0 : listData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null past the end instead of throwing.
		return position >= getCount() ? null : listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	/**
	 * 添加数据
	 */
	public void addItems(List<CellBean> list) {
		// Null or empty input is ignored and triggers no refresh.
		if(list==null||list.size()<1) return;
		listData.addAll(list);
		notifyDataSetChanged();
	}
	
	/**
	 * 清空数据
	 */
	public void clearItems() {
		if(listData!=null){
			listData.clear();
		}
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder =null;
		// Styling is applied only when a view is first inflated; recycled views keep their styling
		// and only get new text.
		if(convertView==null){
			convertView = inflater.inflate(R.layout.gridview_infor_type_item, null);
			holder = new ViewHolder();
			holder.icon=(TextView)convertView.findViewById(R.id.itemImage);
			if(csl!=null) holder.icon.setTextColor(csl);
			holder.icon.setBackgroundResource(bgSel);
			holder.nameTxt=(TextView)convertView.findViewById(R.id.itemText);
			holder.nameTxt.setTextColor(whitColor);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		Object obj=this.getItem(position);
		if(obj!=null){
			CellBean typeBean=(CellBean)obj;
			holder.icon.setText(typeBean.name);
			// String.valueOf turns the count into text, because TextView.setText given a bare int
			// would read it as a string resource ID.
			holder.nameTxt.setText(String.valueOf(typeBean.count));
		}
		return convertView;
	}
	
	private static class ViewHolder {
		TextView icon;
		TextView nameTxt;
	}
}
