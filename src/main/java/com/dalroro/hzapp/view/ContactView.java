/*
 * Shows one contact record passed as the serializable "serial_data" extra, closing with a toast
 * when the extras or the record are missing. initUI fills three two-item sections (phone and fax,
 * address and web site, email and contact name) and hides each empty field. A section whose two
 * items are both hidden is removed entirely, and its divider line is hidden when only one item
 * remains.
 */
package com.dalroro.hzapp.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalroro.android.common.utils.IntentUtils;
import com.dalroro.hzapp.R;
import com.dalroro.hzapp.bean.ContactBean;

/**
 * 联系信息页面
 */
public class ContactView extends BaseActivity {

    /**
     * Set once in onCreate and non-null whenever initUI runs; the dial button's listener reads it
     * later.
     */
    private ContactBean contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_view);
        showHeader(getString(R.string.contactTitle));
        showBackBtn();
        final Bundle bundle = getIntent().getExtras();
        // Both missing-data paths finish without building the UI, so initUI can assume contact is
        // non-null.
        if (bundle == null) {
            showToast(this, "没有联系信息!");
            finish();
        } else {
            contact = (ContactBean) bundle.getSerializable("serial_data");
            if (contact == null) {
                showToast(this, "没有联系信息!");
                finish();
            } else {
                initUI();
            }
        }
    }

    private void initUI() {

        // 第一栏 电话 传真
        final RelativeLayout callLayout = (RelativeLayout) findViewById(R.id.callLayout);
        // An empty or null number hides the whole row, including the dial button, so no listener
        // is attached.
        if (TextUtils.isEmpty(contact.telnum)) {
            callLayout.setVisibility(View.GONE);
        } else {
            callLayout.setVisibility(View.VISIBLE);
            final TextView callTxt = (TextView) findViewById(R.id.tellTxt);
            callTxt.setText("联系电话:" + contact.telnum);
            findViewById(R.id.callBtn).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reads contact.telnum at click time rather than the text shown.
                    IntentUtils.onIntentCall(ContactView.this, contact.telnum, false);
                }
            });

        }
        final TextView faxTxt = (TextView) findViewById(R.id.faxTxt);
        if (TextUtils.isEmpty(contact.fax)) {
            faxTxt.setVisibility(View.GONE);
        } else {
            faxTxt.setVisibility(View.VISIBLE);
            faxTxt.setText("传  真:" + contact.fax);
        }

        // Visibility is read back from the views just set, so each section check must stay after
        // both of its field blocks. Example: a phone but no fax keeps Layout1 and hides only
        // line1.
        if (callLayout.getVisibility() == View.GONE && faxTxt.getVisibility() == View.GONE) {
            findViewById(R.id.Layout1).setVisibility(View.GONE);
        } else {
            if (callLayout.getVisibility() == View.GONE || faxTxt.getVisibility() == View.GONE) {
                findViewById(R.id.line1).setVisibility(View.GONE);
            }
        }

        // 第二栏 地址 网址
        final TextView addressTxt = (TextView) findViewById(R.id.addressTxt);
        if (TextUtils.isEmpty(contact.address)) {
            addressTxt.setVisibility(View.GONE);
        } else {
            addressTxt.setVisibility(View.VISIBLE);
            addressTxt.setText("地 址:" + contact.address);
        }

        final TextView websiteTxt = (TextView) findViewById(R.id.websiteTxt);
        if (TextUtils.isEmpty(contact.webSite)) {
            websiteTxt.setVisibility(View.GONE);
        } else {
            websiteTxt.setVisibility(View.VISIBLE);
            websiteTxt.setText("网  址:" + contact.webSite);
        }

        // Same rule for the second section: both empty removes Layout2, one empty hides line2.
        if (addressTxt.getVisibility() == View.GONE && websiteTxt.getVisibility() == View.GONE) {
            findViewById(R.id.Layout2).setVisibility(View.GONE);
        } else {
            if (addressTxt.getVisibility() == View.GONE || websiteTxt.getVisibility() == View.GONE) {
                findViewById(R.id.line2).setVisibility(View.GONE);
            }
        }
        // 第三栏 email 联系人
        final TextView emailTxt = (TextView) findViewById(R.id.emailTxt);
        if (TextUtils.isEmpty(contact.email)) {
            emailTxt.setVisibility(View.GONE);
        } else {
            emailTxt.setVisibility(View.VISIBLE);
            emailTxt.setText("邮  箱:" + contact.email);
        }

        final TextView contactTxt = (TextView) findViewById(R.id.contactTxt);
        if (TextUtils.isEmpty(contact.contactName)) {
            contactTxt.setVisibility(View.GONE);
        } else {
            contactTxt.setVisibility(View.VISIBLE);
            contactTxt.setText("联 系 人: " + contact.contactName);

        }

        // Same rule for the third section with Layout3 and line3.
        if (emailTxt.getVisibility() == View.GONE && contactTxt.getVisibility() == View.GONE) {
            findViewById(R.id.Layout3).setVisibility(View.GONE);
        } else {
            if (emailTxt.getVisibility() == View.GONE || contactTxt.getVisibility() == View.GONE) {
                findViewById(R.id.line3).setVisibility(View.GONE);
            }
        }
    }
}
