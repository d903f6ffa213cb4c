/*
 * Builds dialogs from one shared layout by hiding or filling its parts according to type, and
 * wires the buttons to a MyHandler. The caller shows the returned dialog; taps on the buttons come
 * back through the handler.
 */
package com.dalroro.android.common.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalroro.android.common.R;

/**
 * The app's dialogs, built on layout dialog_view and returned not yet shown.
 */
public class DialogUtils {

	/**
	 * type 1: a wait dialog with a spinner and no buttons; 2: a confirm dialog, whose OK calls
	 * handler.finish() and Cancel handler.quit(); 3 (and any other): a message with one OK button
	 * that calls handler.finish(). A button always closes the dialog first; handler may be null.
	 */
	public static Dialog createDialog(Context ctx, int type, String message, final MyHandler handler) {
		final Dialog dialog = new Dialog(ctx);
		// This must come before setContentView, since requesting a window feature after content is
		// added throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The ids used below (message, title, positiveBtn, negativeBtn, footer, content) must all
		// exist in dialog_view, or the casts and calls fail.
		dialog.setContentView(R.layout.dialog_view);
		((TextView) dialog.findViewById(R.id.message)).setText(message);
		TextView title = (TextView) dialog.findViewById(R.id.title);
		Button positive = (Button) dialog.findViewById(R.id.positiveBtn);
		Button negative = (Button) dialog.findViewById(R.id.negativeBtn);
		if (type == 1) {
			title.setVisibility(View.GONE);
			dialog.findViewById(R.id.footer).setVisibility(View.GONE);
			((LinearLayout) dialog.findViewById(R.id.content)).addView(new ProgressBar(ctx), 0);
			return dialog;
		}
		// The title and button texts are fixed here, not taken from string resources.
		title.setText("提示");
		positive.setText("确定");
		positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is already closed by the time the handler runs, whatever the handler
				// then does.
				dialog.dismiss();
				if (handler != null) handler.finish();
			}
		});
		if (type == 2) {
			negative.setText("取消");
			negative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (handler != null) handler.quit();
				}
			});
		} else {
			negative.setVisibility(View.GONE);
		}
		return dialog;
	}
}
