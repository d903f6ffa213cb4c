/*
 * Drives the trade screens under Robolectric against the test server: TradeAct lists trade
 * categories with their sub trades, TradeConTabView lets a logged-in user pick the trades to
 * follow, ExhiSearchView pages and filters one trade's exhibitions, and TypeListView lists a
 * trade's cities and time slots. Most tests start from tradeAct(), open a category with expand(),
 * tap a sub trade, then build the next screen from the intent the activity's shadow recorded. The
 * private helpers turn adapter positions into laid-out child views and read their texts, so
 * assertions compare plain strings. The expected names, counts and ids are those of the server's
 * data. TestServer.unreachable() and TestServer.start() switch the network off and on partway
 * through a test.
 */
package com.dalroro.hzapp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalroro.hzapp.R;
import com.dalroro.hzapp.TestServer;
import com.dalroro.hzapp.TestUi;
import com.dalroro.hzapp.bean.ExhibitionBean;
import com.dalroro.hzapp.bean.TypesBean;
import com.dalroro.hzapp.dao.DBHelper;
import com.dalroro.hzapp.net.HttpClient;
import com.dalroro.hzapp.view.adapter.ExhibitionAdapter;
import com.dalroro.hzapp.view.adapter.ExpandableAdapter;
import com.dalroro.hzapp.view.adapter.ExpandableAdapter.TreeNode;
import com.dalroro.hzapp.view.adapter.GridViewAdapter;

import java.time.LocalDate;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TradeTest {

	@Before
	public void setUp() {
		// Every test begins with the server started; tests that go offline call unreachable() and,
		// where they need the network again, call start() again.
		TestServer.start();
		new DBHelper(RuntimeEnvironment.getApplication()).close();
	}

	@Test
	public void tradeActListsCategoriesAndASubTradeOpensItsExhibitions() {
		// tradeAct() returns only once both category rows are on screen.
		TradeAct act = tradeAct();
		ExpandableListView list = act.findViewById(R.id.expandableList);
		// With no group expanded, children 0 and 1 are the two category rows; the Java literal
		// "\\" is one backslash, which joins the sub trade names.
		assertEquals("消费品", text(list.getChildAt(0), R.id.tradName));
		assertEquals("机械设备\\电子元器件\\纺织机械", text(list.getChildAt(1), R.id.tradeChildName));
		GridView grid = expand(list, 1);
		// Each cell joins the texts of itemImage and itemText, so "纺织机械" and "21" give "纺织机械 21";
		// 21 is also the number of rows ExhiSearchView reaches for that trade (20 on the first
		// page plus 1).
		assertEquals(Arrays.asList("机械设备 1", "电子元器件 1", "纺织机械 21", "化工原料 0"), cells(grid, R.id.itemImage, R.id.itemText));
		// Opens category 0 while category 1 is still open, then taps its second cell.
		tap(expand(list, 0), 1);
		// Opening category 0 closes category 1 in this online flow, unlike the recreated screen in
		// twoOpenCategoriesEachShowTheirOwnSubTrades.
		assertTrue(list.isGroupExpanded(0) && !list.isGroupExpanded(1));
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(ExhiSearchView.class.getName(), next.getComponent().getClassName());
		// The started ExhiSearchView gets the tapped sub trade's name as "title" and its id as
		// "id".
		assertEquals("食品饮料", next.getStringExtra("title"));
		assertEquals("12", next.getStringExtra("id"));
	}

	@Test
	public void followedTradesAreSetSentAndListed() {
		// The follow settings need a logged-in user; setBtn only becomes visible after the screen
		// has loaded for that user.
		TestUi.login();
		// The controller is kept so that the TradeAct lifecycle can be driven around the settings
		// screen.
		ActivityController<TradeAct> trade = Robolectric.buildActivity(TradeAct.class).setup();
		TradeAct act = trade.get();
		TestUi.await(() -> act.findViewById(R.id.setBtn).getVisibility() == View.VISIBLE);
		act.findViewById(R.id.setBtn).performClick();
		// TradeAct is paused and stopped before the next screen is built, as Android does when one
		// activity covers another.
		trade.pause().stop();
		// The settings screen is built from the intent that the setBtn click started, so it gets
		// the same extras.
		ActivityController<TradeConTabView> set = Robolectric.buildActivity(TradeConTabView.class,
				shadowOf(act).getNextStartedActivity()).setup();
		GridView grid = set.get().findViewById(R.id.gridView);
		// The first tab holds the sub trades of the first category, 家居用品 and 食品饮料.
		TestUi.await(() -> grid.getChildCount() == 2);
		assertEquals(Arrays.asList("家居用品", "食品饮料"), cells(grid, R.id.itemText));
		tap(grid, 1);
		// A followed cell's itemText background switches to trade_set_gz_red_item_sel; the shadow
		// reports the resource id the drawable was created from.
		assertEquals(R.drawable.trade_set_gz_red_item_sel,
				shadowOf(grid.getChildAt(1).findViewById(R.id.itemText).getBackground()).getCreatedFromResId());
		((ViewGroup) set.get().findViewById(R.id.tabView)).getChildAt(1).performClick();
		// Switching to the second tab replaces the grid's cells in place with the second
		// category's four sub trades.
		TestUi.await(() -> cells(grid, R.id.itemText).equals(Arrays.asList("机械设备", "电子元器件", "纺织机械", "化工原料")));
		tap(grid, 0);
		tap(grid, 1);
		tap(grid, 1); // 电子元器件 followed, then dropped
		// This order matches going back: the settings screen pauses, TradeAct restarts and
		// resumes, and only then is the settings screen stopped and destroyed; TradeAct's followed
		// grid must update on that resume.
		set.pause();
		trade.restart().resume();
		set.stop().destroy();

		GridView followed = act.findViewById(R.id.attGridView);
		TestUi.await(() -> followed.getChildCount() == 2);
		assertEquals(View.GONE, act.findViewById(R.id.setBtn).getVisibility());
		// The cells appear in the order the trades were followed; 电子元器件 is missing because it was
		// dropped again.
		assertEquals(Arrays.asList("食品饮料", "机械设备"), cells(followed, R.id.itemText));
		List<String> sent = new ArrayList<String>();
		// The server is asked directly, with a new HttpClient on the same activity, so the check
		// proves the follows were sent and not only kept on the device.
		for (TypesBean t : new HttpClient(act).queryFavor(TypesBean.class, 5, 1, 100).getRecords()) {
			sent.add(t.getName());
		}
		assertEquals(Arrays.asList("食品饮料", "机械设备"), sent);
		tap(followed, 1);
		// Tapping the second followed cell, 机械设备, starts a screen with that trade's id, "21".
		assertEquals("21", shadowOf(act).getNextStartedActivity().getStringExtra("id"));
	}

	/** Each trade tab is sized for itself; the strip holding them keeps its own size. */
	@Test
	public void theTradeTabsLeaveTheStripsSizeAlone() {
		TradeConTabView set = Robolectric.buildActivity(TradeConTabView.class).setup().get();
		GridView grid = set.findViewById(R.id.gridView);
		TestUi.await(() -> grid.getChildCount() == 2);
		ViewGroup tabs = set.findViewById(R.id.tabView);
		// One tab for each of the two categories.
		assertEquals(2, tabs.getChildCount());
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, tabs.getLayoutParams().width);
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, tabs.getLayoutParams().height);
	}

	/** Reopened offline with a category open (a rotation), a second opened category shows its own sub trades. */
	@Test
	public void twoOpenCategoriesEachShowTheirOwnSubTrades() {
		ActivityController<TradeAct> trade = Robolectric.buildActivity(TradeAct.class).setup();
		ExpandableListView list = trade.get().findViewById(R.id.expandableList);
		// Waits for both category rows before expanding one.
		TestUi.await(() -> list.getChildCount() == 2);
		expand(list, 1);
		TestUi.settle(); // the trades are cached
		// The server goes offline before recreate(), so the recreated screen can only show what
		// the first load cached.
		TestServer.unreachable();
		trade.recreate();
		ExpandableListView again = trade.get().findViewById(R.id.expandableList);
		TestUi.settle();
		expand(again, 0);
		// Category 1 stays open across recreate(), and opening category 0 leaves it open.
		assertTrue(again.isGroupExpanded(0) && again.isGroupExpanded(1));
		// With both open, rows are category 0 (0), its grid (1), category 1 (2) and its grid (3);
		// cell 1 of row 1 is category 0's second sub trade.
		assertEquals("食品饮料", cells(row(again, 1).findViewById(R.id.gridViewItem), R.id.itemImage).get(1));
		assertEquals(Arrays.asList("机械设备", "电子元器件", "纺织机械", "化工原料"),
				cells(row(again, 3).findViewById(R.id.gridViewItem), R.id.itemImage));
	}

	/** A category row or an exhibition row reused before its logo arrives keeps the logo of its new item. */
	@Test
	public void aReusedRowKeepsItsNewItemsLogoWhenTheOldOneArrives() {
		Context ctx = RuntimeEnvironment.getApplication();
		ViewGroup parent = new ListView(ctx);
		ExpandableAdapter trades = new ExpandableAdapter(ctx, null);
		// Item 0 has a remote logo that arrives late; item 1 has an empty one.
		for (String logo : new String[] { "http://app.example/late/trade.png", "" }) {
			TreeNode node = new TreeNode();
			node.typeBean = new TypesBean();
			node.typeBean.setName("消费品");
			node.typeBean.Logo = logo;
			trades.addItem(node);
		}
		View group = trades.getGroupView(0, false, null, parent);
		// The view made for item 0 is reused for item 1 before item 0's logo has arrived.
		trades.getGroupView(1, false, group, parent);

		ExhibitionAdapter expos = new ExhibitionAdapter(null, ctx, 1);
		// The same case for exhibitions, where the second item has a null logo.
		for (String logo : new String[] { "http://app.example/late/expo.png", null }) {
			ExhibitionBean e = new ExhibitionBean();
			e.IsRecommend = 1;
			e.Logo = logo;
			expos.addItem(e);
		}
		View expo = expos.getView(0, null, parent);
		expos.getView(1, expo, parent);

		TestUi.awaitImage(ctx, "http://app.example/late/trade.png");
		TestUi.awaitImage(ctx, "http://app.example/late/expo.png");
		// After both late logos have loaded, the reused views must still show item 1's fallback:
		// trade_item_xf_unsel for the 消费品 category and fault_photo for the logoless exhibition,
		// not the image fetched for item 0.
		assertEquals(R.drawable.trade_item_xf_unsel,
				shadowOf(((ImageView) group.findViewById(R.id.tradImage)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.fault_photo, shadowOf(((ImageView) expo.findViewById(R.id.hImg)).getDrawable()).getCreatedFromResId());
	}

	/** A grid that loads its cells' logos from the app's drawables shows the one a cell names. */
	@Test
	public void aGridCellShowsTheDrawableItsLogoNames() {
		TypesBean t = new TypesBean();
		// Here the logo is the name of a drawable resource, not a URL.
		t.Logo = "icon_recom";
		GridViewAdapter<TypesBean> grid = new GridViewAdapter<TypesBean>(RuntimeEnvironment.getApplication(),
				new ArrayList<TypesBean>(Arrays.asList(t)), R.layout.trade_gridview_type_item);
		grid.setLoadSource(1);
		View cell = grid.getView(0, null, new GridView(RuntimeEnvironment.getApplication()));
		// The drawable is checked on the cell's itemImage background, not on an image source.
		assertEquals(R.drawable.icon_recom, shadowOf(cell.findViewById(R.id.itemImage).getBackground()).getCreatedFromResId());
	}

	@Test
	public void aTradesExhibitionsPageAndFilterByCityAndTime() {
		// Category 1, cell 2 is 纺织机械, whose 21 exhibitions fill one page of 20 and a second page
		// of 1.
		ExhiSearchView act = Robolectric.buildActivity(ExhiSearchView.class, tapSubTrade(tradeAct(), 1, 2)).setup().get();
		ListView expos = act.findViewById(R.id.exhiList);
		TestUi.await(() -> rows(expos) == 20);
		View more = act.findViewById(R.id.moreLoadLayout);
		more.performClick();
		TestUi.await(() -> rows(expos) == 21);
		// The "more" footer hides once the second page has come back shorter than a full page.
		assertEquals(View.GONE, more.getVisibility());

		ViewGroup tabs = act.findViewById(R.id.tabbarLayout);
		tabs.getChildAt(1).performClick();
		ListView cities = act.findViewById(R.id.cityList);
		// The city list has no adapter until its load ends, so that is checked before rows() reads
		// the count.
		TestUi.await(() -> cities.getAdapter() != null && rows(cities) == 2);
		// rows() counts 2 cities, yet getItem(2) is valid because the adapter also holds a header
		// at position 0; position 2 is the second city, 广州, with 2 of this trade's exhibitions.
		assertEquals("广州 (2)", cities.getAdapter().getItem(2).toString());
		tap(cities, 2);
		TestUi.await(() -> rows(expos) == 2);
		// After a city is picked, the tab shows the city's name instead of its label.
		assertEquals("广州", ((TextView) tabs.getChildAt(1)).getText().toString());

		tabs.getChildAt(2).performClick();
		ListView times = act.findViewById(R.id.timeList);
		TestUi.await(() -> times.getAdapter() != null && rows(times) == 2);
		// Position 2 is the second time slot after the header; it holds the one exhibition that
		// starts 200 days from today.
		tap(times, 2);
		TestUi.await(() -> rows(expos) == 1);
		assertEquals(month(200), ((TextView) tabs.getChildAt(2)).getText().toString());
		// The single remaining exhibition is at data row 1, just below the header row.
		assertEquals("纺织机械周 21", text(row(expos, 1), R.id.nameTxt));
		tap(expos, 1);
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(ExhibitionInforView.class.getName(), next.getComponent().getClassName());
		assertEquals("821", next.getStringExtra("id"));
	}

	/** "更多" tapped again while it loads asks once; after a failed one the next asks for the same page. */
	@Test
	public void aTradesExhibitionsLoadEachPageOnce() {
		ExhiSearchView act = Robolectric.buildActivity(ExhiSearchView.class, tapSubTrade(tradeAct(), 1, 2)).setup().get();
		ListView expos = act.findViewById(R.id.exhiList);
		TestUi.await(() -> rows(expos) == 20);
		View more = act.findViewById(R.id.moreLoadLayout);
		// Toasts shown earlier are counted first, so that only the toasts from these clicks are
		// compared.
		int toasts = ShadowToast.shownToastCount();
		TestServer.unreachable();
		more.performClick();
		// A second click while the first load is still pending must not start another request:
		// only one failure toast may follow.
		more.performClick();
		TestUi.settle();
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("加载更多数据失败! ", ShadowToast.getTextOfLatestToast());
		TestServer.start();
		// After the failure the next click asks for page 2 again; the 21st row arriving shows the
		// failed page was not counted as loaded.
		more.performClick();
		TestUi.await(() -> rows(expos) == 21);
	}

	/** Retry reloads the list whose load failed and shows it again; a pull on the cities ends. */
	@Test
	public void retryReloadsAndShowsTheListThatFailed() {
		// The intent is made while online; the server goes down before ExhiSearchView starts, so
		// its first load fails.
		Intent it = tapSubTrade(tradeAct(), 1, 2);
		TestServer.unreachable();
		ExhiSearchView act = Robolectric.buildActivity(ExhiSearchView.class, it).setup().get();
		View retry = act.findViewById(R.id.progressRetryBtn);
		TestUi.await(() -> retry.getVisibility() == View.VISIBLE);
		TestServer.start();
		retry.performClick();
		ListView expos = act.findViewById(R.id.exhiList);
		TestUi.await(() -> rows(expos) == 20);
		// After a successful retry, the list that was hidden by the error is shown again.
		assertEquals(View.VISIBLE, expos.getVisibility());

		TestServer.unreachable();
		((ViewGroup) act.findViewById(R.id.tabbarLayout)).getChildAt(1).performClick();
		// The city tab's failed load shows the same retry button as the exhibition list.
		TestUi.await(() -> retry.getVisibility() == View.VISIBLE);
		TestServer.start();
		retry.performClick();
		ListView cities = act.findViewById(R.id.cityList);
		TestUi.await(() -> rows(cities) == 2);
		assertEquals(View.VISIBLE, cities.getVisibility());
		TextView updated = cities.findViewById(R.id.head_lastUpdatedTextView);
		TestUi.pull(cities);
		// The pull is counted as ended once the header's last-updated text begins with the
		// pull_to_refresh_update string.
		TestUi.await(() -> updated.getText().toString().startsWith(act.getString(R.string.pull_to_refresh_update)));
	}

	@Test
	public void typeListViewListsCitiesByCountAndTimeSlotsOfATrade() {
		// Trade "2" includes the exhibitions of all its sub trades: 全部 23 = 上海 20 + 广州 3, and the
		// time slots add up the same way, 1 + 1 + 20 + 1 = 23.
		assertEquals(Arrays.asList("全部 (23)", "上海 (20)", "广州 (3)"), typeList(TypeListView.CITY_TYPE));
		assertEquals(Arrays.asList(month(9) + " (1)", month(62) + " (1)", month(150) + " (20)", month(200) + " (1)"),
				typeList(TypeListView.TIME_TYPE));
	}

	@Test
	public void aTradeWithNoExhibitionsShowsTheEmptyMessage() {
		// Cell 3 of category 1 is 化工原料, shown with 0 exhibitions in the first test.
		ExhiSearchView act = Robolectric.buildActivity(ExhiSearchView.class, tapSubTrade(tradeAct(), 1, 3)).setup().get();
		TextView tips = act.findViewById(R.id.progressTips);
		// The retry button appears for an empty result too; only the tips text tells it apart from
		// a failed load.
		TestUi.await(() -> act.findViewById(R.id.progressRetryBtn).getVisibility() == View.VISIBLE);
		assertEquals("暂时没有展会信息!", tips.getText().toString());
		assertEquals(View.GONE, act.findViewById(R.id.exhiList).getVisibility());
	}

	@Test
	public void theSetButtonAsksForLoginWhenLoggedOut() {
		// No TestUi.login() is called here, so the set button meets a logged-out user.
		TradeAct act = tradeAct();
		act.findViewById(R.id.setBtn).performClick();
		TestUi.await(() -> ShadowDialog.getLatestDialog() != null);
		// Id 0 makes text() read the message view itself.
		assertEquals(act.getString(R.string.noLoginTip), text(ShadowDialog.getLatestDialog().findViewById(R.id.message), 0));
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn).performClick();
		assertEquals(UserLoginAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	private static TradeAct tradeAct() {
		TradeAct act = Robolectric.buildActivity(TradeAct.class).setup().get();
		ExpandableListView list = act.findViewById(R.id.expandableList);
		// Two rows means both category rows are laid out.
		TestUi.await(() -> list.getChildCount() == 2);
		return act;
	}

	/** Taps a category of TradeAct and returns its grid of sub trades. */
	private static GridView expand(ExpandableListView list, int group) {
		// The same number is passed as position and id, so a listener reading either gets the
		// group index.
		list.performItemClick(row(list, group), group, group);
		// Row group + 1 is the group's child row only while every earlier group is collapsed,
		// since each collapsed group takes one row; with category 0 open, its grid would take row
		// 1 instead.
		GridView grid = row(list, group + 1).findViewById(R.id.gridViewItem);
		// The grid is returned only after its first cell is laid out.
		row(grid, 0);
		return grid;
	}

	/** Taps a sub trade in TradeAct and returns the screen it starts. */
	private static Intent tapSubTrade(TradeAct act, int group, int child) {
		tap(expand(act.findViewById(R.id.expandableList), group), child);
		// The intent is read from the TradeAct shadow before anything else is started.
		return shadowOf(act).getNextStartedActivity();
	}

	private static List<String> typeList(int type) {
		// Both list types are opened for trade "2"; the extras pick between the city list and the
		// time list.
		Intent in = new Intent().putExtra(TypeListView.DATA_TYPE_KEY, type).putExtra(TypeListView.DATA_ID_KEY, "2");
		ListView list = Robolectric.buildActivity(TypeListView.class, in).setup().get().findViewById(R.id.pullListView);
		TestUi.await(() -> rows(list) > 0);
		List<String> items = new ArrayList<String>();
		// Starts at 1 because position 0 is the list's header; rows() counts only data rows, so i
		// covers positions 1 to n.
		for (int i = 1; i <= rows(list); i++) {
			items.add(text(row(list, i), R.id.txtitem));
		}
		return items;
	}

	@Test
	public void followTradesAfterANetworkErrorRetryReloads() {
		TestServer.unreachable();
		// The settings screen opens offline, so its first load fails.
		TradeConTabView set = Robolectric.buildActivity(TradeConTabView.class).setup().get();
		TestUi.await(() -> set.findViewById(R.id.progressRetryBtn).getVisibility() == View.VISIBLE);
		TestServer.start();
		set.findViewById(R.id.progressRetryBtn).performClick();
		GridView grid = set.findViewById(R.id.gridView);
		TestUi.await(() -> grid.getChildCount() == 2);
		// A successful retry hides the tips layout that showed the error.
		assertEquals(View.GONE, set.findViewById(R.id.tipsLayout).getVisibility());
	}

	@Test
	public void anOfflineFirstOpenKeepsTheErrorUntilRetryListsTheTrades() {
		TestServer.unreachable();
		TradeAct act = Robolectric.buildActivity(TradeAct.class).setup().get();
		// TestUi.settle() is used because nothing is expected to appear: the screen must stay on
		// its error.
		TestUi.settle();
		assertEquals(View.VISIBLE, act.findViewById(R.id.tipsLayout).getVisibility());
		assertEquals(View.VISIBLE, act.findViewById(R.id.progressRetryBtn).getVisibility());
		// Id 0 reads progressTips itself, which shows BaseActivity.DATA_LOAD_ERROR.
		assertEquals(BaseActivity.DATA_LOAD_ERROR, text(act.findViewById(R.id.progressTips), 0));
		TestServer.start();
		act.findViewById(R.id.progressRetryBtn).performClick();
		ExpandableListView list = act.findViewById(R.id.expandableList);
		TestUi.await(() -> list.getChildCount() == 2);
		assertEquals(View.GONE, act.findViewById(R.id.tipsLayout).getVisibility());
	}

	@Test
	public void aFollowMadeOfflineIsSentWhenTheSettingsNextLoadOnline() {
		TestUi.login();
		// An online visit that fills the cache, so the offline visit that follows still has trades
		// to show.
		Robolectric.buildActivity(TradeConTabView.class).setup().pause().stop().destroy(); // caches the trades
		TestUi.settle();
		TestServer.unreachable();
		ActivityController<TradeConTabView> set = Robolectric.buildActivity(TradeConTabView.class).setup();
		GridView grid = set.get().findViewById(R.id.gridView);
		TestUi.await(() -> grid.getChildCount() == 2);
		// Follows 食品饮料 while the server is unreachable.
		tap(grid, 1);
		TestUi.settle();
		set.pause().stop().destroy();
		TestServer.start();
		// Logs in again after the server comes back, before the settings screen loads online.
		TestUi.login();
		Robolectric.buildActivity(TradeConTabView.class).setup();
		TestUi.settle();
		TestUi.settle(); // the load queues the upload of pending follows
		List<TypesBean> sent = new HttpClient(set.get()).queryFavor(TypesBean.class, 5, 1, 100).getRecords();
		// Exactly one follow reached the server, the one made offline.
		assertEquals(1, sent.size());
		assertEquals("食品饮料", sent.get(0).getName());
	}

	/** "yyyy年MM月" of the day that many days from today, as the server names time slots. */
	private static String month(int days) {
		LocalDate d = LocalDate.now().plusDays(days);
		// %02d keeps the leading zero, so month 3 gives "03", matching the "MM" the server takes
		// from a date's "yyyy-MM" prefix.
		return String.format("%d年%02d月", d.getYear(), d.getMonthValue());
	}

	private static void tap(AbsListView list, int position) {
		// The id passed to the click equals the position, as in expand().
		list.performItemClick(row(list, position), position, position);
		TestUi.await(() -> true);
	}

	/** The view of a list's row once the list is laid out. */
	private static View row(AbsListView list, int position) {
		// An adapter position is turned into a child index by subtracting the first visible
		// position: with row 2 first on screen, position 3 is child 1. The wait also lets any
		// pending layout finish so the child matches the current data.
		TestUi.await(() -> !list.isLayoutRequested() && list.getChildCount() > position - list.getFirstVisiblePosition());
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Data rows of a list, without its header and footer rows. */
	private static int rows(ListView list) {
		Adapter a = list.getAdapter();
		// A ListView with header or footer rows wraps its adapter in HeaderViewListAdapter; the
		// wrapped adapter's count leaves those rows out.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter().getCount() : a.getCount();
	}

	private static String text(View row, int id) {
		// An id of 0 means the given view is itself the TextView.
		return ((TextView) (id == 0 ? row : row.findViewById(id))).getText().toString();
	}

	/** The texts of each cell of a grid, joined by a space when there are two. */
	private static List<String> cells(GridView grid, int... ids) {
		// Waits for the first cell's layout before counting children.
		row(grid, 0);
		List<String> texts = new ArrayList<String>();
		// Only laid-out children are read, so cells outside the grid's visible area do not appear.
		for (int i = 0; i < grid.getChildCount(); i++) {
			String s = "";
			for (int id : ids) {
				// The space is added only between texts, so a single id gives the bare text.
				s += (s.isEmpty() ? "" : " ") + text(grid.getChildAt(i), id);
			}
			texts.add(s);
		}
		return texts;
	}
}
