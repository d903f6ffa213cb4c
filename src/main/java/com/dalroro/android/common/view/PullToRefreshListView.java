/*
 * A ListView with a RefreshHeader added as its first row, which cannot be selected; pulling that
 * header down from the top of the list asks for a refresh. The list records its first visible
 * position from its own scroll callback. Every touch goes first to the header, together with
 * whether that position is 0, and then on to the list. Callers set the listener, then end each
 * refresh with one of the two completion methods so that the header hides again.
 */
package com.dalroro.android.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A list with a pull-to-refresh header. It listens to its own scrolling; a caller that sets its
 * own OnScrollListener passes both scroll events on to {@link #onScroll} and
 * {@link #onScrollStateChanged}.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	public static interface OnRefreshListener {
		void onRefresh();
	}

	private final RefreshHeader header;
	/**
	 * Adapter position of the first visible row, where the header is position 0; kept up to date
	 * by onScroll.
	 */
	private int firstItem;

	public PullToRefreshListView(Context context) {
		super(context);
		header = init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		header = init(context);
	}

	private RefreshHeader init(Context context) {
		RefreshHeader header = new RefreshHeader(context, this);
		addHeaderView(header.view, null, false);
		// Makes the list its own scroll listener; a later setOnScrollListener replaces it, which
		// is why the class doc asks callers to forward both events.
		super.setOnScrollListener(this);
		return header;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		header.listener = listener;
	}

	/** Shows the refreshing header and calls the listener at once. */
	public void clickRefresh() {
		// Scrolls back to the header row first so that the refreshing header is in view.
		setSelection(0);
		header.refresh();
	}

	/** Ends a refresh, keeping the last update time. */
	public void onRefreshComplete() {
		header.done(false);
	}

	/** Ends a refresh that brought new rows: the header shows now as the last update time. */
	public void onRefreshDefaultComplete() {
		header.done(true);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The header sees every touch before the list does but only starts following a drag while
		// firstItem is 0, and the event still reaches the list so ordinary scrolling keeps
		// working.
		header.onTouch(ev, firstItem == 0);
		return super.onTouchEvent(ev);
	}
}
