/*
 * Drives the exhibitor screens of an exhibition against TestServer under Robolectric. exhibitors
 * opens an exhibition's detail screen and taps its exhibitors tile to reach EnterpriseAct. tab
 * reads a tab's content intent, which list opens as an EPExhibitorView and waits on until it holds
 * the expected number of rows. detail goes one step further and opens EPExhibitorsInforView for a
 * row, and tapTile turns that screen's tiles into the intents the tests check. Row data is read
 * through the adapter wrapped inside the list's HeaderViewListAdapter, so header positions must be
 * counted when clicking.
 */
package com.dalroro.hzapp.view;

import static com.dalroro.hzapp.TestUi.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalroro.hzapp.R;
import com.dalroro.hzapp.TestServer;
import com.dalroro.hzapp.TestUi;
import com.dalroro.hzapp.bean.ExhibitorRecordsBean;
import com.dalroro.hzapp.bean.ExhibitorsInforBean;
import com.dalroro.hzapp.utils.IntentHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExhibitorTest {

	@Before
	public void setUp() {
		// Each test starts with the server up, because some tests switch it off partway through.
		TestServer.start();
	}

	private static <T extends Activity> T open(Class<T> cls, Intent it) {
		// setup takes the activity through to resumed, so its loads have started when open
		// returns; nothing here waits for them.
		return Robolectric.buildActivity(cls, it).setup().get();
	}

	/** Taps the tile named by the string id on a detail screen and returns what it started. */
	private static Intent tapTile(Activity a, int tile) {
		GridView grid = (GridView) a.findViewById(R.id.gridViewItem);
		// The grid fills only once the screen's data arrives, and exhibitors opens
		// ExhibitionInforView without waiting, so this wait must come before the search.
		await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Items are string resource ids, so equals with the int tile compares boxed values;
			// the intent is null if no item matched.
			if (grid.getAdapter().getItem(i).equals(tile)) {
				grid.performItemClick(null, i, i);
			}
		}
		return shadowOf(a).getNextStartedActivity();
	}

	/** The exhibitors screen of an exhibition, reached from its detail screen. */
	private static EnterpriseAct exhibitors(String exhId) {
		ExhibitionInforView ex = open(ExhibitionInforView.class, new Intent().putExtra("id", exhId));
		return open(EnterpriseAct.class, tapTile(ex, R.string.exexhibition_infor_Exhibitors));
	}

	private static Intent tab(EnterpriseAct tabs, String tag) {
		// The tab's content intent is read from its TabSpec instead of switching tabs, and each
		// test then opens it as its own activity.
		return shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
	}

	private static Adapter rows(EPExhibitorView list) {
		// The ListView wraps the data adapter in a HeaderViewListAdapter, and getWrappedAdapter
		// gives the data adapter without the header positions.
		return ((HeaderViewListAdapter) ((ListView) list.findViewById(R.id.pullListView)).getAdapter()).getWrappedAdapter();
	}

	/** The count line above the rows. */
	private static String header(EPExhibitorView list) {
		// The count line is part of the view the data adapter builds for position 0, so it is read
		// from that row, built without a parent.
		return ((TextView) rows(list).getView(0, null, null).findViewById(R.id.exhibitorHeader)).getText().toString();
	}

	private static List<String> names(EPExhibitorView list) {
		Adapter a = rows(list);
		List<String> names = new ArrayList<String>();
		// The data adapter holds one item more than there are exhibitors, so the loop stops at
		// getCount() - 1; with three exhibitors it reads items 0 to 2.
		for (int i = 0; i < a.getCount() - 1; i++) {
			names.add(((ExhibitorsInforBean) a.getItem(i)).getName());
		}
		return names;
	}

	private static EPExhibitorView list(Intent it, int rows) {
		EPExhibitorView list = open(EPExhibitorView.class, it);
		// The wait passes once the list holds exactly rows names, which also covers pages that
		// load late.
		await(() -> names(list).size() == rows);
		return list;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the grid cell showing name on a category or hall tab and returns the list it opens. */
	private static EPExhibitorView pick(EPExhibitsTypeAct types, String name, int rows) {
		GridView grid = (GridView) types.findViewById(R.id.gridView);
		await(() -> grid.getChildCount() > 0);
		for (int i = 0; i < grid.getChildCount(); i++) {
			View cell = grid.getChildAt(i);
			// In these cells itemImage is a TextView holding the name and itemText holds the
			// count, as cells reads them.
			if (((TextView) cell.findViewById(R.id.itemImage)).getText().equals(name)) {
				grid.performItemClick(cell, i, i);
			}
		}
		return list(shadowOf(types).getNextStartedActivity(), rows);
	}

	private static String cells(EPExhibitsTypeAct types) {
		GridView grid = (GridView) types.findViewById(R.id.gridView);
		await(() -> grid.getChildCount() > 0);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < grid.getChildCount(); i++) {
			View cell = grid.getChildAt(i);
			// Each cell adds its name, a space, its count and a semicolon, so the result lists the
			// cells in grid order, for example name 2; for a two-exhibitor cell.
			s.append(((TextView) cell.findViewById(R.id.itemImage)).getText()).append(' ')
					.append(((TextView) cell.findViewById(R.id.itemText)).getText()).append(';');
		}
		return s.toString();
	}

	/** Opens an exhibitor of exhibition 101 from the list of all its exhibitors; row 0 is the first. */
	private static EPExhibitorsInforView detail(int row) {
		// Exhibition 101's full list has three rows, and two header positions, the pull header and
		// the list header, come before them, so row 0 is clicked at position 2.
		EPExhibitorView all = list(tab(exhibitors("101"), "tab1"), 3);
		((ListView) all.findViewById(R.id.pullListView)).performItemClick(null, row + 2, row + 2);
		EPExhibitorsInforView d = open(EPExhibitorsInforView.class, shadowOf(all).getNextStartedActivity());
		// The wait for the loading panel to go makes sure the detail fields and tiles are filled
		// before the caller reads them.
		await(() -> d.findViewById(R.id.tipsLayout).getVisibility() == View.GONE);
		return d;
	}

	@Test
	public void theFirstTabListsAllExhibitorsAndOpensOne() {
		EnterpriseAct tabs = exhibitors("101");
		// The first tab's indicator is a TextView whose text is the tab label.
		assertEquals("全部展商", ((TextView) shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag("tab1")).getIndicatorAsView()).getText());
		EPExhibitorView all = list(tab(tabs, "tab1"), 3);
		assertEquals(Arrays.asList("杭州木艺家具有限公司", "明光灯饰有限公司", "巧厨厨具有限公司"), names(all));
		assertEquals("参展企业(3)", header(all));
		ListView lv = (ListView) all.findViewById(R.id.pullListView);
		lv.performItemClick(null, 3, 3); // pull header, list header, then the rows
		Intent detail = shadowOf(all).getNextStartedActivity();
		// Position 3 is the second exhibitor; its intent carries the exhibition in id and the
		// exhibitor, 302, in id2.
		assertEquals(EPExhibitorsInforView.class.getName(), detail.getComponent().getClassName());
		assertEquals("101", detail.getStringExtra("id"));
		assertEquals("302", detail.getStringExtra("id2"));
	}

	@Test
	public void theOtherTabsCountExhibitorsByCategoryAndByHallAndListThem() {
		EnterpriseAct tabs = exhibitors("101");
		EPExhibitsTypeAct byCategory = open(EPExhibitsTypeAct.class, tab(tabs, "tab2"));
		// The category counts add up to 4 across 3 exhibitors, and the lamp list also holds the
		// first exhibitor, so one exhibitor can count under several categories.
		assertEquals("家具 1;灯具 2;厨具 1;", cells(byCategory));
		EPExhibitorView lamps = pick(byCategory, "灯具", 2);
		assertEquals(Arrays.asList("杭州木艺家具有限公司", "明光灯饰有限公司"), names(lamps));
		assertEquals("按展品查找-灯具(2)", header(lamps));

		EPExhibitsTypeAct byHall = open(EPExhibitsTypeAct.class, tab(tabs, "tab3"));
		// The hall counts add up to 3, one hall for each exhibitor.
		assertEquals("1号馆 2;2号馆 1;", cells(byHall));
		assertEquals(Arrays.asList("巧厨厨具有限公司"), names(pick(byHall, "2号馆", 1)));
	}

	@Test
	public void moreLoadsTheNextPageOfExhibitors() {
		// Exhibition 107 has 21 exhibitors and the first page holds 20, so the more footer is
		// shown.
		EPExhibitorView all = list(tab(exhibitors("107"), "tab1"), 20);
		assertEquals("参展企业(21)", header(all));
		View more = all.findViewById(R.id.moreLoadLayout);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		// The second page appends the 21st exhibitor and hides the footer, and the header still
		// shows the total rather than the number of rows loaded.
		await(() -> names(all).size() == 21);
		assertEquals("智家科技21号", names(all).get(20));
		assertEquals(View.GONE, more.getVisibility());
		assertEquals("参展企业(21)", header(all));
	}

	@Test
	public void moreAfterAFailedMoreLoadsTheSamePage() {
		EPExhibitorView all = list(tab(exhibitors("107"), "tab1"), 20);
		View more = all.findViewById(R.id.moreLoadLayout);
		TestServer.unreachable();
		more.performClick();
		// settle lets the failed request finish and the footer stays visible; the next tap must
		// ask for the same page, so the 21st row arrives rather than a later page.
		TestUi.settle();
		assertEquals(View.VISIBLE, more.getVisibility());
		TestServer.start();
		more.performClick();
		await(() -> names(all).size() == 21);
		assertEquals("智家科技21号", names(all).get(20));
	}

	@Test
	public void aKeywordListsTheExhibitorsWhoseNameHasItOrSaysThereAreNone() {
		EnterpriseAct tabs = exhibitors("101");
		// showEPExhibitor starts the keyword search from the tabs screen, and the resulting list
		// holds only the exhibitor whose name contains the keyword.
		IntentHelper.showEPExhibitor(tabs, "101", "灯饰", "搜索结果", 4, true);
		assertEquals(Arrays.asList("明光灯饰有限公司"), names(list(shadowOf(tabs).getNextStartedActivity(), 1)));

		IntentHelper.showEPExhibitor(tabs, "101", "没有这家", "搜索结果", 4, true);
		// list is not used here, because a wait for zero rows would pass before the load; the wait
		// is on the no-data tip instead.
		EPExhibitorView none = open(EPExhibitorView.class, shadowOf(tabs).getNextStartedActivity());
		await(() -> text(none, R.id.progressTips).equals("抱歉!暂时还没有参展企业信息!"));
		assertEquals(View.VISIBLE, none.findViewById(R.id.tipsLayout).getVisibility());
		assertTrue(names(none).isEmpty());
	}

	@Test
	public void anExhibitorShowsItsBoothAndOpensItsContactProductsPicturesRecordsNoteAndNews() {
		EPExhibitorsInforView d = detail(0);
		assertEquals("杭州木艺家具有限公司", text(d, R.id.hNameTxt));
		assertEquals("展位号:A101", text(d, R.id.hTimeTxt));
		assertEquals("展位面积:36平方米", text(d, R.id.hpavilionTxt));

		ContactView contact = open(ContactView.class, tapTile(d, R.string.firm_Contact));
		assertEquals("联系电话:0571-80000001", text(contact, R.id.tellTxt));
		assertEquals("联 系 人: 王芳", text(contact, R.id.contactTxt));
		// The call button starts ACTION_DIAL with a tel URI, which puts the number in the dialer
		// without placing the call.
		contact.findViewById(R.id.callBtn).performClick();
		Intent call = shadowOf(contact).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:0571-80000001", call.getDataString());

		GalleryPhoto products = open(GalleryPhoto.class, tapTile(d, R.string.firm_Exhibits));
		assertEquals(1, ((GridView) products.findViewById(R.id.grid)).getAdapter().getCount());
		// The hot-products and site tiles open the same gallery with type 2 and type 1.
		assertEquals(2, tapTile(d, R.string.firm_HotProducts).getIntExtra("type", 0));
		assertEquals(1, tapTile(d, R.string.firm_Site).getIntExtra("type", 0));

		ExhiRecordListView records = open(ExhiRecordListView.class, tapTile(d, R.string.firm_Rrecords));
		ListView rl = (ListView) records.findViewById(R.id.pullListView);
		await(() -> rl.getAdapter().getCount() == 5); // pull header, the exhibitor, three exhibitions
		assertEquals("共参加了3场展会", text(records, R.id.enHRNum));
		Adapter r = ((HeaderViewListAdapter) rl.getAdapter()).getWrappedAdapter();
		// In the data adapter index 0 is the exhibitor and indexes 1 to 3 its exhibitions, so
		// index 2 is the second exhibition.
		assertEquals("杭州国际家居用品博览会 2024", ((ExhibitorRecordsBean) r.getItem(2)).Name);

		Intent note = tapTile(d, R.string.firm_Notes);
		assertEquals(NoteView.class.getName(), note.getComponent().getClassName());
		// The note intent carries the exhibitor id 301, dataType 3, the booth as position and the
		// name as title; joining them checks all four in one assert.
		assertEquals("301 3 A101 杭州木艺家具有限公司", note.getStringExtra("id") + " " + note.getIntExtra("dataType", 0) + " "
				+ note.getStringExtra("position") + " " + note.getStringExtra("title"));

		Intent news = tapTile(d, R.string.firm_Message);
		assertEquals(MessageView.class.getName(), news.getComponent().getClassName());
		// The news intent hides the news screen's own title and carries both the exhibition, 101,
		// and the exhibitor, 301.
		assertEquals("true 企业资讯 101 301", news.getBooleanExtra("isHideTitle", false) + " " + news.getStringExtra("title") + " "
				+ news.getStringExtra("id") + " " + news.getStringExtra("id2"));
	}

	@Test
	public void followAndUnfollowAnExhibitor() {
		TestUi.login();
		EPExhibitorsInforView d = detail(1);
		TextView follow = (TextView) d.findViewById(R.id.rightBtn);
		assertEquals("关注", follow.getText().toString());
		follow.performClick();
		await(() -> follow.getText().toString().equals("已关注"));
		// The flag is kept in the hyt preferences file, mode 0 being MODE_PRIVATE, and is 1 after
		// following.
		assertEquals(1, d.getSharedPreferences("hyt", 0).getInt("favor_zhanshang_501", 0));

		// A new detail screen for the same row reads the stored state and shows the followed
		// label.
		EPExhibitorsInforView again = detail(1);
		TextView unfollow = (TextView) again.findViewById(R.id.rightBtn);
		assertEquals("已关注", unfollow.getText().toString());
		unfollow.performClick();
		await(() -> unfollow.getText().toString().equals("关注"));
		// The flag is read through the first screen and defaults to -1, so only a stored 0 passes.
		assertEquals(0, d.getSharedPreferences("hyt", 0).getInt("favor_zhanshang_501", -1));
	}

	@Test
	public void followBeforeTheDetailsAreThereDoesNothing() {
		TestUi.login();
		// Exhibitor 399 is unknown, so the screen ends on the no-data tip, and a touch on follow
		// there must do nothing.
		EPExhibitorsInforView none = open(EPExhibitorsInforView.class, new Intent().putExtra("id", "101").putExtra("id2", "399"));
		await(() -> text(none, R.id.progressTips).equals("抱歉!暂时还没有企业信息!"));
		TestUi.touch(none.findViewById(R.id.rightBtn));
		TestServer.unreachable();
		// With the server down, an exhibitor that exists fails to load, and the follow touch
		// leaves the label unchanged.
		EPExhibitorsInforView failed = open(EPExhibitorsInforView.class, new Intent().putExtra("id", "101").putExtra("id2", "302"));
		await(() -> text(failed, R.id.progressTips).equals(BaseActivity.DATA_LOAD_ERROR));
		TestUi.touch(failed.findViewById(R.id.rightBtn));
		assertEquals("关注", text(failed, R.id.rightBtn));
	}

	@Test
	public void followWhileLoggedOutOffersTheLoginInstead() {
		EPExhibitorsInforView d = detail(1);
		// When logged out, the follow tap shows the login prompt; accepting it starts UserLoginAct
		// and the label stays unfollowed.
		d.findViewById(R.id.rightBtn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(d.getString(R.string.noLoginTip), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		dialog.findViewById(R.id.positiveBtn).performClick();
		assertEquals(UserLoginAct.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		assertEquals("关注", ((TextView) d.findViewById(R.id.rightBtn)).getText().toString());
	}
}
