/*
 * Screen helpers under Robolectric's paused main looper: waits poll by idling the looper between
 * short sleeps, and input helpers send raw touch events so views react as on a device. settle,
 * awaitImage and login all rest on await and its time limit.
 */
package com.dalroro.hzapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.dalroro.android.common.dao.ImagesDao;
import com.dalroro.hzapp.view.UserLoginAct;

/**
 * For screen tests: the app's AsyncTasks run on real background threads, so a test idles the
 * main looper until the view state it expects appears.
 */
public final class TestUi {

	private TestUi() {
	}

	/** The list's item rows, without its header and footer views. */
	public static int rows(ListView list) {
		// A list with 2 headers, 1 footer and a count of 13 gives 10.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Idles the main looper until done is true, failing after ten seconds. */
	public static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling first delivers what background threads have posted, so a state set in
			// onPostExecute is visible to the check.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for the screen");
			}
			try {
				// The short sleep lets background threads progress between rounds.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits until the AsyncTasks started so far have run, and delivers what they posted. */
	public static void settle() {
		AtomicBoolean ran = new AtomicBoolean();
		// SERIAL_EXECUTOR, which AsyncTask.execute uses, runs one task at a time in order, so this
		// marker runs only after every task queued before it; tasks sent to other executors are
		// not waited for.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> ran.set(true));
		await(ran::get);
		// A final idle delivers what the last task posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Waits until the image at url has been downloaded and recorded, and delivers the callbacks its
	 * download posted.
	 */
	public static void awaitImage(Context context, String url) {
		ImagesDao images = new ImagesDao(context);
		await(() -> images.getImage(url).isSuccess());
		long end = System.currentTimeMillis() + 200; // the download posts its callbacks right after
		// await idles the looper on every round, so these 200 ms both wait and deliver.
		await(() -> System.currentTimeMillis() > end);
	}

	/**
	 * Starts the screen of the host's tab (tag "tab1"...) inside the host, as a device's TabHost
	 * does: Robolectric's starts none.
	 */
	public static <T extends Activity> T tab(TabActivity host, String tag, Class<T> cls) {
		Intent it = shadowOf(shadowOf(host.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		ActivityController<T> c = Robolectric.buildActivity(cls, it);
		// The parent is set before setup so getParent() returns the host from onCreate on, as in a
		// real tab.
		shadowOf(c.get()).setParent(host);
		T act = c.setup().get();
		shadowOf(host).setCurrentActivity(act);
		return act;
	}

	/** Drags a pull-to-refresh list or grid down by the screen's height, in steps, and lets go. */
	public static void pull(View list) {
		// Down at y 10, moves to 500, 1000 and 1500 at 50 ms steps, up at 1500 after 200 ms: a
		// drag of 1490 pixels, all with down time 0.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int i = 1; i <= 3; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, MotionEvent.ACTION_MOVE, 10, i * 500, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_UP, 10, 1500, 0));
	}

	/** A finger tap on the view, which unlike performClick() respects setClickable. */
	public static void touch(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Up comes 50 ms after down, well under the long-press timeout, so the view takes it as a
		// click.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		// View posts its click on the up event, so the looper must be idled for the listener to
		// run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs the seed user in through the login screen, as the app does. */
	public static void login() {
		// setup runs create, start and resume; the login request goes out through the JVM proxy,
		// so TestServer.start() must have run first.
		UserLoginAct act = Robolectric.buildActivity(UserLoginAct.class).setup().get();
		((EditText) act.findViewById(R.id.userNameEdit)).setText("demo@example.com");
		((EditText) act.findViewById(R.id.password)).setText("demo123");
		act.findViewById(R.id.loginBtn).performClick();
		// Returns once the screen finishes itself; if it never does, await fails the test.
		await(act::isFinishing);
	}
}
