/*
 * Drives the header's four states from the touches the list passes on. A drag that begins while
 * the list is at its top pulls the header out by a third of the finger's travel. Letting go once
 * the header is fully out starts a refresh. Each state change sets the arrow, the spinner and the
 * tip text, and DONE or REFRESHING also fix the top padding. The owner starts a refresh by hand
 * with refresh and ends one with done; touches are ignored while REFRESHING.
 */
package com.dalroro.android.common.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalroro.android.common.R;
import com.dalroro.android.common.utils.DateFormatUtils;


/**
 * The pull-to-refresh header of PullToRefreshListView and PullToRefreshGridView. It follows a
 * downward drag that starts at the top of the list, and asks for a refresh when it is let go
 * after being pulled out in full. Hidden, it sits above its place with a negative top padding.
 */
class RefreshHeader {
	private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
	/** The header moves a third of the finger's way. */
	private static final int RATIO = 3;

	final View view;
	private final ImageView arrow;
	private final ProgressBar progress;
	private final TextView tips, updated;
	private final int height;
	/**
	 * -1 matches no state, so the constructor's setState(DONE) always reaches the view updates.
	 */
	private int state = -1;
	/** Where the drag started, or -1 while no drag from the top is followed. */
	private float startY = -1;
	PullToRefreshListView.OnRefreshListener listener;

	RefreshHeader(Context context, ViewGroup parent) {
		view = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_head, parent, false);
		arrow = (ImageView) view.findViewById(R.id.head_arrowImageView);
		progress = (ProgressBar) view.findViewById(R.id.head_progressBar);
		tips = (TextView) view.findViewById(R.id.head_tipsTextView);
		updated = (TextView) view.findViewById(R.id.head_lastUpdatedTextView);
		// Measured with unspecified specs to get the natural height before any layout; hiding and
		// the RELEASE threshold both rest on that height.
		view.measure(0, 0);
		height = view.getMeasuredHeight();
		setState(DONE);
	}

	/** Follows a touch on the list; atTop tells whether the list shows its first row at the top. */
	void onTouch(MotionEvent ev, boolean atTop) {
		if (state == REFRESHING) {
			return;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// While no drag is followed, the first DOWN or MOVE seen at the top only records the
			// start and moves nothing, so a drag can also begin partway through a gesture once the
			// list reaches its top.
			if (startY < 0) {
				if (atTop) {
					startY = ev.getY();
				}
				return;
			}
			// Example with height 60: a finger 240 px below the start gives pull 80, so RELEASE
			// with top padding 20; at 90 px pull is 30, PULL with padding -30; above the start
			// pull is negative, DONE with padding -60.
			int pull = (int) (ev.getY() - startY) / RATIO;
			setState(pull >= height ? RELEASE : pull > 0 ? PULL : DONE);
			view.setPadding(0, Math.max(pull, 0) - height, 0, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Ending the gesture always clears the start, so the next drag must again begin at the
			// top.
			startY = -1;
			if (state == RELEASE) {
				refresh();
			} else {
				setState(DONE);
			}
			break;
		}
	}

	/** Shows the refreshing header and asks the listener to refresh. */
	void refresh() {
		setState(REFRESHING);
		if (listener != null) {
			listener.onRefresh();
		}
	}

	/** Hides the header; with stamp it also shows the current time as the last update. */
	void done(boolean stamp) {
		if (stamp) {
			updated.setText(view.getContext().getString(R.string.pull_to_refresh_update)
					+ DateFormatUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));
		}
		setState(DONE);
	}

	private void setState(int s) {
		// Padding is applied before the same-state check, so a repeated DONE or REFRESHING still
		// leaves the header fully hidden or fully shown.
		if (s == DONE || s == REFRESHING) {
			view.setPadding(0, s == DONE ? -height : 0, 0, 0);
		}
		// The views change only on a real transition; MOVE events call this for every finger
		// movement.
		if (s == state) {
			return;
		}
		state = s;
		arrow.setVisibility(s == REFRESHING ? View.GONE : View.VISIBLE);
		arrow.setImageResource(s == RELEASE ? R.drawable.ic_pulltorefresh_arrow_up : R.drawable.ic_pulltorefresh_arrow);
		progress.setVisibility(s == REFRESHING ? View.VISIBLE : View.GONE);
		tips.setText(s == RELEASE ? R.string.pull_to_refresh_release_label
				: s == REFRESHING ? R.string.pull_to_refresh_refreshing_label : R.string.pull_to_refresh_pull_label);
	}
}
