/*
 * Takes each cell from GridViewAdapter's getView and only repaints the background of its itemText
 * child by the trade's follow flag.
 */
package com.dalroro.hzapp.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalroro.hzapp.R;
import com.dalroro.hzapp.bean.TypesBean;
import com.dalroro.hzapp.view.adapter.GridViewAdapter;

import java.util.List;

/**
 * The grid of sub trades to follow: each cell shows the trade's name, on a red background when
 * it is followed (hasFollow 1).
 */
class GridAdapter extends GridViewAdapter<TypesBean> {

	/** The inflater is not needed: GridViewAdapter takes its own. */
	public GridAdapter(Context context, List<TypesBean> list, int layoutResId, LayoutInflater inflater) {
		super(context, list, layoutResId);
		setImgeShow(false);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Both branches set a background, so a cell view reused for another trade never keeps the
		// last trade's look; any hasFollow other than 1 counts as not followed.
		view.findViewById(R.id.itemText).setBackgroundResource(getItem(position).hasFollow == 1
				? R.drawable.trade_set_gz_red_item_sel : R.drawable.trade_set_gz_item_unsel);
		return view;
	}
}
