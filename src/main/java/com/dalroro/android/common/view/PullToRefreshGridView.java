/*
 * Wraps a GridView around a RefreshHeader that holds the header view, the listener and the refresh
 * state; every public method forwards to it. Each touch event goes first to the header, together
 * with whether the grid is scrolled to its top, and then to the normal grid handling.
 */
package com.dalroro.android.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

/**
 * A grid with a pull-to-refresh header. A grid takes no header rows, so the caller places the
 * header ({@link #getView()}) above the grid itself.
 */
public class PullToRefreshGridView extends GridView {

	/**
	 * Extends the list's listener type, so one implementation can serve both widgets.
	 */
	public static interface OnRefreshListener extends PullToRefreshListView.OnRefreshListener {
	}

	/**
	 * Created in every constructor with this grid, so it is never null once construction finishes.
	 */
	private final RefreshHeader header;

	public PullToRefreshGridView(Context context) {
		super(context);
		header = new RefreshHeader(context, this);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new RefreshHeader(context, this);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		header = new RefreshHeader(context, this);
	}

	/** The pull-to-refresh header, to be added above the grid. */
	public View getView() {
		return header.view;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		header.listener = listener;
	}

	/** Shows the refreshing header and calls the listener at once. */
	public void clickRefresh() {
		header.refresh();
	}

	/** Ends a refresh; the header shows now as the last update time. */
	public void onRefreshComplete() {
		header.done(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The flag is true when the grid is empty or its first row is visible and sits at or below
		// the top padding. The header never consumes the event: the grid always handles it as
		// well.
		header.onTouch(ev, getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop()));
		return super.onTouchEvent(ev);
	}
}
