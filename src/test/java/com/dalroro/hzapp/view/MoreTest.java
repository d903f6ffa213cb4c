/*
 * Robolectric tests of the more tab and the screens it opens. Each test builds only the activities
 * it needs, against a stub server obtained in setUp. Screens reached by a click are built from the
 * intent the previous activity recorded as started, so each step relies on the one before having
 * fired that intent. Replies arrive asynchronously, so the tests poll with TestUi.await. They then
 * check the dialogs, toasts, preferences and server requests that result.
 */
package com.dalroro.hzapp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dalroro.hzapp.AppStartAct;
import com.dalroro.hzapp.R;
import com.dalroro.hzapp.TestServer;
import com.dalroro.hzapp.TestUi;
import com.dalroro.hzapp.weibo.WeiboBindView;
import com.dalroro.stub.StubServer;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The more tab: about, feedback, the update check (also daily at start), and the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {
	/**
	 * The stub the app talks to: tests read the feedback it recorded, and one test edits its seed
	 * data before the app starts.
	 */
	private StubServer server;

	@Before
	public void setUp() {
		// Obtained before every test; the feedback assertions count only what the current test
		// submitted.
		server = TestServer.start();
	}

	/** Starts the app as the launcher does: the splash screen gets an app id and opens MainView. */
	private MainView startApp() {
		// setup() takes the splash through its lifecycle, and settle lets its app id request
		// finish before the looper is advanced past the splash's wait.
		AppStartAct start = Robolectric.buildActivity(AppStartAct.class).setup().get();
		TestUi.settle();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the splash's wait
		// MainView is built from the intent the splash recorded, so it receives whatever extras
		// the splash put in.
		return Robolectric.buildActivity(MainView.class, shadowOf(start).getNextStartedActivity()).setup().get();
	}

	/**
	 * Dialogs from the common library use that library's R ids, which is what callers pass here.
	 */
	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void aboutShowsBundledPage() throws Exception {
		MroeView more = Robolectric.buildActivity(MroeView.class).setup().get();
		more.findViewById(R.id.aboutTxt).performClick();
		// Building AboutApp from the recorded intent also proves the about row started something.
		AboutApp about = Robolectric.buildActivity(AboutApp.class, shadowOf(more).getNextStartedActivity()).setup().get();
		WebView web = about.findViewById(R.id.WebView);
		assertEquals("file:///android_asset/about.html", shadowOf(web).getLastLoadedUrl());
		// The \A delimiter makes Scanner return the whole stream as one token, so the check covers
		// the entire bundled page.
		try (InputStream in = about.getAssets().open("about.html")) {
			assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("展会指南"));
		}
		// The chrome client is driven to full progress by hand, since nothing loads the page in
		// the test; at 100 the page shows and the tips layout hides.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.GONE, about.findViewById(R.id.tipsLayout).getVisibility());
	}

	@Test
	public void feedbackIsSentAndThanked() throws Exception {
		// Logging in gives the feedback a user id, which is checked below as 501.
		TestUi.login();
		FaceBack face = openFeedback();
		((EditText) face.findViewById(R.id.faceBackEdit)).setText("希望增加展馆导航");
		face.findViewById(R.id.rightBtn).performClick();
		// Sending is asynchronous, so the test waits for the thank-you toast before reading what
		// the server received.
		TestUi.await(() -> "谢谢您反馈,我们会尽快解决!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.feedback().size());
		assertEquals("希望增加展馆导航", server.feedback().get(0).getString("content"));
		assertEquals("501", server.feedback().get(0).getString("uid"));
	}

	@Test
	public void emptyFeedbackIsRefused() {
		FaceBack face = openFeedback();
		// With the text field empty, the submit is refused locally with a toast, and no request
		// reaches the server.
		face.findViewById(R.id.rightBtn).performClick();
		assertEquals("抱歉,请填写完整的反馈信息,再提交!", ShadowToast.getTextOfLatestToast());
		assertTrue(server.feedback().isEmpty());
	}

	private FaceBack openFeedback() {
		MroeView more = Robolectric.buildActivity(MroeView.class).setup().get();
		more.findViewById(R.id.feedBackTxt).performClick();
		FaceBack face = Robolectric.buildActivity(FaceBack.class, shadowOf(more).getNextStartedActivity()).setup().get();
		// Checking the title makes a wrong screen fail here rather than in later steps.
		assertEquals("意见反馈", ((TextView) face.findViewById(R.id.titleTxt)).getText().toString());
		return face;
	}

	@Test
	public void dailyCheckAtStartOffersNewVersionPage() {
		MainView main = startApp();
		// The update check runs when the app starts, and its reply opens the offer dialog after a
		// network round trip, hence the polling.
		TestUi.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(text(offer, com.dalroro.android.common.R.id.message).contains("新增展会提醒。"));
		// The positive button fires an ACTION_VIEW intent from MainView for the release page.
		offer.findViewById(com.dalroro.android.common.R.id.positiveBtn).performClick();
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://app.example/files/release.txt", page.getDataString());
		assertFalse(main.needCheck()); // checked today: the next start does not check again
	}

	@Test
	public void moreTabCheckTellsNoneWhenCurrent() throws Exception {
		// The server's latest version becomes the app's own (1.0).
		Field f = StubServer.class.getDeclaredField("seed");
		f.setAccessible(true);
		((JSONObject) f.get(server)).getJSONObject("app").put("version", "1.0");
		MainView main = startApp();
		// Index 4 is the fifth tab, registered as tab5, which hosts MroeView.
		main.getTabHost().setCurrentTab(4);
		MroeView more = TestUi.tab(main, "tab5", MroeView.class);
		more.findViewById(R.id.checkAppUpdate).performClick();
		// The wait dialog is captured right after the click and before the reply, so both its
		// message and its later dismissal can be checked.
		Dialog wait = ShadowDialog.getLatestDialog();
		assertEquals("正在检查，请稍候...", text(wait, com.dalroro.android.common.R.id.message));
		// When the reply says the version is current, a toast is shown instead of an offer, and
		// the wait dialog must be dismissed.
		TestUi.await(() -> "应用不需要更新！!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(wait.isShowing());
	}

	@Test
	public void settingsSaveNoticeItemsAndOpenWeiboBinding() {
		SystemSetting set = Robolectric.buildActivity(SystemSetting.class).setup().get();
		// This is the preferences file the settings screen writes, read directly to see what was
		// stored.
		SharedPreferences sp = set.getSharedPreferences(SystemSetting.SHARED_PREFERENCES_NAME, 0);
		AlertDialog items = clickRow(set, 0);
		assertEquals(4, items.getListView().getCount());
		assertTrue(items.getListView().isItemChecked(1)); // all ticked at first
		// Item 1 is unticked; the positive button then stores all four flags as one
		// comma-separated string, in list order.
		shadowOf(items).clickOnItem(1);
		items.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Saving goes through posted work, so the looper is drained before the preferences are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("true,false,true,true", sp.getString("notify_items_set", null));

		// Reopening reads the stored string back, so item 1 starts unticked.
		AlertDialog again = clickRow(set, 0);
		assertFalse(again.getListView().isItemChecked(1));
		shadowOf(again).clickOnItem(0);
		again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // cancel keeps what was saved
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("true,false,true,true", sp.getString("notify_items_set", null));

		// Row 1 opens no dialog; it starts WeiboBindView with weibo type 1 in the extras.
		clickRow(set, 1);
		Intent bind = shadowOf(set).getNextStartedActivity();
		assertEquals(WeiboBindView.class.getName(), bind.getComponent().getClassName());
		assertEquals(1, bind.getIntExtra(WeiboBindView.WEIBOTYPEKEY, 0));
	}

	@Test
	public void noticeItemsSavedBeforeAnItemWasAddedShowTheNewOneTicked() {
		SystemSetting set = Robolectric.buildActivity(SystemSetting.class).setup().get();
		// Only three flags are stored; the dialog must still list four, apply the stored flags in
		// order, and tick the fourth, which has no stored value.
		set.getSharedPreferences(SystemSetting.SHARED_PREFERENCES_NAME, 0).edit().putString("notify_items_set", "true,false,true").commit();
		AlertDialog items = clickRow(set, 0);
		assertEquals(4, items.getListView().getCount());
		assertFalse(items.getListView().isItemChecked(1));
		assertTrue(items.getListView().isItemChecked(3));
	}

	/** Clicks a row of the settings list (0 notice items, 1 Sina Weibo) and returns the dialog shown. */
	private static AlertDialog clickRow(SystemSetting set, int row) {
		shadowOf(Looper.getMainLooper()).idle(); // lays the lists out
		// performItemClick needs the list's children to exist, hence the idle before it; the idle
		// after lets the click show its dialog.
		shadowOf(set.getListView()).performItemClick(row);
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}
}
