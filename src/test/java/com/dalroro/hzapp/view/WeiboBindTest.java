/*
 * Covers binding a Weibo account from ProfileAct. setUp logs in, taps the profile's bind entry and
 * starts the WeiboBindView it opened; that screen's WebView loads the authorize page. Each test
 * then plays the browser, handing a redirect URL to the view's WebViewClient through browse(). It
 * then checks the toast and the "hyt" SharedPreferences and, on success, how ProfileAct treats a
 * second bind within and after 15 minutes.
 */
package com.dalroro.hzapp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalroro.android.common.weibo.BindWeiboCallback;
import com.dalroro.hzapp.R;
import com.dalroro.hzapp.TestServer;
import com.dalroro.hzapp.TestUi;
import com.dalroro.hzapp.weibo.WeiboBindView;
import com.dalroro.hzapp.weibo.WeiboUtils;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Binding a Weibo account from the profile screen; the test acts for the browser only. */
@RunWith(RobolectricTestRunner.class)
public class WeiboBindTest {
	/**
	 * Set in setUp to the bind screen started from the profile; both tests read its preferences.
	 */
	private WeiboBindView bind;
	private WebView web;

	@Before
	public void setUp() {
		TestServer.start();
		TestUi.login();
		ProfileAct profile = Robolectric.buildActivity(ProfileAct.class).setup().get();
		profile.findViewById(R.id.bandingWeibo).performClick();
		Intent next = shadowOf(profile).getNextStartedActivity();
		bind = Robolectric.buildActivity(WeiboBindView.class, next).setup().get();
		web = bind.findViewById(R.id.webView);
		// setUp returns only once the WebView has loaded a URL, which both tests read.
		TestUi.await(() -> shadowOf(web).getLastLoadedUrl() != null);
	}

	/** Hands the client a URL the page navigates to, as the browser would. */
	private void browse(String url) {
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
		// Both success and refusal close the bind screen, so finishing marks the end of handling
		// the URL.
		TestUi.await(bind::isFinishing);
	}

	@Test
	public void bindStoresTokenAndWeiboUser() throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		// Redirects are not followed, so the server's 302 answer can be read and its Location
		// handed to the bind screen as the page would.
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		String callback = c.getHeaderField("Location");
		// A one-element array lets the anonymous callback write a result that the test reads
		// afterwards.
		String[] told = new String[1];
		// The callback is set before browse(), so the bind screen reports to it when the token
		// arrives.
		WeiboUtils.setCallback(new BindWeiboCallback() {
			public void callback(Context ctx, String openid, String openkey, int expin) {
				told[0] = openid;
			}

			public void errorback(Context ctx, int errorCode) {
			}
		});
		browse(callback);
		assertEquals("新浪微博授权成功", ShadowToast.getTextOfLatestToast());
		SharedPreferences sp = bind.getSharedPreferences("hyt", 0);
		// The stored token is exactly the one between "#access_token=" and the next "&" of the
		// redirect.
		assertTrue(callback.contains("#access_token=" + sp.getString("oauth_token", null) + "&"));
		assertEquals(sp.getString("oauth_token", null), told[0]); // the caller is told the token
		// The redirect grants 86400 seconds; the stored value is an absolute time in milliseconds,
		// checked against now plus 86000 seconds to allow for elapsed time.
		assertTrue(sp.getLong("expiresIn", 0) > System.currentTimeMillis() + 86000 * 1000L);
		assertEquals("1900000001", sp.getString("suid", null));
		assertEquals("展会迷", sp.getString("screen_name", null));
		// The user name is stored later than the other keys, so the test waits for it.
		TestUi.await(() -> "展会迷".equals(sp.getString("user_name", null)));

		ProfileAct profile = Robolectric.buildActivity(ProfileAct.class).setup().get();
		profile.findViewById(R.id.bandingWeibo).performClick();
		assertEquals("你已经绑定了《展会迷》，不能马上切换，请在15分钟之后操作", ShadowToast.getTextOfLatestToast());
		// Within 15 minutes of binding, the profile refuses with a toast and starts no screen.
		assertNull(shadowOf(profile).getNextStartedActivity());
		// The app reads the real clock (System.currentTimeMillis), which Robolectric's doesn't move:
		// the binding is put 16 minutes back instead.
		sp.edit().putLong("weibo_shouquan_time", sp.getLong("weibo_shouquan_time", 0) - 16).commit();
		profile.findViewById(R.id.bandingWeibo).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("你之前已经绑定了新浪微博账号 \"展会迷\",是否要切换微博?", ((TextView) ask.findViewById(R.id.message)).getText().toString());
		ask.findViewById(R.id.positiveBtn).performClick();
		assertEquals(WeiboBindView.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void refusalIsCancelled() throws Exception {
		String redirect = Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("redirect_uri");
		// The redirect URI comes from the query of the loaded authorize URL; the refusal is sent
		// to it as error=access_denied.
		browse(redirect + "?error=access_denied");
		assertEquals("您取消了新浪微博的授权操作!", ShadowToast.getTextOfLatestToast());
		assertNull(bind.getSharedPreferences("hyt", 0).getString("oauth_token", null));
	}
}
