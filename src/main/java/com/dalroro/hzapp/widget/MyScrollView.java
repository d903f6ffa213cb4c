/*
 * Overrides a single hook of ScrollView and keeps everything else.
 */
package com.dalroro.hzapp.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that does not scroll by itself to bring a focused child into view, so the page
 * stays where it is while its lists load.
 */
public class MyScrollView extends ScrollView {

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
		// ScrollView uses this delta when a child takes focus or asks for a rectangle on screen;
		// returning 0 makes those requests move nothing, while touch and fling scrolling still
		// work.
		return 0;
	}
}
