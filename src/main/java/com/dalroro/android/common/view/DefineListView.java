/*
 * Overrides only measuring; the three constructors just forward, so the view can be created in
 * code or inflated from XML.
 */
package com.dalroro.android.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list that does not scroll itself: it is as tall as all its rows, for use inside a ScrollView.
 */
public class DefineListView extends ListView {

	public DefineListView(Context context) {
		super(context);
	}

	public DefineListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DefineListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a very large size makes ListView measure every row and take their total
		// height. The shift by 2 keeps the size within MeasureSpec's 30 bits, since the top two
		// bits hold the mode.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
