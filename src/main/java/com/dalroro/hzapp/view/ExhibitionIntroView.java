/*
 * Shows a titled block of HTML text, passed in the title and serial_data extras, in a scrolling
 * TextView.
 */
package com.dalroro.hzapp.view;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.widget.TextView;

import com.dalroro.android.common.utils.LogCat;
import com.dalroro.hzapp.R;

/**
 * 介绍内容页面
 * */
public class ExhibitionIntroView extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exhibit_introduction_view);
		initUI();
	}

	void initUI() {
		showHeader("介绍");
		showBackBtn();
		
		exeLogin();
		
		TextView contentText = (TextView) findViewById(R.id.contentText);
		// Lets the TextView scroll its own text without a surrounding ScrollView.
		contentText.setMovementMethod(ScrollingMovementMethod.getInstance());

		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			contentText.setText("数据传递错误!");
		} else {
			String title = bundle.getString("title");
			setTitleTxt(title);
			String content = bundle.getString("serial_data");
			LogCat.v(content);
			// Missing or empty text shows a centered no-result tip that names the title.
			if (TextUtils.isEmpty(content)) {
				contentText.setGravity(Gravity.CENTER);
				contentText.setText(formatStr(R.string.notResultTip, title));
			} else {
				contentText.setGravity(Gravity.LEFT);
				// Paragraph tags become line breaks before Html.fromHtml, e.g. <p>a</p><p>b</p>
				// turns into a<br/>b<br/>, which avoids the extra spacing fromHtml puts around
				// paragraphs.
				contentText.setText(Html.fromHtml(content.replaceAll("<p>", "").replaceAll("</p>", "<br/>")));
			}
		}

	}

}
