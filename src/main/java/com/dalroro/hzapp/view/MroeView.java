/*
 * Shows a menu of extra options (about screen, manual update check and feedback form), and onClick
 * routes each tap by view id.
 */
package com.dalroro.hzapp.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dalroro.hzapp.R;
import com.dalroro.hzapp.utils.IntentHelper;

/**
 * 更多.
 *
 */
public class MroeView extends BaseActivity implements View.OnClickListener {
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_view);
		context = this;
		initUI();
	}

	private void initUI() {
		showHeader(getString(R.string.moreTitle));
		findViewById(R.id.aboutTxt).setOnClickListener(this);
		findViewById(R.id.checkAppUpdate).setOnClickListener(this);
		findViewById(R.id.feedBackTxt).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		int key = v.getId();
		switch (key) {
		case R.id.aboutTxt:
			IntentHelper.showAboutApp(this);
			break;

		case R.id.checkAppUpdate:
			// The update check belongs to MainView, so it runs only when this screen is embedded
			// in a MainView parent. Opened on its own, this click does nothing.
			Activity activity = getParent();
			if (activity != null && activity instanceof MainView) {
				MainView mainView = (MainView) activity;
				mainView.checkUpdate(true);// 手动检测更新
			}

			break;

		case R.id.feedBackTxt:
			// Opens the feedback screen with type 1 and two empty extra values.
			IntentHelper.showFeedBack(MroeView.this, getString(R.string.faceBackTitle), 1, "", "");
			break;

		default:
			break;
		}
	}
}
