/*
 * Drives the exhibition detail screen ExhibitionInforView, and the screens its module grid starts,
 * against TestServer under Robolectric. Most tests go through open and tap. open builds the screen
 * for an exhibition id and waits until its loading panel is gone or shows the retry state. tap
 * clicks the grid item labelled by a string resource and returns the intent it started, which is
 * often fed to Robolectric.buildActivity to open the next screen. Follow and join state is read
 * back from the activity's shared preferences, and browse history and stored images from the DAOs.
 * submitForm posts the join form to the server in place of a browser.
 */
package com.dalroro.hzapp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalroro.android.common.dao.ImagesDao;
import com.dalroro.android.common.imageloader.AsyncImageLoader;
import com.dalroro.hzapp.R;
import com.dalroro.hzapp.TestServer;
import com.dalroro.hzapp.TestUi;
import com.dalroro.hzapp.bean.ExhibitionBean;
import com.dalroro.hzapp.dao.DBHelper;
import com.dalroro.hzapp.dao.impl.HistoryDao;
import com.dalroro.hzapp.view.adapter.ApplyAdapter;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExhibitionTest {

	private Context app;

	@Before
	public void setUp() {
		// Each test starts with the server reachable, because several tests switch it to
		// unreachable partway through.
		TestServer.start();
		app = RuntimeEnvironment.getApplication();
		// Clearing the loader's image cache keeps a bitmap loaded by an earlier test from being
		// shown by a later one.
		AsyncImageLoader.getInstance(app).clearCacheImage();
		// A DBHelper is built and closed on the application context before any screen or DAO in
		// these tests touches the database.
		new DBHelper(app).close();
	}

	@Test
	public void showsTheExhibitionWithTheModulesItsDataHas() {
		// Exhibition 101 yields an 11-item grid and a visible rightBtn2, while 104 yields 5 items
		// and no rightBtn2, so the grid count follows each exhibition's data.
		ExhibitionInforView a = open("101");
		assertEquals("杭州国际家居用品博览会 2026", text(a, R.id.hNameTxt));
		assertEquals("杭州国际博览中心", text(a, R.id.hpavilionTxt));
		assertEquals("杭州市萧山区奔竞大道353号", text(a, R.id.hAddressTxt));
		assertEquals(View.VISIBLE, a.findViewById(R.id.rightBtn2).getVisibility());
		assertEquals(11, grid(a).getCount());

		ExhibitionInforView b = open("104");
		assertEquals(View.GONE, b.findViewById(R.id.rightBtn2).getVisibility());
		assertEquals(5, grid(b).getCount());
	}

	@Test
	public void followsAndUnfollowsOnceLoaded() {
		// Logging in first keeps the follow tap from raising the login prompt that
		// followWhileLoggedOutAsksForLogin checks.
		TestUi.login();
		ExhibitionInforView a = open("101");
		Button follow = a.findViewById(R.id.rightBtn);
		follow.performClick();
		// The follow request completes asynchronously, so the test waits for the label to change
		// before it reads the stored flag.
		TestUi.await(() -> "已关注".equals(follow.getText().toString()));
		// A missing key would give the default 0 and fail, so this passes only once following has
		// stored 1.
		assertEquals(1, a.getSPF(a).getInt("favor_zhanlan_501", 0));

		// A freshly built screen for the same exhibition already shows the followed label, so the
		// state outlives the activity and is read back on load.
		Button again = open("101").findViewById(R.id.rightBtn);
		assertEquals("已关注", again.getText().toString());
		again.performClick();
		TestUi.await(() -> "关注".equals(again.getText().toString()));
		// The default here is -1, so only an explicitly stored 0 passes; a removed key would not.
		assertEquals(0, a.getSPF(a).getInt("favor_zhanlan_501", -1));
	}

	@Test
	public void followWhileLoggedOutAsksForLogin() {
		// There is no TestUi.login call, so the tap on rightBtn raises the login prompt instead of
		// following.
		ExhibitionInforView a = open("101");
		a.findViewById(R.id.rightBtn).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.noLoginTip), ((TextView) d.findViewById(com.dalroro.android.common.R.id.message)).getText().toString());
		// The dialog's message and button ids come from com.dalroro.android.common.R, not the
		// app's R.
		d.findViewById(com.dalroro.android.common.R.id.positiveBtn).performClick();
		assertEquals(UserLoginAct.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unknownExhibitionShowsNoData() {
		TestUi.login();
		// The server does not know id 999, so open returns once the panel leaves its loading state
		// and shows the no-data tip.
		ExhibitionInforView a = open("999");
		assertEquals("暂时没有展览信息!", text(a, R.id.progressTips));
		// Comparing the shown-dialog count before and after the touch proves the tap opened no
		// dialog at all, not even the login prompt.
		int dialogs = ShadowDialog.getShownDialogs().size();
		TestUi.touch(a.findViewById(R.id.rightBtn)); // no exhibition to follow: the tap does nothing
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	/** A row of the applied exhibitions' list shows the exhibition. */
	@Test
	public void anAppliedExhibitionsRowShowsItsAddress() {
		// ApplyAdapter is exercised on its own with type 1 and a one-item list; getView with no
		// convertView must build a row whose addressTxt shows the bean's address.
		Context ctx = RuntimeEnvironment.getApplication();
		ApplyAdapter applied = new ApplyAdapter(ctx, 1);
		ExhibitionBean e = new ExhibitionBean();
		e.setAddress("杭州国际博览中心");
		applied.setExhibitionList(new ArrayList<ExhibitionBean>(Arrays.asList(e)));
		View row = applied.getView(0, null, new ListView(ctx));
		assertEquals("杭州国际博览中心", text(row, R.id.addressTxt));
	}

	@Test
	public void opensTheIntroAndOrganiserPages() {
		ExhibitionInforView a = open("101");
		// The intent from tap is used unchanged, so its extras alone decide which text
		// ExhibitionIntroView shows; the organiser tile opens the same class with other content.
		ExhibitionIntroView intro = Robolectric.buildActivity(ExhibitionIntroView.class,
				tap(a, R.string.exexhibition_infor_ExhiDeta)).setup().get();
		assertEquals("展会介绍", text(intro, R.id.titleTxt));
		assertEquals("华东地区规模最大的家居用品展。", text(intro, R.id.contentText).trim());
		ExhibitionIntroView host = Robolectric.buildActivity(ExhibitionIntroView.class,
				tap(a, R.string.exexhibition_infor_OrgaIntr)).setup().get();
		assertEquals("主办：杭州市家居行业协会", text(host, R.id.contentText).trim());
	}

	@Test
	public void floorPlanIsDownloadedOnRetryThenReadFromTheCache() {
		// The intent is taken while the server is up, because the exhibition must load before its
		// grid can be tapped.
		Intent it = tap(open("101"), R.string.exexhibition_infor_FloorPlan);
		TestServer.unreachable();
		// With the server down, the first download fails, and loaded ends the wait on the retry
		// state.
		BoothPlanView p = Robolectric.buildActivity(BoothPlanView.class, it).setup().get();
		TestUi.await(() -> loaded(p));
		assertEquals("加载会场分布图失败!", text(p, R.id.progressTips));
		TestServer.start();
		// Retrying after the server restarts downloads the plan, after which ImagesDao holds a
		// successful entry under the plan's URL.
		p.findViewById(R.id.progressRetryBtn).performClick();
		TestUi.await(() -> p.findViewById(R.id.tipsLayout).getVisibility() == View.GONE);
		assertNotNull(((ImageView) p.findViewById(R.id.imageView)).getDrawable());
		assertTrue(new ImagesDao(app).getImage("http://app.example/files/floor.png").isSuccess());

		// The second round runs with the server down and the loader cache cleared, so the drawable
		// on the new screen is expected from the image stored on the device.
		TestServer.unreachable();
		AsyncImageLoader.getInstance(app).clearCacheImage();
		BoothPlanView again = Robolectric.buildActivity(BoothPlanView.class, it).setup().get();
		TestUi.await(() -> loaded(again));
		assertNotNull(((ImageView) again.findViewById(R.id.imageView)).getDrawable());
	}

	/** The 16 px plan opens at 3x on the 320 px screen; zooming out past its own size and back keeps it. */
	@Test
	public void zoomingThroughTheImagesOwnSizeKeepsIt() {
		BoothPlanView p = Robolectric.buildActivity(BoothPlanView.class,
				tap(open("101"), R.string.exexhibition_infor_FloorPlan)).setup().get();
		// The test waits for tipsLayout to be GONE rather than using loaded, so zooming starts
		// only after the plan has really downloaded.
		TestUi.await(() -> p.findViewById(R.id.tipsLayout).getVisibility() == View.GONE);
		ViewGroup zoom = p.findViewById(R.id.zoomControls1);
		for (int i = 0; i < 8; i++) {
			zoom.getChildAt(0).performClick(); // out, to 1x and then 0.8x
		}
		zoom.getChildAt(1).performClick(); // in, to 1x
		Bitmap shown = ((BitmapDrawable) ((ImageView) p.findViewById(R.id.imageView)).getDrawable()).getBitmap();
		// Width 16 is the image's own size, so at 1x the view holds an unscaled bitmap, and the
		// 0.8x step in between has not recycled it.
		assertEquals(16, shown.getWidth());
		assertFalse(shown.isRecycled());
	}

	@Test
	public void filesOpenInTheSystem() {
		FilesDataAct f = Robolectric.buildActivity(FilesDataAct.class,
				tap(open("101"), R.string.exexhibition_infor_Material)).setup().get();
		ListView list = f.findViewById(R.id.pullListView);
		// The file list fills asynchronously; exhibition 101 has three files.
		TestUi.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// populateItems lays out the list's children, so getChildAt(2) returns the third row.
		shadowOf(list).populateItems();
		assertEquals("展馆交通", text(list.getChildAt(2), R.id.Name));
		// Clicking that row starts an intent whose data string is the file's URL, leaving the
		// opening to whatever app handles it.
		list.performItemClick(list.getChildAt(2), 2, 2);
		assertEquals("http://app.example/files/traffic.txt", shadowOf(f).getNextStartedActivity().getDataString());
	}

	@Test
	public void otherModulesOpenTheirScreens() {
		ExhibitionInforView a = open("101");
		// Each module passes the exhibition id on, in the id extra for most screens and in
		// serial_data for the past-editions list.
		Intent it = tap(a, R.string.exexhibition_infor_Exhibitors);
		assertEquals(EnterpriseAct.class.getName(), it.getComponent().getClassName());
		assertEquals("101", it.getStringExtra("id"));
		it = tap(a, R.string.exexhibition_infor_ConcEvent);
		assertEquals(EventMainTab.class.getName(), it.getComponent().getClassName());
		assertEquals("101", it.getStringExtra("id"));
		it = tap(a, R.string.exexhibition_infor_ExhiInfor);
		assertEquals(MessageView.class.getName(), it.getComponent().getClassName());
		assertEquals("101", it.getStringExtra("id"));
		it = tap(a, R.string.exexhibition_infor_PrevExhi);
		assertEquals(ExhibitorListView.class.getName(), it.getComponent().getClassName());
		assertEquals("101", it.getStringExtra("serial_data"));
		// dataType carries the resource id R.integer.type_wangJieExh itself, not the integer value
		// it names, and the assert compares against that id.
		assertEquals(R.integer.type_wangJieExh, it.getIntExtra("dataType", 0));
		it = tap(a, R.string.exexhibition_infor_ExhiSite);
		assertEquals(GalleryPhoto.class.getName(), it.getComponent().getClassName());
		// Both picture modules open GalleryPhoto: TYPE_KEY tells which kind, 1 or 4, and
		// SERIALIZABLE_KEY carries its items, 2 and 1 here.
		assertEquals(1, it.getIntExtra(GalleryPhoto.TYPE_KEY, 0));
		assertEquals(2, ((List<?>) it.getSerializableExtra(GalleryPhoto.SERIALIZABLE_KEY)).size());
		it = tap(a, R.string.exexhibition_infor_ExhiComm);
		assertEquals(4, it.getIntExtra(GalleryPhoto.TYPE_KEY, 0));
		assertEquals(1, ((List<?>) it.getSerializableExtra(GalleryPhoto.SERIALIZABLE_KEY)).size());
	}

	@Test
	public void mapAndWeiboHandOffToTheSystem() {
		ExhibitionInforView a = open("101");
		a.findViewById(R.id.hAddressTxt).performClick();
		Intent map = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		// The address becomes a geo URI with 0,0 coordinates and the Uri-encoded address as the
		// query, handed through ACTION_VIEW to any map app.
		assertEquals("geo:0,0?q=" + Uri.encode("杭州市萧山区奔竞大道353号"), map.getDataString());
		assertEquals("http://m.weibo.cn/u/hzhomeexpo", tap(a, R.string.exexhibition_infor_OffiMicr).getDataString());
	}

	@Test
	public void bottomBarReturnsToAMainTab() {
		ExhibitionInforView a = open("101");
		ViewGroup bar = a.findViewById(R.id.bottomLayout);
		// The bottom bar holds five buttons; child 3 starts MainView with tab_position 3 and
		// finishes this screen.
		assertEquals(5, bar.getChildCount());
		bar.getChildAt(3).performClick();
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(MainView.class.getName(), it.getComponent().getClassName());
		assertEquals(3, it.getIntExtra("tab_position", -1));
		assertTrue(a.isFinishing());
	}

	@Test
	public void leavingRecordsTheBrowseHistory() {
		TestUi.login();
		ExhibitionInforView a = open("101");
		// Leaving by the left button records the visit in the background, hence the wait on
		// querCount before reading the record.
		a.findViewById(R.id.leftBtn).performClick();
		assertTrue(a.isFinishing());
		HistoryDao dao = new HistoryDao(app);
		TestUi.await(() -> dao.querCount("501", 1) == 1);
		assertEquals("杭州国际家居用品博览会 2026", dao.queryAll("501", 1).get(0).name);
	}

	@Test
	public void joinsAnExhibitionThroughTheServersForm() throws Exception {
		TestUi.login();
		ExhibitionInforView a = open("101");
		Button join = a.findViewById(R.id.rightBtn2);
		assertEquals("报名", join.getText().toString());
		join.performClick();
		// peekNextStartedActivity leaves the intent queued, so the following
		// getNextStartedActivity still returns it for submitForm.
		TestUi.await(() -> shadowOf(a).peekNextStartedActivity() != null);
		ApplyAct apply = submitForm(shadowOf(a).getNextStartedActivity());
		assertTrue(apply.isFinishing());
		// After the submit, a newly opened screen labels rightBtn2 for check-in.
		assertEquals("签到", ((Button) open("101").findViewById(R.id.rightBtn2)).getText().toString());

		// joined elsewhere: the server's join state sends the user to check-in
		a.getSPF(a).edit().remove("501_exhibition_101").commit();
		// The local flag under 501_exhibition_101 has just been removed, so this screen must learn
		// the join state from the server; the tap then opens UserCheckAct and stores the flag as 1
		// again.
		ExhibitionInforView b = open("101");
		b.findViewById(R.id.rightBtn2).performClick();
		TestUi.await(() -> shadowOf(b).peekNextStartedActivity() != null);
		assertEquals(UserCheckAct.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, b.getSPF(b).getInt("501_exhibition_101", 0));
	}

	@Test
	public void joiningAnEventIsRecordedForTheEvent() throws Exception {
		TestUi.login();
		// EventInforAct takes the exhibition in id and the event in id2, and joining stores its
		// flag under the event id, 201.
		EventInforAct e = Robolectric.buildActivity(EventInforAct.class,
				new Intent(app, EventInforAct.class).putExtra("id", "101").putExtra("id2", "201")).setup().get();
		TestUi.await(() -> loaded(e));
		e.findViewById(R.id.rightBtn2).performClick();
		TestUi.await(() -> shadowOf(e).peekNextStartedActivity() != null);
		ApplyAct apply = submitForm(shadowOf(e).getNextStartedActivity());
		assertTrue(apply.isFinishing());
		assertEquals(1, apply.getSPF(apply).getInt("501_event_201", 0));
	}

	/** Opens ApplyAct, then acts for the browser: posts its form to the server and hands the redirect to the WebView's client. */
	private ApplyAct submitForm(Intent it) throws Exception {
		ApplyAct apply = Robolectric.buildActivity(ApplyAct.class, it).setup().get();
		WebView web = apply.findViewById(R.id.WebView);
		// Robolectric's WebView renders nothing, so the form is taken from the HTML that ApplyAct
		// passed to loadDataWithBaseURL.
		TestUi.await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		StringBuilder form = new StringBuilder();
		// Only hidden inputs written as type, name, value in that order and double-quoted are
		// picked up, and the name must consist of word characters.
		Matcher m = Pattern.compile("<input type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(html);
		while (m.find()) {
			// Pairs are joined with &, the first without one, and each value is URL-encoded as
			// UTF-8: inputs a=1 and b=x y give a=1&b=x+y.
			form.append(form.length() == 0 ? "" : "&").append(m.group(1)).append('=')
					.append(URLEncoder.encode(m.group(2), "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://app.example/api/joinSubmit").openConnection();
		// With redirects not followed, the 302 and its Location header stay readable and can be
		// passed on by hand.
		c.setInstanceFollowRedirects(false);
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes("UTF-8"));
		}
		assertEquals(302, c.getResponseCode());
		// A browser would load the Location after the post; handing it to the WebView's client is
		// what lets ApplyAct react, and the callers see that as the activity finishing.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, c.getHeaderField("Location"));
		return apply;
	}

	private ExhibitionInforView open(String id) {
		ExhibitionInforView a = Robolectric.buildActivity(ExhibitionInforView.class,
				new Intent(app, ExhibitionInforView.class).putExtra("id", id)).setup().get();
		// Once loaded holds, the screen has either shown its data or given up; callers check which
		// state they got.
		TestUi.await(() -> loaded(a));
		return a;
	}

	/** The loading panel is gone, or shows its failure state. */
	private static boolean loaded(Activity a) {
		// Either state ends the wait, so a failed load does not hang a test.
		return a.findViewById(R.id.tipsLayout).getVisibility() == View.GONE
				|| a.findViewById(R.id.progressRetryBtn).getVisibility() == View.VISIBLE;
	}

	private static GridView grid(Activity a) {
		return a.findViewById(R.id.gridViewItem);
	}

	/** Taps the module labelled with the string resid and returns what it started. */
	private static Intent tap(Activity a, int resid) {
		GridView g = grid(a);
		for (int i = 0; i < g.getCount(); i++) {
			// Grid items are string resource ids boxed as Integer, so equals with the int resid
			// compares values; every matching position is clicked.
			if (g.getItemAtPosition(i).equals(resid)) {
				g.performItemClick(null, i, i);
			}
		}
		// getNextStartedActivity removes the intent it returns and gives null when the label was
		// not in the grid.
		return shadowOf(a).getNextStartedActivity();
	}

	/** A finger tap, which unlike performClick() respects setClickable. */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		// This is the same lookup inside a view, used for adapter rows that belong to no activity.
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
