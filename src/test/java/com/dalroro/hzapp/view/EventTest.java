/*
 * Runs the event screens under Robolectric against TestServer: an exhibition's tile opens
 * EventMainTab, whose tabs each host an EventListView, and a list row opens EventInforAct.
 * Activities are chained by building each one from the intent its predecessor queued, and every
 * server load is awaited through TestUi. The helpers list, tap and openEvent201 encode the
 * navigation: list rows sit one position below their adapter index, so the first event is at
 * position 1.
 */
package com.dalroro.hzapp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.dalroro.hzapp.R;
import com.dalroro.hzapp.TestServer;
import com.dalroro.hzapp.TestUi;
import com.dalroro.hzapp.bean.EventBean;
import com.dalroro.hzapp.dao.impl.HistoryDao;

/** Events of an exhibition (EventMainTab, EventListView) and event detail (EventInforAct). */
@RunWith(RobolectricTestRunner.class)
public class EventTest {

	@Before
	public void setUp() {
		TestServer.start();
	}

	@Test
	public void exhibitionOpensEventTabsWithTheirCounts() {
		ExhibitionInforView exh = Robolectric.buildActivity(ExhibitionInforView.class, new Intent().putExtra("id", "101"))
				.setup().get();
		AdapterView<?> tiles = exh.findViewById(R.id.gridViewItem);
		// The tiles arrive with the exhibition's details, so clicking before the adapter is set
		// would find nothing.
		TestUi.await(() -> tiles.getAdapter() != null);
		EventMainTab tab = Robolectric.buildActivity(EventMainTab.class, tap(exh, tiles, R.string.exexhibition_infor_ConcEvent))
				.setup().get();

		// Tab 0 lists all events of exhibition 101 and tab 1 the sponsored one. The corporate tab
		// follows.
		assertEquals("[201, 202]", ids(list(tab, 0)));
		assertEquals("[201]", ids(list(tab, 1)));
		assertEquals("主办活动", text(tab, R.id.htitleTxt));
		ListView corporate = list(tab, 2);
		assertEquals("[202]", ids(corporate));
		// Each tab label carries the total from its list, for example 2 concurrent and 1
		// sponsored.
		assertEquals("同期活动(2)", label(tab, R.string.event_tab_Concurrent));
		assertEquals("主办活动(1)", label(tab, R.string.event_tab_Sponsored));
		assertEquals("企业活动(1)", label(tab, R.string.event_tab_Corporate));

		// Position 1 is the first event row, 202.
		corporate.performItemClick(null, 1, 1);
		// The row sits in the tab's own EventListView, so the intent is queued on that activity
		// and not on the tab.
		Intent detail = shadowOf((Activity) corporate.getContext()).getNextStartedActivity();
		assertEquals(EventInforAct.class.getName(), detail.getComponent().getClassName());
		// The detail receives the exhibition id and the event id as id and id2.
		assertEquals("101/202", detail.getStringExtra("id") + "/" + detail.getStringExtra("id2"));
	}

	@Test
	public void moreLoadsTheNextPageAndPullRefreshesTheFirst() {
		EventMainTab tab = Robolectric.buildActivity(EventMainTab.class,
				new Intent().putExtra("id", "107").putExtra("position", 2)).setup().get();
		ListView lv = list(tab, 2);
		View more = lv.findViewById(R.id.moreLoadLayout);
		// The first page holds 20 rows, so "more" stays visible and the label shows the full total
		// of 21.
		assertEquals(20, TestUi.rows(lv));
		assertEquals(View.VISIBLE, more.getVisibility());
		assertEquals("企业活动(21)", label(tab, R.string.event_tab_Corporate));

		more.performClick();
		TestUi.await(() -> TestUi.rows(lv) == 21);
		// Page 2 adds the 21st row, and with nothing left "more" hides.
		assertEquals(View.GONE, more.getVisibility());

		TestUi.pull(lv);
		// A pull reloads only page 1, going back to 20 rows and showing "more" again.
		TestUi.await(() -> TestUi.rows(lv) == 20);
		assertEquals(View.VISIBLE, more.getVisibility());
	}

	@Test
	public void moreAfterAFailedMoreLoadsTheSamePage() {
		EventMainTab tab = Robolectric.buildActivity(EventMainTab.class,
				new Intent().putExtra("id", "107").putExtra("position", 2)).setup().get();
		ListView lv = list(tab, 2);
		View more = lv.findViewById(R.id.moreLoadLayout);
		TestServer.unreachable();
		more.performClick();
		TestUi.settle();
		// The failed load adds no rows, so the count stays at 20.
		assertEquals(20, TestUi.rows(lv));
		TestServer.start();
		more.performClick();
		// The retry asks for the same page 2 instead of skipping to page 3, giving 21 rows.
		TestUi.await(() -> TestUi.rows(lv) == 21);
	}

	@Test
	public void exhibitionWithoutCorporateEventsShowsTheEmptyMessage() {
		EventMainTab tab = Robolectric.buildActivity(EventMainTab.class, new Intent().putExtra("id", "104")).setup().get();
		Activity corporate = (Activity) list(tab, 2).getContext();
		assertEquals(View.VISIBLE, corporate.findViewById(R.id.tipsLayout).getVisibility());
		assertEquals("暂时没有活动信息!", text(corporate, R.id.progressTips));
		// With no events the label drops the count instead of showing "(0)".
		assertEquals("企业活动", label(tab, R.string.event_tab_Corporate));
	}

	@Test
	public void eventShowsItsGuestsFilesPicturesAndNews() {
		EventInforAct act = openEvent201();
		assertEquals("家居设计高峰论坛 2026", text(act, R.id.hNameTxt));
		assertEquals("杭州国际博览中心A厅", text(act, R.id.hAddressTxt));
		AdapterView<?> tiles = act.findViewById(R.id.gridViewItem);

		GuestListView guests = Robolectric.buildActivity(GuestListView.class,
				tap(act, tiles, R.string.event_Guest_Introduction)).setup().get();
		ListView lv = guests.findViewById(R.id.pullListView);
		TestUi.await(() -> TestUi.rows(lv) == 2);
		// Position 2 is the second guest, one past the first guest row.
		View row = lv.getAdapter().getView(2, null, lv);
		assertEquals("王芳", ((TextView) row.findViewById(R.id.gName)).getText().toString());
		assertEquals("实木家具的新材料", ((TextView) row.findViewById(R.id.gKeynote)).getText().toString());

		// The documents tile passes the event's files as a serialized list; 201 has one.
		assertEquals(1, ((java.util.List<?>) tap(act, tiles, R.string.event_ziliao_Information)
				.getSerializableExtra("serial_data")).size());
		Intent pictures = tap(act, tiles, R.string.event_Photos);
		assertEquals(GalleryPhoto.class.getName(), pictures.getComponent().getClassName());
		// The gallery receives the event id and picture type 3.
		assertEquals("201/3", pictures.getStringExtra(GalleryPhoto.PARENT_ID_KEY) + "/"
				+ pictures.getIntExtra(GalleryPhoto.TYPE_KEY, 0));
		EventListView previous = Robolectric.buildActivity(EventListView.class,
				tap(act, tiles, R.string.event_Previous_Activities)).setup().get();
		ListView earlier = previous.findViewById(R.id.pullListView);
		TestUi.await(() -> TestUi.rows(earlier) == 1);
		assertEquals("203", ((com.dalroro.hzapp.bean.EventBean) earlier.getItemAtPosition(1)).ID);
		Intent news = tap(act, tiles, R.string.event_Information);
		assertEquals(MessageView.class.getName(), news.getComponent().getClassName());
		assertEquals("101/201", news.getStringExtra("id") + "/" + news.getStringExtra("id2"));
	}

	/** A guest row reused for a guest without a photo keeps the default when the earlier photo arrives. */
	@Test
	public void aRowReusedBeforeItsPhotoArrivesKeepsTheNewGuestsPicture() {
		EventInforAct act = openEvent201();
		ImageView avatar = new ImageView(act);
		String url = "http://app.example/late/person.png";
		// The late url is loaded into the view, then the view is rebound with no url, as a reused
		// row would be.
		act.loadImage(url, avatar, null, R.drawable.default_photo);
		act.loadImage(null, avatar, null, R.drawable.default_photo);
		// After the late image arrives, the view must still show the default, so a stale load
		// never overwrites a rebound view.
		TestUi.awaitImage(act, url);
		assertEquals(R.drawable.default_photo, shadowOf(avatar.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void followUnfollowAndJoinTheEvent() {
		TestUi.login();
		EventInforAct act = openEvent201();
		Button follow = act.findViewById(R.id.rightBtn);
		follow.performClick();
		// Following is sent in the background, and the button text changes only after the reply.
		TestUi.await(() -> "已关注".equals(follow.getText().toString()));
		follow.performClick();
		TestUi.await(() -> "关注".equals(follow.getText().toString()));

		act.findViewById(R.id.rightBtn2).performClick();
		// The join button checks the join state first, so the apply screen starts later than the
		// click.
		TestUi.await(() -> shadowOf(act).peekNextStartedActivity() != null);
		Intent apply = shadowOf(act).getNextStartedActivity();
		assertEquals(ApplyAct.class.getName(), apply.getComponent().getClassName());
		// The apply screen receives the event id and dataType 2, the event type.
		assertEquals("201/2", apply.getStringExtra("id") + "/" + apply.getIntExtra("dataType", 0));
	}

	@Test
	public void addressMapBottomBarAndBrowseHistory() {
		TestUi.login();
		EventInforAct act = openEvent201();
		act.findViewById(R.id.hAddressTxt).performClick();
		// The address opens a geo query for the venue text; decoding makes the URI comparable.
		assertEquals("geo:0,0?q=杭州国际博览中心A厅",
				android.net.Uri.decode(shadowOf(act).getNextStartedActivity().getDataString()));

		((LinearLayout) act.findViewById(R.id.bottomLayout)).getChildAt(3).performClick();
		Intent main = shadowOf(act).getNextStartedActivity();
		assertEquals(MainView.class.getName(), main.getComponent().getClassName());
		assertEquals(3, main.getIntExtra("tab_position", -1));
		assertTrue(act.isFinishing());

		EventInforAct again = openEvent201();
		again.findViewById(R.id.leftBtn).performClick();
		assertTrue(again.isFinishing());
		// Leaving with the back button saves a browse record for user 501 of type 2, in the
		// background.
		TestUi.await(() -> new HistoryDao(again).queryAll("501", 2).size() == 1);
		assertEquals("201", new HistoryDao(again).queryAll("501", 2).get(0).srcId);
	}

	/** Opens event 201 from the sponsored events of exhibition 101, as a user does, and waits for it. */
	private static EventInforAct openEvent201() {
		// dataType 1 opens the sponsored list of exhibition 101, whose only row is event 201.
		Intent it = new Intent().putExtra("id", "101").putExtra("dataType", 1);
		EventListView events = Robolectric.buildActivity(EventListView.class, it).setup().get();
		ListView lv = events.findViewById(R.id.pullListView);
		TestUi.await(() -> TestUi.rows(lv) == 1);
		lv.performItemClick(null, 1, 1);
		EventInforAct act = Robolectric.buildActivity(EventInforAct.class, shadowOf(events).getNextStartedActivity())
				.setup().get();
		// The detail is ready once its tile grid has an adapter, which tap relies on.
		TestUi.await(() -> ((AdapterView<?>) act.findViewById(R.id.gridViewItem)).getAdapter() != null);
		return act;
	}

	/** Selects tab i, builds its content list from the tab's intent, and waits until it has loaded. */
	private static ListView list(EventMainTab tab, int i) {
		TabHost host = tab.getTabHost();
		host.setCurrentTab(i);
		// Tab content is an intent under Robolectric, so the list activity is built from it by
		// hand.
		Intent it = shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
		EventListView act = Robolectric.buildActivity(EventListView.class, it).setup().get();
		ListView lv = act.findViewById(R.id.pullListView);
		// The progress bar hides when loading ends, whether rows came back or not, so empty lists
		// are covered too.
		TestUi.await(() -> act.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
		return lv;
	}

	/** Taps the tile labelled resId and returns the intent it started. */
	private static Intent tap(Activity act, AdapterView<?> tiles, int resId) {
		for (int i = 0; i < tiles.getCount(); i++) {
			// Tile items are string resource ids boxed as Integer; every tile that matches is
			// clicked.
			if (Integer.valueOf(resId).equals(tiles.getItemAtPosition(i))) {
				tiles.performItemClick(null, i, i);
			}
		}
		// If no tile matched, the intent returned is whatever was last queued, or null.
		return shadowOf(act).getNextStartedActivity();
	}

	private static String ids(ListView lv) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < TestUi.rows(lv); i++) {
			// Rows are read from position i + 1, because position 0 holds no event.
			s.append(i == 0 ? "" : ", ").append(((EventBean) lv.getItemAtPosition(i + 1)).ID);
		}
		return "[" + s + "]";
	}

	/** The tab indicator labelled with resId, which is also its id. */
	private static String label(EventMainTab tab, int resId) {
		return ((TextView) tab.getTabHost().findViewById(resId)).getText().toString();
	}

	private static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}
}
