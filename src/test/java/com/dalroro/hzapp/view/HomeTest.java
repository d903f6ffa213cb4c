/*
 * Drives the home tab IndexView, with its carousel and menu, and the exhibition lists shown by
 * ExhibitorListView, against TestServer under Robolectric. Gestures are played as MotionEvents and
 * time is advanced by idling the main looper, so swipes, drags and taps reach the views as a
 * finger's would. Followed trades are set on TradeConTabView and checked through TradeFavorDao.
 * Offline behaviour is checked by loading screens once online, then reopening them with the server
 * unreachable. names reads a list's data rows whatever their bean type, and next checks the class
 * of the intent a tap started and consumes it.
 */
package com.dalroro.hzapp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalroro.android.common.viewpager.ViewFlow;
import com.dalroro.hzapp.R;
import com.dalroro.hzapp.TestServer;
import com.dalroro.hzapp.TestUi;
import com.dalroro.hzapp.bean.ExhibitionBean;
import com.dalroro.hzapp.bean.TypesBean;
import com.dalroro.hzapp.dao.DBHelper;
import com.dalroro.hzapp.dao.impl.TradeFavorDao;
import com.dalroro.hzapp.net.HttpClient;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The home tab (carousel and menu) and the exhibition lists: hot exhibitions and past editions. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void setUp() {
		// The server is reachable at the start of each test, and a DBHelper is built and closed on
		// the application before any screen opens.
		TestServer.start();
		new DBHelper(RuntimeEnvironment.getApplication()).close();
	}

	@Test
	public void theCarouselShowsTheRecommendedExhibitionsAndASwipedPageOpensItsExhibition() {
		IndexView index = home();
		ViewFlow flow = index.findViewById(R.id.viewpager);
		// Three recommended exhibitions give three carousel pages, and the page indicator is
		// shown.
		assertEquals(3, flow.getAdapter().getCount());
		assertEquals(View.VISIBLE, index.findViewById(R.id.viewflowindic).getVisibility());
		assertEquals("杭州国际家居用品博览会 2026", text(flow.getSelectedView(), R.id.nameTxt));
		assertEquals("杭州国际博览中心", text(flow.getSelectedView(), R.id.addressTxt));
		for (int i = 0; i <= 5; i++) { // a swipe to the left
			// Six events 10 ms apart move x from 280 to 80 in 40 px steps at y 50: DOWN at 280,
			// MOVE at 240, 200, 160 and 120, then UP at 80, a 200 px left swipe.
			flow.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, i == 0 ? MotionEvent.ACTION_DOWN
					: i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 280 - i * 40, 50, 0));
		}
		// Idling the main looper for a second lets the page animation run; computeScroll then
		// applies the scroller's final position, one page width in.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		flow.computeScroll();
		assertEquals(flow.getWidth(), flow.getScrollX());
		assertEquals("广州电子元器件展", text(flow.getSelectedView(), R.id.nameTxt));
		// The page now shown opens its own exhibition, 106, when clicked.
		flow.getSelectedView().performClick();
		assertEquals("106", next(index, ExhibitionInforView.class).getStringExtra("id"));
	}

	@Test
	public void theMenuOpensHotExhibitionsAndTradesAndAsksForLoginToSetFollowedTrades() {
		IndexView index = home();
		ListView menu = index.findViewById(R.id.hyList);
		assertEquals(Arrays.asList("热门展会推荐", "按行业浏览展会", "设置我关注的行业"), names(menu));
		menu.performItemClick(null, 0, 0);
		assertEquals("热门展会", next(index, ExhibitorListView.class).getStringExtra("title"));
		menu.performItemClick(null, 1, 0);
		next(index, TradeAct.class);
		// When logged out, entry 2 raises the login prompt instead of opening the trade settings.
		menu.performItemClick(null, 2, 0);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(index.getString(R.string.noLoginTip), text(d.findViewById(R.id.message), 0));
		d.findViewById(R.id.positiveBtn).performClick();
		next(index, UserLoginAct.class);
	}

	/** Logged in, the menu offers to set followed trades; once set, it lists them, each opening its exhibitions. */
	@Test
	public void loggedInTheMenuListsTheFollowedTrades() {
		TestUi.login();
		// The controller is kept so the home screen can be paused while the trade screen is used
		// and resumed afterwards, which is when its menu is refreshed.
		ActivityController<IndexView> home = Robolectric.buildActivity(IndexView.class).setup();
		IndexView index = home.get();
		ListView menu = index.findViewById(R.id.hyList);
		// The menu stays hidden until the home data has loaded.
		TestUi.await(() -> menu.getVisibility() == View.VISIBLE);
		assertEquals("搜索", text(index.findViewById(R.id.rightBtn), 0));
		menu.performItemClick(null, 2, 0);
		home.pause();
		ActivityController<TradeConTabView> set = Robolectric.buildActivity(TradeConTabView.class,
				next(index, TradeConTabView.class)).setup();
		GridView grid = set.get().findViewById(R.id.gridView);
		TestUi.await(() -> grid.getChildCount() == 2);
		grid.performItemClick(grid.getChildAt(1), 1, 1); // 食品饮料
		TradeFavorDao favors = new TradeFavorDao(index);
		// The pick is both stored on the device and sent to the server; the wait ends only when
		// the trade is stored for 501 and nothing is left waiting to upload.
		TestUi.await(() -> favors.queryFavorTrades("501").size() == 1 && favors.queryNoAsyncTrades("501").isEmpty()); // sent
		set.pause();
		// Resuming the home screen reloads the menu, which now lists the followed trade after the
		// hot-exhibitions entry.
		home.resume();
		TestUi.await(() -> names(menu).equals(Arrays.asList("热门展会推荐", "食品饮料")));
		menu.performItemClick(null, 1, 0);
		// A followed trade's entry opens ExhiSearchView with the trade id, 12.
		assertEquals("12", next(index, ExhiSearchView.class).getStringExtra("id"));
	}

	/** Offline, the menu keeps listing the followed trades stored on the device. */
	@Test
	public void offlineTheMenuKeepsTheFollowedTrades() {
		TestUi.login();
		// The trade is marked as followed on the server directly through HttpClient, before any
		// home screen opens.
		new HttpClient(RuntimeEnvironment.getApplication()).uploadFavor("12", 5, 1); // 食品饮料
		ListView menu = Robolectric.buildActivity(IndexView.class).setup().get().findViewById(R.id.hyList);
		TestUi.await(() -> names(menu).equals(Arrays.asList("热门展会推荐", "食品饮料")));
		TestUi.settle(); // and stored on the device

		// With the server down, a new home screen still lists the trade from the copy the first
		// one stored.
		TestServer.unreachable();
		IndexView offline = Robolectric.buildActivity(IndexView.class).setup().get();
		TestUi.settle(); // reads the stored trades, then fails to fetch them
		assertEquals(Arrays.asList("热门展会推荐", "食品饮料"), names(offline.findViewById(R.id.hyList)));
	}

	@Test
	public void hotExhibitionsListPullToRefreshAndOpenAnExhibition() {
		IndexView index = home();
		((ListView) index.findViewById(R.id.hyList)).performItemClick(null, 0, 0);
		ExhibitorListView list = Robolectric.buildActivity(ExhibitorListView.class, next(index, ExhibitorListView.class)).setup().get();
		ListView rows = list.findViewById(R.id.pullListView);
		TestUi.await(() -> rows.getAdapter().getCount() == 5); // the pull header, three rows and the footer
		assertEquals("热门展会", text(list.findViewById(R.id.titleTxt), 0));
		assertEquals(View.GONE, list.findViewById(R.id.moreLoadLayout).getVisibility());
		TextView updated = list.findViewById(R.id.head_lastUpdatedTextView);
		// TestUi.pull drags the list down to refresh, and the wait is on the pull header's
		// last-updated text, which changes once the refresh is done.
		TestUi.pull(rows);
		TestUi.await(() -> updated.getText().toString().startsWith(list.getString(R.string.pull_to_refresh_update)));
		// The count stays at five, so a refresh replaces the rows rather than appending them.
		assertEquals(5, rows.getAdapter().getCount());
		// Position 3 is the third row behind the pull header.
		rows.performItemClick(null, 3, 0);
		assertEquals("104", next(list, ExhibitionInforView.class).getStringExtra("id"));
	}

	/** 20 past editions come unpaged: one page, no "more" that would fetch them again; the end says all are loaded. */
	@Test
	public void pastEditionsListAsOnePageAndOpenAnEdition() {
		// Exhibition 821 has twenty past editions; the past-editions tile is searched for, since
		// its grid index depends on which modules the exhibition has.
		ExhibitionInforView info = Robolectric.buildActivity(ExhibitionInforView.class, new Intent().putExtra("id", "821")).setup().get();
		GridView grid = info.findViewById(R.id.gridViewItem);
		TestUi.await(() -> grid.getAdapter() != null);
		int past = -1;
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (grid.getAdapter().getItem(i).equals(R.string.exexhibition_infor_PrevExhi)) past = i;
		}
		grid.performItemClick(null, past, 0);
		ExhibitorListView list = Robolectric.buildActivity(ExhibitorListView.class, next(info, ExhibitorListView.class)).setup().get();
		ListView rows = list.findViewById(R.id.pullListView);
		// The 22 positions are the pull header, twenty rows and the footer.
		TestUi.await(() -> rows.getAdapter().getCount() == 22);
		assertEquals("往届展会", text(list.findViewById(R.id.titleTxt), 0));
		View more = list.findViewById(R.id.moreLoadLayout);
		assertEquals(View.GONE, more.getVisibility());
		// Ten scrolls of 300 px, each followed by a wait for layout, bring the list to its end.
		for (int i = 0; i < 10; i++) {
			rows.scrollListBy(300);
			TestUi.await(() -> !rows.isLayoutRequested());
		}
		drag(rows, 200, 100); // at the end of the list
		// The upward drag at the end of the list reveals the footer with its all-loaded text.
		assertEquals(View.VISIBLE, more.getVisibility());
		assertEquals("已加载全部", text(list.findViewById(R.id.footerLoadTxt), 0));
		// A tap on that footer must start no activity.
		tap(rows, more);
		assertNull(shadowOf(list).getNextStartedActivity());
		// Position 20 is the twentieth row, edition 820.
		rows.performItemClick(null, 20, 0);
		assertEquals("820", next(list, ExhibitionInforView.class).getStringExtra("id"));
	}

	/** A trade's exhibitions come 20 at a time; after a failed "更多" the next one loads the same page. */
	@Test
	public void aTradesExhibitionsMoreAfterAFailedMoreLoadsTheSamePage() {
		// serial_data carries the trade id and dataType the resource id R.integer.type_industry,
		// not its value.
		Intent it = new Intent().putExtra("title", "纺织机械").putExtra("serial_data", "23").putExtra("dataType", R.integer.type_industry);
		ExhibitorListView list = Robolectric.buildActivity(ExhibitorListView.class, it).setup().get();
		ListView rows = list.findViewById(R.id.pullListView);
		TestUi.await(() -> names(rows).size() == 20);
		View more = list.findViewById(R.id.moreLoadLayout);
		TestServer.unreachable();
		more.performClick();
		// settle lets the failed request finish before the server returns; the next tap must fetch
		// the page that failed, which gives the 21st row.
		TestUi.settle();
		TestServer.start();
		more.performClick();
		TestUi.await(() -> names(rows).size() == 21);
	}

	/** With the server unreachable each screen shows the network error; retry reloads. */
	@Test
	public void anUnreachableServerShowsTheErrorAndRetryReloads() {
		TestServer.unreachable();
		IndexView index = Robolectric.buildActivity(IndexView.class).setup().get();
		TestUi.await(() -> index.findViewById(R.id.progressRetryBtn).getVisibility() == View.VISIBLE);
		// The home screen and the list show different error texts for the same failure.
		assertEquals(BaseActivity.NETWORK_CONNECTIONS_ERROR, text(index.findViewById(R.id.progressTips), 0));
		Intent it = new Intent().putExtra("title", "往届展会").putExtra("serial_data", "101").putExtra("dataType", R.integer.type_wangJieExh);
		ExhibitorListView list = Robolectric.buildActivity(ExhibitorListView.class, it).setup().get();
		TestUi.await(() -> list.findViewById(R.id.progressRetryBtn).getVisibility() == View.VISIBLE);
		assertEquals("数据加载有错误!请点击", text(list.findViewById(R.id.progressTips), 0));

		TestServer.start();
		index.findViewById(R.id.progressRetryBtn).performClick();
		TestUi.await(() -> index.findViewById(R.id.viewpager).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, index.findViewById(R.id.tipsLayout).getVisibility());
		list.findViewById(R.id.progressRetryBtn).performClick();
		ListView rows = list.findViewById(R.id.pullListView);
		// The 4 positions are the pull header, two editions and the footer.
		TestUi.await(() -> rows.getAdapter().getCount() == 4);
		assertEquals("杭州国际家居用品博览会 2025", names(rows).get(0));
	}

	/** Offline again, the home tab and a list show what they cached, and another exhibition's editions are not shown as its own. */
	@Test
	public void offlineTheCachedListsShow() {
		// Loading the home tab and the editions of 101 while online lets both screens cache their
		// data.
		home();
		Intent it = new Intent().putExtra("title", "往届展会").putExtra("serial_data", "101").putExtra("dataType", R.integer.type_wangJieExh);
		ListView rows = Robolectric.buildActivity(ExhibitorListView.class, it).setup().get().findViewById(R.id.pullListView);
		TestUi.await(() -> rows.getAdapter().getCount() == 4);

		TestServer.unreachable();
		IndexView index = Robolectric.buildActivity(IndexView.class).setup().get();
		// This is asserted without waiting: offline, the cached carousel is already there when
		// setup returns.
		assertEquals(View.VISIBLE, index.findViewById(R.id.viewpager).getVisibility());
		assertEquals(3, ((ViewFlow) index.findViewById(R.id.viewpager)).getAdapter().getCount());
		ListView again = Robolectric.buildActivity(ExhibitorListView.class, it).setup().get().findViewById(R.id.pullListView);
		assertEquals(Arrays.asList("杭州国际家居用品博览会 2025", "杭州国际家居用品博览会 2024"), names(again));
		// The editions of 102 were never cached, so that list ends on the retry state with no rows
		// rather than showing 101's.
		ExhibitorListView other = Robolectric.buildActivity(ExhibitorListView.class, new Intent(it).putExtra("serial_data", "102")).setup().get();
		TestUi.await(() -> other.findViewById(R.id.progressRetryBtn).getVisibility() == View.VISIBLE);
		assertEquals(2, ((ListView) other.findViewById(R.id.pullListView)).getAdapter().getCount()); // no rows, only the pull header and the footer
	}

	/** Opens the home tab as MainView does and waits for its carousel. */
	private static IndexView home() {
		MainView main = Robolectric.buildActivity(MainView.class).setup().get();
		// TestUi.tab returns the activity that MainView hosts for tab1.
		IndexView index = TestUi.tab(main, "tab1", IndexView.class);
		TestUi.await(() -> index.findViewById(R.id.viewpager).getVisibility() == View.VISIBLE);
		TestUi.settle(); // the list is fetched again on the first resume
		return index;
	}

	/** The screen the last tap started, checked to be of the class given. */
	private static Intent next(Activity from, Class<? extends Activity> cls) {
		// getNextStartedActivity consumes the intent, so each tap's result can be checked only
		// once.
		Intent it = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), it.getComponent().getClassName());
		return it;
	}

	private static void drag(ListView list, int fromY, int toY) {
		// DOWN, MOVE and UP at x 10, 50 ms apart, drag the finger from fromY to toY; 200 to 100
		// moves it up, pulling the end of the list into view.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 10, toY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, toY, 0));
	}

	/** Taps the list where the view is, as a finger would. */
	private static void tap(ListView list, View v) {
		// Waiting for layout keeps v.getTop() current, and the touches land 5 px inside the view's
		// top edge.
		TestUi.await(() -> !list.isLayoutRequested());
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, v.getTop() + 5, 0));
		// Idling 200 ms after each event lets the list's delayed press and click handling run, as
		// it would while a real finger's time passes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 5, v.getTop() + 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/** The names of a list's data rows. */
	private static List<String> names(ListView list) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Items are either TypesBean, for the menu's trade rows, or ExhibitionBean; null
			// items, as at header and footer positions, are skipped.
			Object o = list.getAdapter().getItem(i);
			if (o instanceof TypesBean) l.add(((TypesBean) o).getName());
			else if (o != null) l.add(((ExhibitionBean) o).getName());
		}
		return l;
	}

	private static String text(View v, int id) {
		// An id of 0 reads the view itself, so callers can pass a TextView they already hold.
		return ((TextView) (id == 0 ? v : v.findViewById(id))).getText().toString();
	}
}
