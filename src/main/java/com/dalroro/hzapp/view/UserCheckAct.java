/*
 * Shows the check-in QR image from the URL the login screen stores under "user_check_qr" in shared
 * preferences, with an empty string when none is stored and fault_photo passed to loadImage.
 */
package com.dalroro.hzapp.view;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalroro.hzapp.R;

public class UserCheckAct extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_check_view);
		showHeader(getString(R.string.userCheckQrTitle));
		showBackBtn();
		((TextView)findViewById(R.id.resultTxt)).setText(R.string.QrcheckTips);
		ImageView qrImg = (ImageView) findViewById(R.id.qrImg);
		String qrUrl = getSPF(this).getString("user_check_qr", "");
		loadImage(qrUrl, qrImg, null,
				R.drawable.fault_photo);
	}
	
}
