/*
 * Tests keyword search. IndexView's right button opens SearchView, and a search opens
 * SearchResult, built from the intent it starts. The keyword is kept and offered as history on the
 * next SearchView. The type popup switches the search to news. next() waits until a start is
 * recorded, because SearchView starts SearchResult only after its request returns.
 */
package com.dalroro.hzapp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.dalroro.hzapp.R;
import com.dalroro.hzapp.TestServer;
import com.dalroro.hzapp.TestUi;
import com.dalroro.hzapp.bean.MessageBean;

/** Keyword search: SearchView, its history and category popup, and SearchResult. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Before
	public void setUp() {
		TestServer.start();
	}

	@Test
	public void searchesKindsOpensResultsAndOffersEarlierKeywords() {
		TestUi.login();
		IndexView home = Robolectric.buildActivity(IndexView.class).setup().get();
		home.findViewById(R.id.rightBtn).performClick();
		Intent toSearch = shadowOf(home).getNextStartedActivity();

		SearchView search = Robolectric.buildActivity(SearchView.class, toSearch).setup().get();
		((EditText) search.findViewById(R.id.searchEdit)).setText("家居");
		search.findViewById(R.id.searchBtn).performClick();
		// The first search runs with the default type, which lists exhibitions.
		SearchResult expos = Robolectric.buildActivity(SearchResult.class, next(search)).setup().get();
		ListView list = (ListView) expos.findViewById(R.id.pullListView);
		TestUi.await(() -> list.getAdapter() != null);
		assertEquals("展会列表", ((TextView) expos.findViewById(R.id.titleTxt)).getText().toString());
		assertEquals(4 + 1, list.getAdapter().getCount()); // 101, 102, 103, 107 and the pull header
		assertEquals("杭州国际家居用品博览会 2024", ((TextView) list.getChildAt(1).findViewById(R.id.nameTxt)).getText().toString());
		// Position 1, the first row after the header, is expected to be exhibition 103.
		shadowOf(list).performItemClick(1);
		Intent open = shadowOf(expos).getNextStartedActivity();
		assertEquals(ExhibitionInforView.class.getName(), open.getComponent().getClassName());
		assertEquals("103", open.getStringExtra("id"));

		// Searching again: the earlier keyword is offered, and news is chosen in the popup.
		search = Robolectric.buildActivity(SearchView.class, toSearch).setup().get();
		ListView history = (ListView) search.findViewById(R.id.listview);
		TestUi.await(() -> history.getAdapter().getCount() == 1);
		search.findViewById(R.id.searchTypeBtn).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Position 3 in the popup chooses news, and choosing an item closes the popup.
		shadowOf((ListView) pop.getContentView().findViewById(R.id.listPop)).performItemClick(3);
		assertFalse(pop.isShowing());
		// Clicking the history row runs the earlier keyword again, now as a news search.
		shadowOf(history).performItemClick(0);
		SearchResult news = Robolectric.buildActivity(SearchResult.class, next(search)).setup().get();
		ListView newsList = (ListView) news.findViewById(R.id.pullListView);
		TestUi.await(() -> newsList.getAdapter() != null);
		assertEquals("资讯列表", ((TextView) news.findViewById(R.id.titleTxt)).getText().toString());
		assertEquals(3 + 1, newsList.getAdapter().getCount()); // 1431, 402, 401
		// Position 3 is the last of the three rows, which the comment above puts as 401.
		shadowOf(newsList).performItemClick(3);
		open = next(news);
		assertEquals(MessageInfor.class.getName(), open.getComponent().getClassName());
		// News passes its whole MessageBean as a serializable extra, not an id string.
		assertEquals("401", ((MessageBean) open.getSerializableExtra("serial_data")).ID);
	}

	@Test
	public void emptyKeywordAsksForOneAndSearchesNothing() {
		SearchView search = Robolectric.buildActivity(SearchView.class).setup().get();
		EditText edit = (EditText) search.findViewById(R.id.searchEdit);
		search.findViewById(R.id.searchBtn).performClick();
		assertEquals("请输入正确的关键字!", edit.getError().toString());
		// No progress dialog and no started screen show that nothing was searched.
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(search).getNextStartedActivity());
		// The next touch only clears the error.
		long t = SystemClock.uptimeMillis();
		// A down event at (1, 1) is enough for SearchView to clear the field's error.
		search.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertNull(edit.getError());
	}

	@Test
	public void keywordWithNoMatchSaysSo() {
		SearchView search = Robolectric.buildActivity(SearchView.class).setup().get();
		((EditText) search.findViewById(R.id.searchEdit)).setText("无此词");
		search.findViewById(R.id.searchBtn).performClick();
		TestUi.await(() -> "没有找到展会信息".equals(ShadowToast.getTextOfLatestToast()));
		// The progress dialog was shown for the request and has closed; no result screen follows.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(search).getNextStartedActivity());
	}

	/** Waits for the screen that act starts and returns its intent. */
	private static Intent next(Activity act) {
		// peek leaves the intent in place, so the get that follows returns the same one.
		TestUi.await(() -> shadowOf(act).peekNextStartedActivity() != null);
		return shadowOf(act).getNextStartedActivity();
	}
}
