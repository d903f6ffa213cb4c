/*
 * Switches the content child between visible and gone, from handle clicks or from setOpen, and
 * tells one optional listener of each change. Handle and content are found only in
 * onFinishInflate, so the panel must come from a layout holding both ids before setOpen or
 * getContent is used; the content's visibility is the only record of whether it is open.
 */
package com.dalroro.hzapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.dalroro.hzapp.R;

/**
 * A panel that opens and closes when its handle is clicked. Its children with the ids
 * panelHandle and panelContent are the handle and the content; closed, only the handle shows.
 */
public class Panel extends LinearLayout {

	public static interface OnPanelListener {
		void onPanelClosed(Panel panel);

		void onPanelOpened(Panel panel);
	}

	private View handle, content;
	private OnPanelListener listener;

	public Panel(Context context) {
		super(context);
	}

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		handle = findViewById(R.id.panelHandle);
		content = findViewById(R.id.panelContent);
		handle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click flips the current state and always animates an opening.
				setOpen(content.getVisibility() != VISIBLE, true);
			}
		});
	}

	public View getContent() {
		return content;
	}

	public void setOnPanelListener(OnPanelListener listener) {
		this.listener = listener;
	}

	/**
	 * Opens or closes the panel; with animate the content slides in from beyond the handle when
	 * it opens. Returns false when the panel already was so.
	 */
	public boolean setOpen(boolean open, boolean animate) {
		if (open == (content.getVisibility() == VISIBLE)) {
			return false;
		}
		content.setVisibility(open ? VISIBLE : GONE);
		if (open && animate) {
			// For content placed after the handle in a horizontal panel, from is 1: the content
			// starts one own width to the right and slides left into place over 300 ms; closing
			// has no animation.
			float from = indexOfChild(content) > indexOfChild(handle) ? 1 : -1;
			boolean across = getOrientation() == HORIZONTAL;
			int self = Animation.RELATIVE_TO_SELF;
			Animation slide = new TranslateAnimation(self, across ? from : 0, self, 0, self, across ? 0 : from, self, 0);
			slide.setDuration(300);
			content.startAnimation(slide);
		}
		// Runs after the visibility has changed, and only when it really changed.
		if (listener != null) {
			if (open) {
				listener.onPanelOpened(this);
			} else {
				listener.onPanelClosed(this);
			}
		}
		return true;
	}
}
