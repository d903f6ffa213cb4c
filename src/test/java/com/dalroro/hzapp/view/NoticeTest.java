/*
 * Tests how MainService's worker thread, named NotifyingThread, posts status-bar notices and which
 * screens those notices open. setUp starts the test server and stores an app id. Each test builds
 * the service, then pass30s moves the clock past the worker's first sleep, and notices() reads
 * back everything NotificationManager has posted. worker() finds the thread by name and state, so
 * a test can wait until it sleeps between checks (TIMED_WAITING) or blocks (WAITING) before it
 * sends the broadcast meant to wake it. tearDown needs the `service` field, so every test must
 * assign it.
 */
package com.dalroro.hzapp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.dalroro.hzapp.R;
import com.dalroro.hzapp.TestServer;
import com.dalroro.hzapp.TestUi;
import com.dalroro.hzapp.service.MainService;

/** MainService's notices in the status bar, the screens they open, and ScreenChangeReceiver waking it. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
	private Application app;
	/**
	 * Set by each test and destroyed in tearDown; a test that leaves it null makes tearDown fail.
	 */
	private ServiceController<MainService> service;

	@Before
	public void setUp() {
		TestServer.start();
		app = RuntimeEnvironment.getApplication();
		// AppStartAct has registered the app.
		app.getSharedPreferences("hyt", Context.MODE_PRIVATE).edit().putString("appid", "DAPP1").commit();
	}

	@After
	public void tearDown() throws InterruptedException {
		// The thread is fetched before destroy because worker() only returns a live thread;
		// looking for it after the service has ended it would wait in vain.
		Thread worker = worker(null);
		service.destroy();
		MainService.onNetChanged();
		// The join is capped at 10 s, so a worker that never ends cannot hang the test run.
		worker.join(10000);
	}

	@Test
	public void postsEachNewNoticeOnceAndOpensTheScreenItNames() {
		MainView main = Robolectric.buildActivity(MainView.class).setup().get();
		// Robolectric only records startService calls, so the service is built by hand from the
		// very intent MainView sent.
		Intent started = shadowOf(main).getNextStartedService();
		assertEquals(MainService.class.getName(), started.getComponent().getClassName());
		service = Robolectric.buildService(MainService.class, started).create();
		pass30s();
		// With the clock moved 30 s on, the first check should post exactly one notice, which
		// names exhibition 101.
		TestUi.await(() -> notices().size() == 1);
		Notification notice = notices().get(0);
		assertEquals("家居用品博览会正在进行", text(notice, R.id.notify_text));
		// The saved intent inside the PendingIntent shows where tapping the notice would go.
		Intent open = shadowOf(notice.contentIntent).getSavedIntent();
		assertEquals(ExhibitionInforView.class.getName(), open.getComponent().getClassName());
		assertEquals("101", open.getStringExtra("id"));
		Robolectric.buildActivity(ExhibitionInforView.class, open).setup();
		assertEquals("欢迎到杭州国际博览中心参观。", dialogText());

		// An unlock wakes the service, which asks for what came after the first notice.
		unlock();
		TestUi.await(() -> notices().size() == 2);
		notice = notices().get(1);
		assertEquals("系统通知", text(notice, R.id.notify_text));
		open = shadowOf(notice.contentIntent).getSavedIntent();
		assertEquals(MainView.class.getName(), open.getComponent().getClassName());
		main = Robolectric.buildActivity(MainView.class, open).setup().get();
		// The notice opens MainView, whose first tab holds IndexView; Robolectric's TabHost starts
		// no content, so the tab's intent is built by hand.
		Intent home = shadowOf(shadowOf(main.getTabHost()).getSpecByTag("tab1")).getContentAsIntent();
		Robolectric.buildActivity(IndexView.class, home).setup();
		assertEquals("展会指南已更新数据。", dialogText());

		// Nothing newer: the next check posts nothing.
		unlock();
		// Only this third check logs under queryNeedTips, so one log entry marks its end while the
		// notice count stays at 2.
		TestUi.await(() -> ShadowLog.getLogsForTag("queryNeedTips").size() == 1);
		assertEquals("没有需要提醒的信息！", ShadowLog.getLogsForTag("queryNeedTips").get(0).msg);
		assertEquals(2, notices().size());
	}

	@Test
	public void startedOfflineWaitsUntilTheNetworkComesBack() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The mobile network is marked disconnected before the service is created, so its first
		// check finds no network.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		service = Robolectric.buildService(MainService.class).create();
		pass30s();
		// WAITING (untimed) tells a worker blocked for the network apart from one sleeping between
		// checks (TIMED_WAITING).
		worker(Thread.State.WAITING);
		assertTrue(notices().isEmpty());

		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The broadcast is sent only after wifi is marked connected, so the woken worker finds a
		// network and posts the first notice.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestUi.await(() -> notices().size() == 1);
		assertEquals("家居用品博览会正在进行", text(notices().get(0), R.id.notify_text));
	}

	private List<Notification> notices() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private String text(Notification notice, int id) {
		// A notice's contentView is a RemoteViews; apply inflates it into real views, so the
		// TextView's text can be read.
		return ((TextView) notice.contentView.apply(app, null).findViewById(id)).getText().toString();
	}

	private static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
	}

	/** Sends the unlock broadcast once the service sleeps between checks. */
	private void unlock() {
		// Waiting for the sleep first means the broadcast reaches the worker between checks and
		// not in the middle of one.
		worker(Thread.State.TIMED_WAITING);
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
	}

	/** The worker first sleeps 30 s by SystemClock: move that clock on and let the worker see it. */
	private static void pass30s() {
		Thread worker = worker(Thread.State.TIMED_WAITING);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		// The interrupt cuts the timed wait short, because moving the main looper's clock alone
		// does not wake another thread.
		worker.interrupt();
	}

	/** The service's worker thread, once it is in that state (any state if null). */
	private static Thread worker(Thread.State state) {
		// A one-element array, because the lambda cannot assign a local variable.
		Thread[] found = new Thread[1];
		TestUi.await(() -> {
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				// Every live thread is scanned; if several match, the last one found is kept.
				if (t.getName().equals("NotifyingThread") && t.isAlive() && (state == null || t.getState() == state)) {
					found[0] = t;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}
}
