/*
 * Runs the account screens under Robolectric against TestServer: logging in, registering, the mine
 * tab (ProfileAct) and the screens it opens, and logging out. Each flow builds the next activity
 * from the intent that the previous one queued, read through next(). Server work runs in the
 * background, so results are awaited with TestUi.await. Outcomes are checked in the "hyt" shared
 * preferences, SessionData, and the UserDao, NotepadDao and HistoryDao tables.
 */
package com.dalroro.hzapp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.dalroro.hzapp.R;
import com.dalroro.hzapp.TestServer;
import com.dalroro.hzapp.TestUi;
import com.dalroro.hzapp.bean.HistoryBean;
import com.dalroro.hzapp.bean.NotepadBean;
import com.dalroro.hzapp.dao.DBHelper;
import com.dalroro.hzapp.dao.impl.HistoryDao;
import com.dalroro.hzapp.dao.impl.NotepadDao;
import com.dalroro.hzapp.dao.impl.UserDao;
import com.dalroro.hzapp.net.HttpClient;
import com.dalroro.hzapp.utils.SessionData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Logging in, registering, and the mine tab with the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private SharedPreferences sp;

	@Before
	public void setUp() {
		TestServer.start();
		new DBHelper(RuntimeEnvironment.getApplication()).close();
		// The tests read what login and logout write here: uid, user_name and the per-user
		// counters.
		sp = RuntimeEnvironment.getApplication().getSharedPreferences("hyt", 0);
	}

	@Test
	public void loginFromTheMineTabKeepsTheUser() {
		NotepadDao notes = new NotepadDao(RuntimeEnvironment.getApplication());
		// The notes are saved with an empty uid, before anyone is signed in.
		notes.addNote(note("301"), "");
		notes.addNote(note("302"), "");
		ActivityController<ProfileAct> tab = Robolectric.buildActivity(ProfileAct.class).setup();
		// Signed out, the right button starts the login screen, which is then built from that
		// queued intent.
		tab.get().findViewById(R.id.rightBtn).performClick();
		UserLoginAct login = Robolectric.buildActivity(UserLoginAct.class, next(tab.get())).setup().get();
		logIn(login, "demo@example.com", "demo123");
		// The login screen finishes only after a successful reply, so waiting for that orders the
		// checks below.
		TestUi.await(login::isFinishing);
		assertEquals("登录成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("501", sp.getString("uid", null));
		assertEquals("张三", sp.getString("user_name", null));
		assertEquals("501", SessionData.getInstance(login).getUid());
		assertFalse(SessionData.getInstance(login).getSid().isEmpty());
		// Login also caches the user's profile in UserDao under the uid.
		assertEquals("13800000000", new UserDao(login).queryAll("501").MP);

		// Pausing and resuming the tab makes it reread the signed-in state; the title, button and
		// counts below depend on that.
		tab.pause().resume();
		assertEquals("demo@example.com", text(tab.get(), R.id.titleTxt));
		assertEquals("退 出", text(tab.get(), R.id.rightBtn));
		assertEquals("我的笔记(2)", text(tab.get(), R.id.noteTxt)); // notes written before login are the user's
	}

	@Test
	public void registerShowsTheCheckInCodeAndTheNewUserCanLogIn() {
		UserLoginAct login = Robolectric.buildActivity(UserLoginAct.class).setup().get();
		login.findViewById(R.id.register808Jie).performClick();
		UserRegisterAct form = Robolectric.buildActivity(UserRegisterAct.class, next(login)).setup().get();
		register(form, "li@example.com", "secret1", "secret1");
		((EditText) form.findViewById(R.id.nameEdit)).setText("李四");
		form.findViewById(R.id.rightBtn).performClick();
		TestUi.await(form::isFinishing);
		String uid = sp.getString("uid", null);
		UserCheckAct check = Robolectric.buildActivity(UserCheckAct.class, next(form)).setup().get();
		// The check-in screen tags its image view with the QR url built from the new uid, which
		// stands in for the image itself.
		assertEquals("http://app.example/files/qr.png?uid=" + uid, check.findViewById(R.id.qrImg).getTag());

		// The login screen built at the start is reused, so the new account is tried on the same
		// form.
		logIn(login, "li@example.com", "secret1");
		TestUi.await(login::isFinishing);
		assertEquals(uid, sp.getString("uid", null));
		assertEquals("李四", sp.getString("user_name", null));
	}

	@Test
	public void mineTabCountsAndOpensTheUsersScreensThenLogsOut() {
		ProfileAct out = Robolectric.buildActivity(ProfileAct.class).setup().get();
		assertEquals("我的关注(0)", text(out, R.id.attendTxt));
		out.findViewById(R.id.noteTxt).performClick();
		// Signed out, tapping notes raises a dialog whose confirm button opens the login screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn).performClick();
		assertEquals(UserLoginAct.class.getName(), next(out).getComponent().getClassName());

		TestUi.login();
		new HttpClient(out).uploadFavor("101", 1, 1);
		// The counters are keyed by name plus uid 501. With these values the attend count comes to
		// 3 and the applied-events count to 2.
		sp.edit().putInt("favor_zhanlan_501", 2).putInt("favor_zixun_501", 1).putInt("apply_huodong_501", 2).commit();
		HistoryDao history = new HistoryDao(out);
		history.save(visit("301"));
		history.save(visit("302"));
		new NotepadDao(out).addNote(note("301"), "501");
		// A new ProfileAct is built so that its counts are read after all the data above is in
		// place.
		ProfileAct mine = Robolectric.buildActivity(ProfileAct.class).setup().get();
		assertEquals("我的关注(3)", text(mine, R.id.attendTxt));
		assertEquals("浏览记录(2)", text(mine, R.id.browseTxt));
		assertEquals("我的笔记(1)", text(mine, R.id.noteTxt));
		assertEquals("报名的活动(2)", text(mine, R.id.bmEventTxt));

		mine.findViewById(R.id.profileTxt).performClick();
		UserInfor info = Robolectric.buildActivity(UserInfor.class, next(mine)).setup().get();
		// The profile screen shows layout2 only after its data has arrived.
		TestUi.await(() -> info.findViewById(R.id.layout2).isShown());
		assertEquals("公司:杭州木艺家具有限公司", text(info, R.id.compTxt));
		assertOpens(mine, R.id.attendTxt, RecordTabAct.class, 1);
		assertOpens(mine, R.id.browseTxt, RecordTabAct.class, 2);
		assertOpens(mine, R.id.bmzhanHuiTxt, RecordListView.class, 1);
		assertOpens(mine, R.id.bmEventTxt, RecordListView.class, 2);
		assertOpens(mine, R.id.noteTxt, NoteExhibitorListView.class, 3);
		assertOpens(mine, R.id.setGanxqTxt, TradeConTabView.class, 0);

		mine.findViewById(R.id.rightBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn).performClick();
		assertEquals("已成功退出!", ShadowToast.getTextOfLatestToast());
		// Logging out writes an empty uid rather than removing the key.
		assertEquals("", sp.getString("uid", null));
		assertEquals("登 录", text(mine, R.id.rightBtn));
		assertEquals("我的关注(0)", text(mine, R.id.attendTxt));
		ExhibitionInforView expo = Robolectric.buildActivity(ExhibitionInforView.class, new Intent().putExtra("id", "101")).setup().get();
		TestUi.settle();
		// After logout the exhibition screen shows the follow label again, since no session is
		// sent.
		assertEquals("关注", text(expo, R.id.rightBtn));
	}

	@Test
	public void profileNotStoredLocallyComesFromTheServer() {
		sp.edit().putString("uid", "501").commit();
		// Only uid is stored, so the profile screen has to fetch the rest from the server.
		UserInfor info = Robolectric.buildActivity(UserInfor.class).setup().get();
		TestUi.await(() -> info.findViewById(R.id.layout2).isShown());
		assertEquals("姓名:张三", text(info, R.id.userNameTxt));
		// The fetched profile, including its QR url, is then cached in UserDao.
		assertEquals("http://app.example/files/qr.png?uid=501", new UserDao(info).queryAll("501").qr);
	}

	@Test
	public void emptyEmailOrPasswordIsNotSent() {
		UserLoginAct login = Robolectric.buildActivity(UserLoginAct.class).setup().get();
		logIn(login, "", "demo123");
		// Empty fields are caught on the form: the error is set on the field and no request
		// starts.
		assertEquals("用户名不能空!", ((EditText) login.findViewById(R.id.userNameEdit)).getError().toString());
		logIn(login, "demo@example.com", "");
		assertEquals("密码不正确!", ((EditText) login.findViewById(R.id.password)).getError().toString());
		UserRegisterAct form = Robolectric.buildActivity(UserRegisterAct.class).setup().get();
		register(form, "li@example.com", "", "");
		form.findViewById(R.id.rightBtn).performClick();
		assertEquals("密码不能为空,最少要6个字符!", ((EditText) form.findViewById(R.id.passwordEdit)).getError().toString());
		// No progress dialog was ever shown, which confirms nothing was sent.
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(login.isFinishing() || form.isFinishing());
	}

	@Test
	public void wrongPasswordFails() {
		UserLoginAct login = Robolectric.buildActivity(UserLoginAct.class).setup().get();
		logIn(login, "demo@example.com", "demo124");
		// Only the toast reports the failure, so the test waits for it.
		TestUi.await(() -> "登录失败!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		// A failed login writes no uid at all.
		assertNull(sp.getString("uid", null));
	}

	@Test
	public void takenEmailIsRefused() {
		UserRegisterAct form = Robolectric.buildActivity(UserRegisterAct.class).setup().get();
		register(form, "demo@example.com", "secret1", "secret1");
		form.findViewById(R.id.rightBtn).performClick();
		EditText email = (EditText) form.findViewById(R.id.emailEdit);
		// The taken-address error arrives from the server, so it is set on the e-mail field later
		// than the click.
		TestUi.await(() -> email.getError() != null);
		assertEquals("邮箱已经被占用,请使用其他邮箱!", email.getError().toString());
		assertFalse(form.isFinishing());
		assertNull(sp.getString("uid", null));
	}

	private static void logIn(UserLoginAct login, String email, String password) {
		((EditText) login.findViewById(R.id.userNameEdit)).setText(email);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.loginBtn).performClick();
	}

	private static void register(UserRegisterAct form, String email, String password, String repeat) {
		((EditText) form.findViewById(R.id.emailEdit)).setText(email);
		((EditText) form.findViewById(R.id.passwordEdit)).setText(password);
		((EditText) form.findViewById(R.id.repeatPasswordEdit)).setText(repeat);
	}

	/** Clicks an item and checks the screen it starts and the dataType it passes. */
	private static void assertOpens(Activity from, int id, Class<?> screen, int dataType) {
		from.findViewById(id).performClick();
		Intent it = next(from);
		assertEquals(screen.getName(), it.getComponent().getClassName());
		// A missing dataType extra reads as 0, which is also the value expected for the interest
		// screen.
		assertEquals(dataType, it.getIntExtra("dataType", 0));
	}

	private static Intent next(Activity act) {
		return shadowOf(act).getNextStartedActivity();
	}

	private static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	private static NotepadBean note(String company) {
		NotepadBean b = new NotepadBean();
		// The note's sid is the exhibitor id, and type 3 marks an exhibitor note.
		b.sid = company;
		b.type = 3;
		b.note = "看样品";
		return b;
	}

	private static HistoryBean visit(String company) {
		HistoryBean b = new HistoryBean();
		b.uid = "501";
		b.srcId = company;
		b.exhId = "101";
		// Visits are recorded for user 501 on exhibitors (type 3) of exhibition 101, so they count
		// in the browse total.
		b.type = 3;
		return b;
	}
}
