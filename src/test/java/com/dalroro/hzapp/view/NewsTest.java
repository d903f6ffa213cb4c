/*
 * Robolectric tests of the news list, the article page, the picture grid and the big-picture
 * viewer, run against the stub server and the app's caches. Each test builds screens from the
 * intents earlier screens recorded, using open, tile and next. Replies that arrive off the main
 * thread are awaited with TestUi.await. setUp restarts the server and empties the image loader's
 * memory cache, so pictures loaded by one test are not found in memory by the next. Follow state
 * lives in preferences and downloaded pictures in ImagesDao records.
 */
package com.dalroro.hzapp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalroro.android.common.dao.ImagesDao;
import com.dalroro.android.common.imageloader.AsyncImageLoader;
import com.dalroro.android.common.utils.FeaturesUtils;
import com.dalroro.android.common.utils.SerialData;
import com.dalroro.hzapp.R;
import com.dalroro.hzapp.TestServer;
import com.dalroro.hzapp.TestUi;
import com.dalroro.hzapp.bean.ImageContentBean;
import com.dalroro.hzapp.bean.MessageBean;
import com.dalroro.hzapp.utils.LocalFinalValues;
import com.dalroro.hzapp.widget.CoverFlow;
import com.dalroro.hzapp.widget.FlowImageAdapter;

import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** News (MessageView, MessageInfor) and pictures (GalleryPhoto, GalleryBigPhoto). */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	@Before
	public void setUp() {
		TestServer.start(); // also clears the list caches
		// Forgets the pictures held in memory. (Not shutdown(): a download still running from an earlier test may
		// then lay out its grid again, whose adapter keeps the stopped loader.)
		AsyncImageLoader.getInstance(RuntimeEnvironment.getApplication()).clearCacheImage();
	}

	/** The news tab lists all news 20 at a time: "更多" adds the last item, a pull reloads the first page. */
	@Test
	public void theNewsTabPagesAndRefreshes() {
		MainView main = Robolectric.buildActivity(MainView.class).setup().get();
		MessageView news = TestUi.tab(main, "tab2", MessageView.class);
		ListView list = news.findViewById(R.id.pullListView);
		View more = news.findViewById(R.id.moreLoadLayout);
		// The first page has 20 rows, and the more footer is visible; both are polled because the
		// load is asynchronous.
		TestUi.await(() -> TestUi.rows(list) == 20 && more.getVisibility() == View.VISIBLE);
		assertEquals("资讯", text(news, R.id.titleTxt));
		assertEquals("家居用品博览会现场图集", title(list, 1));

		// The second page adds a single item, so the list reaches 21 rows and the footer is
		// hidden.
		more.performClick();
		TestUi.await(() -> TestUi.rows(list) == 21);
		assertEquals("行业动态 15", title(list, 21));
		assertEquals(View.GONE, more.getVisibility());

		// A pull reloads from page one, so the list drops back to 20 rows and the footer shows
		// again.
		TestUi.pull(list);
		TestUi.await(() -> TestUi.rows(list) == 20 && more.getVisibility() == View.VISIBLE);
	}

	@Test
	public void moreAfterAFailedMoreLoadsTheSamePage() {
		MessageView news = TestUi.tab(Robolectric.buildActivity(MainView.class).setup().get(), "tab2", MessageView.class);
		ListView list = news.findViewById(R.id.pullListView);
		View more = news.findViewById(R.id.moreLoadLayout);
		TestUi.await(() -> TestUi.rows(list) == 20 && more.getVisibility() == View.VISIBLE);
		// The more click fails while the server is unreachable; the retry must then bring the same
		// item as row 21, so a failed load must not advance the page counter.
		TestServer.unreachable();
		more.performClick();
		// Lets the failed request complete before the server is started again.
		TestUi.settle();
		TestServer.start();
		more.performClick();
		TestUi.await(() -> TestUi.rows(list) == 21);
		assertEquals("行业动态 15", title(list, 21));
	}

	/** An exhibition's news opens an article in the WebView, to follow and to share. */
	@Test
	public void anArticleShowsInItsPageAndIsFollowedAndShared() {
		TestUi.login();
		// tile opens the detail screen of exhibition 101 and taps its news tile; the intent that
		// tap fired builds the filtered news list.
		MessageView news = open(MessageView.class, tile(exhibition("101"), R.string.exexhibition_infor_ExhiInfor));
		ListView list = news.findViewById(R.id.pullListView);
		TestUi.await(() -> TestUi.rows(list) == 2);
		assertEquals("展会资讯", text(news, R.id.titleTxt));
		assertEquals("家居用品博览会今日开幕", title(list, 2));
		// Row 2 is a plain article and opens MessageInfor; row 1, used in the next test, is
		// picture news.
		shadowOf(list).performItemClick(2);
		MessageInfor page = open(MessageInfor.class, next(news, MessageInfor.class));

		assertEquals("家居用品博览会今日开幕", text(page, R.id.headerTitle));
		// Only the clock time is asserted, so the check does not depend on how the date is
		// formatted.
		assertTrue(text(page, R.id.timeTxt).endsWith(" 10:00"));
		WebView web = page.findViewById(R.id.WebView);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.startsWith("<p>博览会今日开幕"));

		TextView follow = page.findViewById(R.id.rightBtn);
		assertEquals("关注", follow.getText().toString());
		// The follow request goes to the server; on success the button changes and a value is
		// stored under a key ending in the user id 501.
		follow.performClick();
		TestUi.await(() -> follow.getText().toString().equals("已关注"));
		assertEquals(1, page.getSharedPreferences("hyt", 0).getInt("favor_zixun_501", 0));

		page.findViewById(R.id.rightBtn2).performClick();
		// Sharing starts a chooser, so the ACTION_SEND intent is the one wrapped in its
		// EXTRA_INTENT.
		Intent share = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("家居用品博览会今日开幕 http://app.expo.example/api/getNewsByID/401 (来自杭州国际家居用品博览会 2026)",
				share.getStringExtra(Intent.EXTRA_TEXT));
		page.findViewById(R.id.leftBtn).performClick();
		assertTrue(page.isFinishing());
	}

	/** Picture news open their pictures, which are followed and shared as the news. */
	@Test
	public void pictureNewsOpenTheirPictures() {
		TestUi.login();
		MessageView news = open(MessageView.class, tile(exhibition("101"), R.string.exexhibition_infor_ExhiInfor));
		ListView list = news.findViewById(R.id.pullListView);
		TestUi.await(() -> TestUi.rows(list) == 2);
		// Row 1 is picture news, which opens GalleryPhoto instead of an article page.
		shadowOf(list).performItemClick(1);
		GalleryPhoto photos = open(GalleryPhoto.class, next(news, GalleryPhoto.class));
		GridView grid = photos.findViewById(R.id.grid);
		TestUi.await(() -> grid.getAdapter().getCount() == 2);
		assertEquals("资讯图片", text(photos, R.id.titleTxt));

		TextView follow = photos.findViewById(R.id.rightBtn);
		follow.performClick();
		TestUi.await(() -> follow.getText().toString().equals("已关注"));
		photos.findViewById(R.id.rightBtn2).performClick();
		Intent share = shadowOf(photos).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text carries the news item's link, not a picture's.
		assertEquals("资讯图片 http://app.expo.example/api/getNewsByID/402 (来自杭州国际家居用品博览会 2026)",
				share.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** An exhibitor's and an event's news list their own news, not their exhibition's. */
	@Test
	public void anExhibitorsAndAnEventsNewsAreTheirOwn() {
		// Extra id names the exhibition and id2 the exhibitor; that screen's news tile must list
		// only the exhibitor's single item.
		Activity exhibitor = open(EPExhibitorsInforView.class, new Intent().putExtra("id", "101").putExtra("id2", "301"));
		MessageView news = open(MessageView.class, tile(exhibitor, R.string.firm_Message));
		ListView list = news.findViewById(R.id.pullListView);
		TestUi.await(() -> TestUi.rows(list) == 1);
		assertEquals("木艺家具发布新品餐桌", title(list, 1));

		Activity event = open(EventInforAct.class, new Intent().putExtra("id", "101").putExtra("id2", "201"));
		news = open(MessageView.class, tile(event, R.string.event_Information));
		ListView list2 = news.findViewById(R.id.pullListView);
		TestUi.await(() -> TestUi.rows(list2) == 1);
		assertEquals("家居设计高峰论坛嘉宾公布", title(list2, 1));
	}

	/** A listed news item the server no longer knows says it has no content and opens nothing. */
	@Test
	public void aNewsItemTheServerDoesNotKnowOpensNothing() {
		// A cached list entry with an id the server does not know, saved where MessageView keeps
		// its list for id 105, so it shows before any reply arrives.
		MessageBean gone = new MessageBean();
		gone.ID = "499";
		gone.Title = "已撤下的资讯";
		SerialData cache = new SerialData();
		cache.dataList = new ArrayList<Serializable>();
		cache.dataList.add(gone);
		FeaturesUtils.saveSerializable(LocalFinalValues.OBJECTDATAPATH + "message_105.ser", cache);

		MessageView news = open(MessageView.class, new Intent().putExtra("id", "105"));
		ListView list = news.findViewById(R.id.pullListView);
		assertEquals("已撤下的资讯", title(list, 1)); // the cached list, which the server's empty one leaves
		// Opening the item asks the server for it; the empty answer gives a toast, and no screen
		// is started.
		shadowOf(list).performItemClick(1);
		TestUi.await(() -> "该资讯信息没有详细的内容!".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(news).getNextStartedActivity());
	}

	/** A news page opened with a notice's text but no news item says so and closes. */
	@Test
	public void aNewsPageWithoutItsItemCloses() {
		// Only a notice text and id2 are given, with no news item, so MessageInfor reports a
		// parameter error and finishes.
		MessageInfor page = open(MessageInfor.class, new Intent().putExtra("id2", "105").putExtra("notify_content", "新资讯"));
		assertEquals("参数错误!", ShadowToast.getTextOfLatestToast());
		assertTrue(page.isFinishing());
	}

	/**
	 * On a dense screen a big picture is as wide as the screen, and a page reused for a picture without an image
	 * keeps the fault image when the earlier picture arrives.
	 */
	@Test
	@Config(qualifiers = "xhdpi")
	public void bigPicturesFitTheScreenAndAReusedPageKeepsItsOwn() {
		// A bare activity hosts the adapter's views; no gallery screen is needed.
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		ViewGroup parent = new FrameLayout(act);
		ImageContentBean shown = new ImageContentBean(), late = new ImageContentBean();
		shown.src = "http://app.example/big/photo1.png";
		late.src = "http://app.example/late/photo2.png";
		// The third entry has no src, so its page shows the fault image.
		FlowImageAdapter flow = new FlowImageAdapter(act, Arrays.asList(shown, late, new ImageContentBean()));
		View first = flow.getView(0, null, parent);
		// This view, made for the late picture, is passed back as the convert view for the third
		// entry; when the late picture arrives, it must not replace the fault image shown there.
		View reused = flow.getView(1, null, parent);
		flow.getView(2, reused, parent);
		TestUi.awaitImage(act, shown.src);
		TestUi.awaitImage(act, late.src);
		// Under xhdpi, the decoded big picture is scaled to the full screen width.
		assertEquals(act.getResources().getDisplayMetrics().widthPixels, bitmap(first).getWidth());
		assertEquals(R.drawable.fault_photo, shadowOf(bitmap(reused)).getCreatedFromResId());
	}

	/**
	 * An exhibition's pictures: the grid (pulled to refresh), a picture opens big, the cover flow and the thumbnail
	 * panel move to the previous and next one, and a big picture is downloaded once.
	 */
	@Test
	public void picturesShowInAGridAndBigInACoverFlow() {
		GalleryPhoto photos = open(GalleryPhoto.class, tile(exhibition("101"), R.string.exexhibition_infor_ExhiSite));
		GridView grid = photos.findViewById(R.id.grid);
		TestUi.await(() -> grid.getAdapter().getCount() == 2);
		assertEquals("展会现场", text(photos, R.id.titleTxt));
		assertEquals("刷新", text(photos, R.id.rightBtn));
		// After a pull, the header's last-updated text is set, showing that the refresh completed.
		TestUi.pull(grid);
		TestUi.await(() -> text(photos, com.dalroro.android.common.R.id.head_lastUpdatedTextView).startsWith("最近更新"));

		// Grid item 1 is the second picture, so the viewer opens at 2 of 2.
		shadowOf(grid).performItemClick(1);
		Intent big = next(photos, GalleryBigPhoto.class);
		GalleryBigPhoto viewer = open(GalleryBigPhoto.class, big);
		CoverFlow flow = viewer.findViewById(R.id.coverflow);
		assertEquals("2/2 展馆一角", text(viewer, R.id.titleTxt) + " " + text(viewer, R.id.statusText));
		String url = "http://app.example/files/photo2.png";
		// ImagesDao records finished downloads, so success here means the big picture was saved to
		// a file.
		ImagesDao images = new ImagesDao(viewer);
		TestUi.await(() -> images.getImage(url).isSuccess()); // downloaded and recorded

		// -1 moves to the previous picture, and 1 moves back to the next.
		swipe(flow, -1);
		assertEquals("1/2 开幕式", text(viewer, R.id.titleTxt) + " " + text(viewer, R.id.statusText));
		swipe(flow, 1);
		assertEquals("2/2 展馆一角", text(viewer, R.id.titleTxt) + " " + text(viewer, R.id.statusText));
		// The handle hides the top bar and shows the thumbnail grid; tapping thumbnail 0 selects
		// the first picture once the looper runs.
		viewer.findViewById(R.id.panelHandle).performClick();
		assertEquals(View.GONE, viewer.findViewById(R.id.topLayout2).getVisibility());
		shadowOf((GridView) viewer.findViewById(R.id.panelContent)).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1/2 开幕式", text(viewer, R.id.titleTxt) + " " + text(viewer, R.id.statusText));

		AsyncImageLoader.getInstance(viewer).clearCacheImage(); // forgets the pictures held in memory
		// Reopened with the same intent after the memory cache is emptied, so the image shown must
		// come from disk.
		GalleryBigPhoto again = open(GalleryBigPhoto.class, big);
		ImageView shown = ((CoverFlow) again.findViewById(R.id.coverflow)).getSelectedView().findViewById(R.id.coverFlowImage);
		// shown at once, decoded from the file ImagesDao recorded, so not fetched again
		assertTrue(shadowOf(((BitmapDrawable) shown.getDrawable()).getBitmap()).getDescription()
				.startsWith("Bitmap for file:" + images.getImage(url).getRecord().getPath()));

		photos.findViewById(R.id.leftBtn).performClick();
		assertTrue(photos.isFinishing());
	}

	private static Bitmap bitmap(View page) {
		return ((BitmapDrawable) ((ImageView) page.findViewById(R.id.coverFlowImage)).getDrawable()).getBitmap();
	}

	/**
	 * setup() takes the activity from create to resumed and visible, with the given intent.
	 */
	private static <T extends Activity> T open(Class<T> cls, Intent it) {
		return Robolectric.buildActivity(cls, it).setup().get();
	}

	private static Activity exhibition(String id) {
		return open(ExhibitionInforView.class, new Intent().putExtra("id", id));
	}

	/** Taps the tile named by the string id on a detail screen and returns what it started. */
	private static Intent tile(Activity a, int name) {
		GridView grid = a.findViewById(R.id.gridViewItem);
		TestUi.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Adapter items are string resource ids compared with the one asked for; if no item
			// matches, nothing is tapped, and the caller gets null.
			if (grid.getAdapter().getItem(i).equals(name)) {
				grid.performItemClick(null, i, i);
			}
		}
		return shadowOf(a).getNextStartedActivity();
	}

	/** The screen the last tap started (after its request), checked to be of the class given. */
	private static Intent next(Activity from, Class<? extends Activity> cls) {
		// Some taps fetch data before starting a screen, so the intent is awaited; peek leaves it
		// in place for the get below.
		TestUi.await(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent it = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), it.getComponent().getClassName());
		return it;
	}

	private static String title(ListView list, int position) {
		// List positions start at 1 here; with a single item, that item is at position 1.
		return ((MessageBean) list.getItemAtPosition(position)).Title;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Swipes the cover flow a third of its width (dir 1: to the next picture, -1: to the previous one) and lets it
	 * settle: its fling posts itself once a frame, so the clock moves on a frame per step.
	 */
	private static void swipe(View flow, int dir) {
		long t = SystemClock.uptimeMillis();
		// For example, on a flow 300 px wide, dir 1 gives dx 100, so the finger moves from 150 to
		// 50 in three steps 10 ms apart.
		float x = flow.getWidth() / 2f, y = flow.getHeight() / 2f, dx = dir * flow.getWidth() / 3f;
		flow.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 3; i++) {
			flow.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - dx * i / 3, y, 0));
		}
		flow.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x - dx, y, 0));
		// Runs one posted task per 16 ms frame, capped at 500 tasks so that a fling which keeps
		// posting cannot loop forever.
		for (int n = 0; n < 500 && !shadowOf(Looper.getMainLooper()).isIdle(); n++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
		}
	}
}
