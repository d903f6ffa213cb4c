/*
 * Drives HttpClient end to end against the server that TestServer starts, calling it the way the
 * screens do and checking the codes and beans it hands back. Session state lives in the
 * SessionData singleton, which setUp clears so that every test starts signed out. Per-user calls
 * first go through login(), and joins go through join(), which replays the HTML form by hand. The
 * codes checked are 1 for a reply with content, 0 for an empty one, -500 for a refused request,
 * the HTTP status itself for 404 and 401, and -100 once the server cannot be reached.
 */
package com.dalroro.hzapp.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalroro.android.common.net.ResponseInfo;
import com.dalroro.android.common.utils.PageResult;
import com.dalroro.android.common.utils.Result;
import com.dalroro.hzapp.TestServer;
import com.dalroro.hzapp.bean.AppInfoBean;
import com.dalroro.hzapp.bean.AreasBean;
import com.dalroro.hzapp.bean.CellBean;
import com.dalroro.hzapp.bean.EventBean;
import com.dalroro.hzapp.bean.ExhibitionBean;
import com.dalroro.hzapp.bean.ExhibitorsInforBean;
import com.dalroro.hzapp.bean.MessageBean;
import com.dalroro.hzapp.bean.NotifyBean;
import com.dalroro.hzapp.bean.TypesBean;
import com.dalroro.hzapp.bean.UserBean;
import com.dalroro.hzapp.utils.SessionData;
import com.dalroro.stub.StubServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** HttpClient against the stand-in server, as the screens call it. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
	private Context ctx;
	private HttpClient http;
	private StubServer server;

	@Before
	public void setUp() {
		server = TestServer.start();
		ctx = RuntimeEnvironment.getApplication();
		// Clearing sid and appid matters because SessionData outlives the test, and a leftover sid
		// would turn the 401 checks into successes.
		SessionData.getInstance(ctx).setSid("");
		SessionData.getInstance(ctx).setAppid("");
		http = new HttpClient(ctx);
	}

	private void login() {
		// Per-user calls need the sid that a successful login stores in SessionData.
		assertEquals(1, http.login("demo@example.com", "demo123").getCode());
	}

	@Test
	public void executeMapsEachReplyToItsCode() {
		ResponseInfo info = new ResponseInfo();
		assertEquals(1, http.userIsExist("new@example.com").getCode()); // ok
		assertEquals(-500, http.userIsExist("demo@example.com").getCode()); // failure
		// execute is called directly with a fresh ResponseInfo, so these checks hold for every
		// wrapper built on it: a non-empty array gives code 1 with the JSONArray as the record.
		Result<Object> r = http.execute("http://app.example/api/getHotExpo", "GET", null, null, info);
		assertEquals(1, r.getCode());
		assertTrue(r.getRecord() instanceof JSONArray);
		r = http.execute("http://app.example/api/getExpo", "GET", null, null, info);
		// An empty array still counts as success, but with code 0, which lets callers tell
		// "nothing found" apart from a failure.
		assertEquals(0, r.getCode()); // []
		assertTrue(r.isSuccess());
		assertTrue(http.execute("http://app.example/api/start", "POST", null, null, info).getRecord() instanceof JSONObject);
		// An unknown path passes the HTTP status 404 through as the code.
		assertEquals(404, http.execute("http://app.example/api/nothing", "GET", null, null, info).getCode());

		// 401 on a per-user call without a session; "1" once joined
		assertEquals(401, http.uploadFavor("101", 1, 1));
		// Before login no sid is sent, so both per-user calls return the status 401 rather than a
		// result code.
		assertEquals(401, http.checkJoinState("101", 1));
		login();
		join("101");
		// Once join() has submitted the form, the same join-state query answers with code 1.
		r = http.execute("http://app.example/api/isJoinExpo/101", "GET", null, null, info);
		assertEquals(1, r.getCode());

		TestServer.unreachable();
		// With the server unreachable, start and init both report -100 rather than throwing.
		assertEquals(-100, http.startApp(new AppInfoBean(ctx)).getCode());
		assertEquals(-100, http.initApp(new AppInfoBean(ctx)).getCode());
	}

	@Test
	public void startSignsAndChecksForUpdates() {
		Result<AppInfoBean> start = http.startApp(new AppInfoBean(ctx));
		assertEquals(1, start.getCode());
		String appid = start.getRecord().getAppid();
		// The appid handed out by start must be real: not empty and not the literal "*".
		assertTrue(appid.length() > 0 && !appid.equals("*"));
		assertEquals(1, http.initApp(new AppInfoBean(ctx)).getCode());
		// initApp stores a second id, read through getDalroroAppid, which later calls rely on.
		assertTrue(SessionData.getInstance(ctx).getDalroroAppid().length() > 0);

		AppInfoBean app = new AppInfoBean(ctx);
		Result<JSONObject> update = http.checkUpdate(appid, app.getSoftwareName(), app.getSoftwareVersion());
		// The current version gets update code 1 and a download url. Reporting version "2.0" gets
		// code 0, so no update is offered.
		assertEquals(1, update.getRecord().optInt("code"));
		assertTrue(update.getRecord().optString("url").startsWith("http://"));
		assertEquals(0, http.checkUpdate(appid, app.getSoftwareName(), "2.0").getRecord().optInt("code"));
	}

	@Test
	public void registerThenLoginKeepsTheSession() {
		UserBean u = new UserBean();
		u.Email = "li@example.com";
		u.Pass = "pw";
		u.Name = "李四";
		Result<UserBean> reg = http.register(u);
		assertEquals(1, reg.getCode());
		assertEquals("李四", reg.getRecord().Name);
		String registered = SessionData.getInstance(ctx).getSid();
		// Registering also signs the new user in, so a sid exists before any login call.
		assertTrue(registered.length() > 0); // the new user is signed in
		// A second registration with the same e-mail, and a login with the wrong password, are
		// both refused with -500.
		assertEquals(-500, http.register(u).getCode()); // e-mail taken
		assertEquals(-500, http.login("li@example.com", "wrong").getCode());

		Result<UserBean> login = http.login("li@example.com", "pw");
		assertEquals(reg.getRecord().ID, login.getRecord().ID);
		// A login issues a fresh sid for the same user ID, so the sid from registration is
		// replaced.
		assertFalse(registered.equals(SessionData.getInstance(ctx).getSid()));
		assertEquals("李四", http.viewUserInfo(login.getRecord().ID).getRecord().Name);
	}

	@Test
	public void listsFilterAndPage() {
		List<TypesBean> trades = http.queryTradeCategory(null).getRecords();
		assertEquals(2, trades.size());
		// Trade categories come back nested: each top-level type carries subTypes, each with its
		// own name and count Num.
		assertEquals("家居用品", trades.get(0).subTypes.get(0).getName());
		assertEquals(2, trades.get(0).subTypes.get(0).Num);

		AreasBean hangzhou = http.queryCities("1").getRecords().get(0);
		assertEquals(2, hangzhou.ExbitionNum);
		assertEquals(3, http.queryTimeDur("1").getTotalrecord());

		// Paging: page 1 of size 2 holds 2 of the 3 records, so totalpage is ceil(3/2) = 2, and
		// page 2 holds the 1 left over.
		PageResult<ExhibitionBean> page = http.searchExpos("1", null, null, "", 1, 2);
		assertEquals(2, page.getRecords().size());
		assertEquals(3, page.getTotalrecord());
		assertEquals(2, page.getTotalpage());
		assertEquals(1, http.searchExpos("1", null, null, "", 2, 2).getRecords().size());
		assertEquals("101", http.searchExpos("1", "1", null, "", 1, 20).getRecords().get(0).ID);
		// A filter that matches nothing gives code 0 with no records, not an error.
		assertEquals(0, http.searchExpos("21", "1", null, "", 1, 20).getCode());

		assertEquals(3, http.queryHotExhib().getTotalrecord());
		assertEquals(2, http.queryMessages("101", 1, 20).getTotalrecord());
		// The generic search takes the bean class to build its records from.
		assertEquals("402", http.search(4, "图集", MessageBean.class).getRecords().get(0).ID);
	}

	@Test
	public void detailsCarryTheirNestedLists() {
		// A detail call fills nested lists (pictures, files, hotRecommend) as well as the
		// counters, all from one reply.
		ExhibitionBean e = http.viewExhibInfo("101").getRecord();
		assertEquals(2, e.pictures.size());
		assertEquals(2, e.files.size());
		assertEquals(1, e.hotRecommend.size());
		assertEquals(3, e.CompanyNum);
		assertEquals(2, e.ActivityNum);
		assertEquals(2, e.HistoryCount);
		assertEquals(2, http.queryOldExhibitions("101").getRecords().size());

		assertEquals(2, http.viewEventInfo("201").getRecord().guests.size());
		// Filtered by the given type, exhibition 101 has exactly one event, 202, and the total
		// agrees.
		PageResult<EventBean> corporate = http.queryEventsByExhiId("101", 1, 1, 20);
		assertEquals("202", corporate.getRecords().get(0).ID);
		assertEquals(1, corporate.getTotalrecord());

		ExhibitorsInforBean c = http.viewExhibitorInfo("301", "101").getRecord();
		assertEquals("A101", c.Booth);
		assertEquals(1, c.exhibitionProducts.size());
		assertEquals(3, http.queryCompanyHistory("301").getRecords().size());
		List<CellBean> halls = http.queryExhibitorTypes("101", 2).getRecord();
		assertEquals(2, halls.get(0).count);
		assertEquals(2, http.queryExhibitors("101", "灯具", null, null, 1, 20).getTotalrecord());

		MessageBean images = http.viewMessageInfo("402").getRecord();
		assertEquals(2, images.images.size());
	}

	@Test
	public void favouritesAndJoinsBelongToTheUser() {
		login();
		// uploadFavor takes an id, an entity type (1 for exhibitions, 5 for trade types here) and
		// +1 to add or -1 to remove.
		assertEquals(1, http.uploadFavor("101", 1, 1));
		// The exhibition detail reflects the user's favourite as IsFavor, so it depends on the sid
		// sent with the request.
		assertEquals(1, http.viewExhibInfo("101").getRecord().IsFavor);
		assertEquals(1, http.queryFavor(ExhibitionBean.class, 1, 1, 20).getTotalrecord());
		assertEquals(1, http.uploadFavor("12", 5, 1));
		assertEquals("12", http.queryFavor(TypesBean.class, 5, 1, 100).getRecords().get(0).ID);
		assertEquals(1, http.uploadFavor("101", 1, -1));
		// After removal the favourites query is empty, so the code is 0.
		assertEquals(0, http.queryFavor(ExhibitionBean.class, 1, 1, 20).getCode());

		// Join state is 0 before the join form is submitted and 1 after it.
		assertEquals(0, http.checkJoinState("201", 2));
		join("201");
		assertEquals(1, http.checkJoinState("201", 2));
		assertEquals("201", http.queryApply(EventBean.class, 2).getRecords().get(0).ID);
	}

	@Test
	public void qrCodesLeadToTheirEntity() {
		// uploadBarcode returns a record whose runtime class follows the code in the scanned URL:
		// an exhibition, an exhibitor or an event, hence the casts.
		Object e = http.uploadBarcode("http://m.808jie.example/qr?code=EXPO101").getRecord();
		assertEquals("101", ((ExhibitionBean) e).ID);
		Object c = http.uploadBarcode("http://m.808jie.example/qr?code=COMP301").getRecord();
		assertEquals("101", ((ExhibitorsInforBean) c).ExhibitionID);
		assertEquals("201", ((EventBean) http.uploadBarcode("http://m.808jie.example/qr?code=ACT201").getRecord()).ID);
		// An unknown code yields code 0 and no entity.
		assertEquals(0, http.uploadBarcode("http://m.808jie.example/qr?code=NONE").getCode());
	}

	@Test
	public void noticesComeOneByOneAndFeedbackIsKept() {
		// Notices come one per call: passing the lastTime of the previous result moves on to the
		// next notice, and after the last one the code is 0.
		Result<NotifyBean> first = http.checkNotify(null);
		assertEquals("601", first.getRecord().ID);
		Result<NotifyBean> second = http.checkNotify(first.getLastTime());
		assertEquals("602", second.getRecord().ID);
		assertEquals(0, http.checkNotify(second.getLastTime()).getCode());

		assertEquals(1, http.submitSuggestion("APP1", "", "很好用"));
		// The server keeps the submitted feedback, so the content can be read back from it.
		assertEquals("很好用", server.feedback().get(0).optString("content"));
	}

	/** Does what the join screen's WebView does: load the form and submit it. */
	private void join(String id) {
		// Ids starting with "1" are exhibitions (join type 1); any other id is joined as an event
		// (type 2).
		boolean expo = id.startsWith("1");
		// The form is requested with a return address, and the server redirects there once the
		// form is submitted.
		Result<String> form = http.viewHtmlInfo(http.getJoinUrl(id, expo ? 1 : 2, "http://app.exhibit.example"));
		assertEquals(1, form.getCode());
		try {
			StringBuilder body = new StringBuilder();
			// The pattern picks up name/value pairs only where name comes before value in the same
			// tag. The body keeps a trailing '&'.
			Matcher m = Pattern.compile("name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(form.getRecord());
			while (m.find()) body.append(m.group(1)).append('=').append(URLEncoder.encode(m.group(2), "UTF-8")).append('&');
			HttpURLConnection c = (HttpURLConnection) new URL("http://app.example/api/joinSubmit").openConnection();
			// Redirects are not followed, so the Location header of the reply can be read.
			c.setInstanceFollowRedirects(false);
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = c.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// A successful submit redirects to the return address with code=1 appended.
			assertEquals("http://app.exhibit.example?code=1", c.getHeaderField("Location"));
		} catch (Exception ex) {
			// Wrapping the checked exception makes an I/O failure fail the test.
			throw new RuntimeException(ex);
		}
	}
}
