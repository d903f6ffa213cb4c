/*
 * Tests the launcher AppStartAct and MainView's five tabs. launch() builds the launcher, lets its
 * requests settle, then moves the main looper 2 s for the splash delay and returns the intent it
 * started. choose() starts a tab's screen inside MainView and selects it. The shared preferences
 * file "hyt" keeps appid and dalroro_appid between launches within a test. back() sends a full
 * press and release of the back key.
 */
package com.dalroro.hzapp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.dalroro.hzapp.AppStartAct;
import com.dalroro.hzapp.R;
import com.dalroro.hzapp.TestServer;
import com.dalroro.hzapp.TestUi;

@RunWith(RobolectricTestRunner.class)
public class StartAndTabsTest {

	@Before
	public void setUp() {
		TestServer.start();
	}

	/** The launcher registers the install, stores the app id and opens MainView; a second start goes straight on. */
	@Test
	public void startRegistersOnceThenGoesStraightOn() {
		Intent main = launch();
		assertEquals(MainView.class.getName(), main.getComponent().getClassName());
		SharedPreferences hyt = RuntimeEnvironment.getApplication().getSharedPreferences("hyt", 0);
		String appid = hyt.getString("appid", "");
		// The first start stores an app id beginning with "APP"; dalroro_appid arrives later, so
		// it is awaited.
		assertTrue(appid.startsWith("APP"));
		TestUi.await(() -> hyt.getString("dalroro_appid", "").startsWith("DAPP"));

		TestServer.unreachable(); // a stored id needs no answer from the server
		assertEquals(MainView.class.getName(), launch().getComponent().getClassName());
		// The second launch keeps the stored id rather than registering again.
		assertEquals(appid, hyt.getString("appid", ""));
	}

	@Test
	public void anUnreachableServerAtStartShowsTheNetworkErrorDialog() {
		TestServer.unreachable();
		AppStartAct start = Robolectric.buildActivity(AppStartAct.class).setup().get();
		TestUi.await(() -> ShadowDialog.getLatestDialog() != null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("网络连接错误，请检查网络是否连接!", text(d, R.id.message));
		d.findViewById(R.id.positiveBtn).performClick();
		// Confirming the network error dialog finishes the launcher without opening MainView.
		assertTrue(start.isFinishing());
		assertNull(shadowOf(start).getNextStartedActivity());
	}

	/** Back on the splash asks first and holds the start; cancel goes on to MainView. */
	@Test
	public void backOnTheSplashAsksBeforeQuitting() {
		CountDownLatch slow = new CountDownLatch(1); // the start's requests wait behind this
		// SERIAL_EXECUTOR runs one task at a time, so this task, blocked on the latch, holds every
		// AsyncTask queued after it until countDown (at most 10 s).
		AsyncTask.SERIAL_EXECUTOR.execute(() -> await(slow));
		AppStartAct start = Robolectric.buildActivity(AppStartAct.class).setup().get();
		// Back is pressed while the start's requests are still held.
		back(start);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("你确定要退出吗？", text(d, R.id.message));
		slow.countDown();
		SharedPreferences hyt = start.getSharedPreferences("hyt", 0);
		TestUi.await(() -> hyt.getString("dalroro_appid", "").length() > 0); // asked after the start's reply
		// The 2 s splash delay passes, but the open dialog holds the start, so no screen is
		// started yet.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(d.isShowing());
		assertNull(shadowOf(start).getNextStartedActivity());
		// Cancelling the question lets the start go on to MainView.
		d.findViewById(R.id.negativeBtn).performClick();
		assertEquals(MainView.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}

	/** Each tab shows its icon and title and opens its screen in its first state; tab_position picks the tab. */
	@Test
	public void eachTabOpensItsScreen() {
		// TAB_POSITION_KEY 3 makes MainView open on the fourth tab.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), MainView.class).putExtra(MainView.TAB_POSITION_KEY, 3);
		MainView main = Robolectric.buildActivity(MainView.class, it).setup().get();
		TabHost host = main.getTabHost();
		assertEquals(3, host.getCurrentTab());
		String[] titles = { "首页", "资讯", "扫码", "我的", "更多" };
		for (int i = 0; i < 5; i++) {
			// The tabs are tagged "tab1" to "tab5"; each indicator view carries a title and an
			// icon.
			View tab = shadowOf(shadowOf(host).getSpecByTag("tab" + (i + 1))).getIndicatorAsView();
			assertEquals(titles[i], ((TextView) tab.findViewById(R.id.title)).getText().toString());
			assertTrue(((ImageView) tab.findViewById(R.id.image)).getDrawable() != null);
		}

		IndexView index = (IndexView) choose(main, 0);
		TestUi.await(() -> index.findViewById(R.id.viewpager).getVisibility() == View.VISIBLE);
		assertEquals("杭州国际家居用品博览会 2026", text(index, R.id.nameTxt));

		MessageView news = (MessageView) choose(main, 1);
		ListView list = (ListView) news.findViewById(R.id.pullListView);
		// Header and footer views are subtracted, so only data rows count; 20 is one page.
		TestUi.await(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 20); // the first page

		ZxingReusltView scan = (ZxingReusltView) choose(main, 2);
		assertEquals(View.VISIBLE, scan.findViewById(R.id.TipTxt).getVisibility());
		assertEquals(View.GONE, scan.findViewById(R.id.result_view).getVisibility());
		// Selecting the scan tab starts the capture screen on its own.
		assertEquals(ZxingCaptureAct.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());

		ProfileAct mine = (ProfileAct) choose(main, 3);
		assertEquals("登 录", text(mine, R.id.rightBtn));
		// Not logged in: the button offers login and the event count is 0.
		assertEquals("报名的活动(0)", text(mine, R.id.bmEventTxt));

		MroeView more = (MroeView) choose(main, 4);
		assertEquals("更多", text(more, R.id.titleTxt));
	}

	@Test
	public void backOnTheTabsAsksBeforeLeaving() {
		MainView main = Robolectric.buildActivity(MainView.class).setup().get();
		back(main);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("退出应用程序!", text(d, R.id.message));
		d.findViewById(R.id.negativeBtn).performClick();
		// Cancelling closes the dialog and leaves MainView running.
		assertFalse(d.isShowing() || main.isFinishing());
	}

	/** Runs the launcher until it leaves, 2 s after its requests, and gives the screen it started. */
	private static Intent launch() {
		AppStartAct start = Robolectric.buildActivity(AppStartAct.class).setup().get();
		TestUi.settle();
		assertFalse(start.isFinishing()); // the splash waits without holding the main thread
		// The splash waits 2 s on the main looper before it leaves.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(start.isFinishing());
		return shadowOf(start).getNextStartedActivity();
	}

	/** Chooses tab i as the TabHost does on a device: starts its screen inside MainView, then selects it. */
	private static Activity choose(MainView main, int i) {
		Class<?>[] screens = { IndexView.class, MessageView.class, ZxingReusltView.class, ProfileAct.class, MroeView.class };
		// asSubclass checks that each listed screen is an Activity before TestUi.tab builds it.
		Activity act = TestUi.tab(main, "tab" + (i + 1), screens[i].asSubclass(Activity.class));
		main.getTabHost().setCurrentTab(i);
		return act;
	}

	private static void back(Activity a) {
		// Both down and up are sent, so the activity sees a complete back press.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static void await(CountDownLatch latch) {
		try {
			latch.await(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			// The interrupt flag is restored, since the catch would otherwise clear it.
			Thread.currentThread().interrupt();
		}
	}

	private static String text(Dialog d, int viewId) {
		return ((TextView) d.findViewById(viewId)).getText().toString();
	}

	private static String text(Activity a, int viewId) {
		return ((TextView) a.findViewById(viewId)).getText().toString();
	}
}
