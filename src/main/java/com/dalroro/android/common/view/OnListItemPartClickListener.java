/*
 * Single-method callback that an adapter calls; the listener must cast obj to the row's data type.
 */
package com.dalroro.android.common.view;

import android.view.View;

/**
 * Told when a part of a list row (not the whole row) is clicked: the clicked view, the row's data
 * and a state the adapter chooses.
 */
public interface OnListItemPartClickListener {
	void onListItemPartClick(View view, Object obj, int state);
}
