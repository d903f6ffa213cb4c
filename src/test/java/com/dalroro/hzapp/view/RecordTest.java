/*
 * Tests the record screens reached from ProfileAct: favourites, browse history, joined exhibitions
 * and notes on exhibitors. Each test seeds data by a different route: HttpClient.uploadFavor,
 * clicks on exhibitor pages, a raw form post, or NoteView saves. It then clicks the ProfileAct
 * entry and builds the next screen from the intent Robolectric recorded, because started
 * activities are never run. In every pull list, position 0 is the pull header, so n items give a
 * count of n+1 and the first row is at position 1.
 */
package com.dalroro.hzapp.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalroro.hzapp.R;
import com.dalroro.hzapp.TestServer;
import com.dalroro.hzapp.TestUi;
import com.dalroro.hzapp.bean.ExhibitorsInforBean;
import com.dalroro.hzapp.dao.DBHelper;
import com.dalroro.hzapp.dao.impl.HistoryDao;
import com.dalroro.hzapp.dao.impl.NotepadDao;
import com.dalroro.hzapp.net.HttpClient;
import com.dalroro.hzapp.utils.IntentHelper;
import com.dalroro.hzapp.utils.SessionData;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** My records (favourites, browse history, joins) and notes on exhibitors. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {

	@Before
	public void setUp() {
		TestServer.start();
		// The database helper is built and closed before any test touches HistoryDao or
		// NotepadDao.
		new DBHelper(RuntimeEnvironment.getApplication()).close();
	}

	@Test
	public void favouritesListPullToRefreshAndOpenTheDetail() {
		TestUi.login();
		ProfileAct profile = Robolectric.buildActivity(ProfileAct.class).setup().get();
		HttpClient http = new HttpClient(profile);
		http.uploadFavor("101", 1, 1);
		http.uploadFavor("104", 1, 1);
		profile.findViewById(R.id.attendTxt).performClick();
		RecordTabAct tabs = Robolectric.buildActivity(RecordTabAct.class, shadowOf(profile).getNextStartedActivity()).setup().get();
		RecordListView list = tab(tabs, "zhanlan");
		ListView rows = (ListView) list.findViewById(R.id.pullListView);
		TestUi.await(() -> rows.getAdapter().getCount() == 3); // the pull header and two rows
		// The tab label is found by a string resource id used as its view id; the number in
		// brackets counts the favourites loaded.
		assertEquals("展会(2)", ((TextView) tabs.findViewById(R.string.tab_exhibition)).getText().toString());

		http.uploadFavor("106", 1, 1);
		// A favourite uploaded after the list loaded appears only after a pull, bringing the count
		// to 4: the header plus three rows.
		TestUi.pull(rows);
		TestUi.await(() -> rows.getAdapter().getCount() == 4);
		assertEquals("展会(3)", ((TextView) tabs.findViewById(R.string.tab_exhibition)).getText().toString());
		// Position 1 is the first row after the header, which is expected to be exhibition 101.
		rows.performItemClick(null, 1, 0);
		assertEquals("101", shadowOf(list).getNextStartedActivity().getStringExtra("id"));
	}

	@Test
	public void historyListsTheExhibitorsVisited() {
		TestUi.login();
		HistoryDao history = new HistoryDao(RuntimeEnvironment.getApplication());
		exhibitor("301").findViewById(R.id.leftBtn).performClick();
		exhibitor("302").findViewById(R.id.leftBtn).performClick();
		// History is counted through HistoryDao, so the list is opened only after both visits are
		// stored.
		TestUi.await(() -> history.querCount("501", 3) == 2);
		ProfileAct profile = Robolectric.buildActivity(ProfileAct.class).setup().get();
		profile.findViewById(R.id.browseTxt).performClick();
		RecordTabAct tabs = Robolectric.buildActivity(RecordTabAct.class, shadowOf(profile).getNextStartedActivity()).setup().get();
		assertEquals("展商(2)", ((TextView) tabs.findViewById(R.string.tab_exhibitor)).getText().toString());
		RecordListView list = tab(tabs, "qiye");
		ListView rows = (ListView) list.findViewById(R.id.pullListView);
		TestUi.await(() -> rows.getAdapter().getCount() == 3);
		// Position 2 is the second row, which is expected to hold company 302, the second page
		// visited.
		rows.performItemClick(null, 2, 0);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals("302", next.getStringExtra("id2"));
		// The detail page built from that intent must load company 302's booth number.
		TextView booth = (TextView) Robolectric.buildActivity(EPExhibitorsInforView.class, next).setup().get().findViewById(R.id.hTimeTxt);
		TestUi.await(() -> booth.getText().toString().equals("展位号:A102"));
	}

	@Test
	public void joinsListTheExhibitionsJoined() throws Exception {
		TestUi.login();
		// Joins are made with a form post, not through the app's screens.
		join("101");
		join("105");
		ProfileAct profile = Robolectric.buildActivity(ProfileAct.class).setup().get();
		profile.findViewById(R.id.bmzhanHuiTxt).performClick();
		// This entry starts RecordListView on its own, without RecordTabAct.
		RecordListView list = Robolectric.buildActivity(RecordListView.class, shadowOf(profile).getNextStartedActivity()).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.pullListView);
		TestUi.await(() -> rows.getAdapter().getCount() == 3);
		assertEquals("报名的展会", ((TextView) list.findViewById(R.id.titleTxt)).getText().toString());
		rows.performItemClick(null, 2, 0);
		assertEquals("105", shadowOf(list).getNextStartedActivity().getStringExtra("id"));
	}

	@Test
	public void notesAreWrittenOnAnExhibitorAndListed() {
		TestUi.login();
		NoteView note = notes("301");
		// The adapter is taken before any save, so the awaits pass only if NoteView updates this
		// same adapter rather than replacing it.
		ExpandableListAdapter earlier = ((ExpandableListView) note.findViewById(R.id.expandableList)).getExpandableListAdapter();
		save(note, "first");
		TestUi.await(() -> earlier.getGroupCount() == 1);
		save(note, "second");
		TestUi.await(() -> earlier.getGroupCount() == 2);
		// Sets are compared because the order of the two note groups is not asserted.
		assertEquals(new HashSet<Object>(Arrays.asList("first", "second")),
				new HashSet<Object>(Arrays.asList(earlier.getChild(0, 0), earlier.getChild(1, 0))));
		// A note on a second company gives the exhibitor list two entries, so its count is 3 with
		// the header.
		save(notes("302"), "third");

		ProfileAct profile = Robolectric.buildActivity(ProfileAct.class).setup().get();
		profile.findViewById(R.id.noteTxt).performClick();
		NoteExhibitorListView list = Robolectric.buildActivity(NoteExhibitorListView.class, shadowOf(profile).getNextStartedActivity()).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.pullListView);
		TestUi.await(() -> rows.getAdapter().getCount() == 3);
		ExhibitorsInforBean noted = (ExhibitorsInforBean) rows.getAdapter().getItem(2);
		rows.performItemClick(null, 2, 0);
		// The row clicked must open the exhibitor it holds, passed as id2.
		assertEquals(noted.ID, shadowOf(list).getNextStartedActivity().getStringExtra("id2"));
	}

	@Test
	public void anEmptyNoteIsNotSaved() {
		// No login here; the empty text must be refused with a toast before anything is stored.
		NoteView note = notes("301");
		save(note, "");
		assertEquals("您还未输入任何内容，请输入你的备注信息!", ShadowToast.getTextOfLatestToast());
		// The DAO is queried directly to show that no note was written for company 301.
		assertEquals(0, new NotepadDao(note).queryNote("", "301", 3).size());
	}

	@Test
	public void emptyListsSayTheyHaveNothing() {
		TestUi.login();
		RecordListView favourites = Robolectric.buildActivity(RecordListView.class,
				IntentHelper.showRcordList(RuntimeEnvironment.getApplication(), 1, 1)).setup().get();
		// An empty favourites list shows a tip and keeps the retry button visible.
		TestUi.await(() -> "没有最新数据".equals(tip(favourites)));
		assertEquals(View.VISIBLE, favourites.findViewById(R.id.progressRetryBtn).getVisibility());
		NoteExhibitorListView notes = Robolectric.buildActivity(NoteExhibitorListView.class,
				new Intent().putExtra("dataType", 3)).setup().get();
		TestUi.await(() -> "你尚未备注任何企业!".equals(tip(notes)));
	}

	/** Selects a tab and builds its content from the tab's intent (Robolectric's TabHost starts none). */
	private static RecordListView tab(RecordTabAct tabs, String tag) {
		TabHost host = (TabHost) tabs.findViewById(android.R.id.tabhost);
		host.setCurrentTabByTag(tag);
		Intent content = shadowOf(shadowOf(host).getSpecByTag(tag)).getContentAsIntent();
		return Robolectric.buildActivity(RecordListView.class, content).setup().get();
	}

	private static EPExhibitorsInforView exhibitor(String company) {
		Intent it = new Intent().putExtra("id", "101").putExtra("id2", company);
		EPExhibitorsInforView page = Robolectric.buildActivity(EPExhibitorsInforView.class, it).setup().get();
		GridView grid = (GridView) page.findViewById(R.id.gridViewItem);
		// The page loads its grid in the background; callers click grid items, so they need the
		// adapter in place.
		TestUi.await(() -> grid.getAdapter() != null);
		return page;
	}

	/** Opens the notes of an exhibitor from its detail page (the last item of its grid). */
	private static NoteView notes(String company) {
		EPExhibitorsInforView page = exhibitor(company);
		GridView grid = (GridView) page.findViewById(R.id.gridViewItem);
		// The notes entry is the grid's last item, so its position is the count minus 1.
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		return Robolectric.buildActivity(NoteView.class, shadowOf(page).getNextStartedActivity()).setup().get();
	}

	private static void save(NoteView note, String text) {
		((EditText) note.findViewById(R.id.noteEditText)).setText(text);
		note.findViewById(R.id.rightBtn).performClick();
	}

	private static String tip(BaseActivity act) {
		return ((TextView) act.findViewById(R.id.progressTips)).getText().toString();
	}

	/** Acts for the browser: submits the join form of an exhibition. */
	private static void join(String expo) throws Exception {
		String sid = SessionData.getInstance(RuntimeEnvironment.getApplication()).getSid();
		// Redirects are not followed, so the server's 302 itself can be asserted.
		HttpURLConnection c = (HttpURLConnection) new URL("http://app.example/api/joinSubmit").openConnection();
		c.setInstanceFollowRedirects(false);
		c.setDoOutput(true);
		// The sid is URL-encoded because it may carry reserved characters; the exhibition id is
		// sent as given.
		c.getOutputStream().write(("sid=" + URLEncoder.encode(sid, "UTF-8") + "&type=e&id=" + expo + "&url=http://app.example/").getBytes());
		assertEquals(302, c.getResponseCode());
	}
}
