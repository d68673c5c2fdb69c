/*
 * Tests logging in, registering, recovering names and passwords, and following recommended users,
 * against StubServer. Before each test the size of the users table is recorded. Afterwards the
 * table is cut back to that size, the server is marked up again and the sms table is emptied, so
 * any rows a test adds go away. The click-and-wait helpers clear old toasts or look up texted
 * phones, so each assertion waits on what its own click caused. Logins are checked through the
 * login_userid pref, read with "" as the default.
 */
package com.zalnelix.phone.android.makeupsecond.user.activity;

import static com.zalnelix.phone.android.makeupsecond.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.Screens;
import com.zalnelix.phone.android.makeupsecond.activity.MainActivity;
import com.zalnelix.phone.android.makeupsecond.more.activity.FindName;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.view.CameraDialog;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

/** Logging in, registering and following the recommended users, and the rules the server and screens keep. */
@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityTest {
	private int users;

	@Before
	public void startServer() {
		StubServer.start();
		// This works only if new users are appended to the end of the table, which the cut in
		// restore relies on.
		users = StubServer.state().table("users").size();
		Screens.prefs("first_install_1=false");
	}

	@After
	public void restore() {
		StubServer.setDown(false);
		List<JsonObject> rows = StubServer.state().table("users");
		// Cutting the list at the recorded size removes the users this test added.
		rows.subList(users, rows.size()).clear();
		StubServer.state().table("sms").clear();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String pref(String key) {
		// An absent pref reads as "", which the failure asserts compare against.
		return PreferenceUtil.getAgency(RuntimeEnvironment.getApplication()).getShared(RuntimeEnvironment.getApplication(), key, "");
	}

	/** Clicks and waits for the toast the screen shows. */
	private static void clickShows(Activity a, int id, String text) throws InterruptedException {
		// Clearing the toasts first means one from an earlier click cannot satisfy the wait.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		Screens.until(() -> ShadowToast.getLatestToast() != null && text.equals(toast()), 20000);
		// The condition is repeated as an assertion, so a timeout shows the toast that was
		// actually shown.
		assertEquals(text, ShadowToast.getLatestToast() == null ? null : toast());
	}

	/** Clicks and waits until the server holds a text to that phone. */
	private static JsonObject clickTexts(Activity a, int id, String mobile) throws InterruptedException {
		a.findViewById(id).performClick();
		Screens.until(() -> StubServer.state().find("sms", "mobile", mobile) != null, 20000);
		// The sms row is returned so that its code or text can be checked.
		return StubServer.state().find("sms", "mobile", mobile);
	}

	@Test
	public void theFirstLoginScreenLogsInAndGoesOn() throws Exception {
		UserLoginFirstActivity first = Screens.start(UserLoginFirstActivity.class, new Intent());
		first.findViewById(R.id.btn_login).performClick();
		Activity login = Screens.follow(1000);
		type(login, R.id.editname, "anna");
		type(login, R.id.editpassword, "abc123");
		login.findViewById(R.id.btnlogin).performClick();
		Screens.until(login::isFinishing, 20000);
		assertEquals("登录成功", toast());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("2", pref("login_userid"));
		assertEquals("安娜", pref("login_nickname"));
		// The device_id is written after the login finishes, so the test waits for it.
		Screens.until(() -> StubServer.state().find("users", "uid", "2").has("device_id"), 20000);
		assertTrue(StubServer.state().find("users", "uid", "2").has("device_id"));

		// The login result is passed back by hand, and the first screen then finishes with
		// RESULT_OK itself.
		shadowOf(first).receiveResult(new Intent(first, UserLoginActivity.class), Activity.RESULT_OK, null);
		assertTrue(first.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());
	}

	@Test
	public void aNewUserRegistersFromAScreenThatNeedsOneAndThatScreenGoesOn() throws Exception {
		MainActivity main = Screens.start(MainActivity.class, new Intent());
		// The activity tab needs a login, so it opens the login screen.
		main.findViewById(R.id.activity_tab_iv).performClick();
		Activity login = Screens.follow(1000);
		login.findViewById(R.id.btnregister).performClick();
		Activity register = Screens.follow(1000);
		type(register, R.id.editname, "13900000009");
		type(register, R.id.editpassword, "secret9");
		type(register, R.id.textbirthday, "1999-09-09");
		register.findViewById(R.id.et_gender_info_woman).performClick();
		register.findViewById(R.id.btnregister).performClick();
		// The long bound covers the server call before the fans screen starts.
		Activity fans = Screens.follow(20000);
		assertTrue(fans instanceof UserFansActivity);
		assertEquals("注册成功", toast());
		JsonObject user = StubServer.state().find("users", "username", "13900000009");
		assertEquals("secret9", user.get("password").getAsString());
		assertEquals("1999-09-09", user.get("birthday").getAsString());
		assertEquals(user.get("uid").getAsString(), pref("login_userid"));

		GridView grid = (GridView) fans.findViewById(R.id.daren_group_grid);
		Screens.until(() -> grid.getChildCount() > 0, 20000);
		// The first recommended user is picked, and that user is uid 2, as the following check
		// shows.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		fans.findViewById(R.id.attrall_tuijian_btn).performClick();
		Screens.until(fans::isFinishing, 20000);
		assertTrue(Store.has(StubServer.state().find("users", "username", "13900000009"), "following", "2"));
		assertEquals(Activity.RESULT_OK, shadowOf(fans).getResultCode());
		shadowOf(register).receiveResult(new Intent(register, UserFansActivity.class), Activity.RESULT_OK, null);
		// The results are passed back along the chain: fans to register, then register's result
		// code to login, which then finishes.
		shadowOf(login).receiveResult(new Intent(login, UserRegisterActivity.class), shadowOf(register).getResultCode(), null);
		assertTrue(login.isFinishing());
		// the new user's centre opens with a new account's score, coins and colour
		main.findViewById(R.id.main_member_tab).performClick();
		Screens.until(() -> Screens.texts(main).contains("13900000009"), 20000);
		assertTrue(Screens.texts(main).contains("13900000009"));
		main.findViewById(R.id.activity_tab_iv).performClick();
		// Once logged in, the activity tab opens CameraDialog instead of the login screen.
		assertTrue(ShadowDialog.getLatestDialog() instanceof CameraDialog && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void loginRefusesAWrongPasswordAnEmptyFieldAnUnknownUserAndTheRefusingSignIns() throws Exception {
		Activity login = Screens.start(UserLoginActivity.class, new Intent());
		// The fields are checked in this order: empty name, empty password, wrong password,
		// unknown user. Both third-party sign-ins show 登录失败.
		clickShows(login, R.id.btnlogin, "用户名不能为空");
		type(login, R.id.editname, "lily");
		clickShows(login, R.id.btnlogin, "密码不能为空");
		type(login, R.id.editpassword, "654321");
		clickShows(login, R.id.btnlogin, "密码错误");
		type(login, R.id.editname, "nobody");
		clickShows(login, R.id.btnlogin, "不存在此用户");
		clickShows(login, R.id.qqloin, "登录失败");
		clickShows(login, R.id.sinaloin, "登录失败");
		assertFalse(login.isFinishing());
		assertEquals("", pref("login_userid"));

		type(login, R.id.editname, "lily");
		type(login, R.id.editpassword, "123456");
		login.findViewById(R.id.btnlogin).performClick();
		Screens.until(login::isFinishing, 20000);
		assertEquals("1", pref("login_userid"));
	}

	@Test
	public void registerRefusesATakenNameABadNameAShortPasswordAndABadPhone() throws Exception {
		Activity register = Screens.start(UserRegisterActivity.class, new Intent());
		type(register, R.id.editname, "13800000001");
		type(register, R.id.editpassword, "secret9");
		type(register, R.id.textbirthday, "1999-09-09");
		// 13800000001 is a phone that is already registered, so it is refused as a duplicate.
		clickShows(register, R.id.btnregister, "手机号重复");
		JsonObject taken = new JsonObject();
		taken.addProperty("username", "mei@mail.example");
		StubServer.state().table("users").add(taken);
		type(register, R.id.editname, "mei@mail.example");
		clickShows(register, R.id.btnregister, "已经存在此用户");
		type(register, R.id.editname, "lily");
		clickShows(register, R.id.btnregister, "请输入正确的用户名");
		type(register, R.id.editname, "13900000009");
		type(register, R.id.editpassword, "12345");
		clickShows(register, R.id.btnregister, "密码必须大于6位");
		// Only the row added by hand has grown the table. None of the attempts registered a user.
		assertEquals(users + 1, StubServer.state().table("users").size());

		type(register, R.id.editphone, "1390000");
		// A 7-digit phone is refused. A second send to the same phone is refused within the
		// window.
		clickShows(register, R.id.gettestbtn, "请输入正确的手机号码");
		type(register, R.id.editphone, "13900000009");
		clickShows(register, R.id.gettestbtn, "验证码发送成功请等待接收");
		assertNotNull(StubServer.state().find("sms", "mobile", "13900000009").get("code"));
		clickShows(register, R.id.gettestbtn, "5分钟内不允许重复发送");
	}

	@Test
	public void aRegisteredUserLogsOutAndInAgainWithThatPassword() throws Exception {
		Activity register = Screens.start(UserRegisterActivity.class, new Intent());
		type(register, R.id.editname, "mei@mail.example");
		type(register, R.id.editpassword, "meimei");
		type(register, R.id.textbirthday, "2000-01-01");
		clickShows(register, R.id.btnregister, "注册成功");
		String uid = pref("login_userid");
		assertEquals(StubServer.state().find("users", "username", "mei@mail.example").get("uid").getAsString(), uid);
		// Clearing these prefs acts as a logout.
		Screens.prefs("login_userid=,login_username=");

		Activity login = Screens.start(UserLoginActivity.class, new Intent());
		type(login, R.id.editname, "mei@mail.example");
		// A prefix of the password is still refused.
		type(login, R.id.editpassword, "meime");
		clickShows(login, R.id.btnlogin, "密码错误");
		type(login, R.id.editpassword, "meimei");
		login.findViewById(R.id.btnlogin).performClick();
		Screens.until(login::isFinishing, 20000);
		assertEquals(uid, pref("login_userid"));
	}

	@Test
	public void aForgottenPasswordOrNameIsTextedToTheUsersPhone() throws Exception {
		Activity forgot = Screens.start(ForgotPassword.class, new Intent());
		type(forgot, R.id.editname, "13800000002");
		// The text holds the username and the password joined by a space.
		assertEquals("anna abc123", clickTexts(forgot, R.id.btn_send, "13800000002").get("text").getAsString());
		type(forgot, R.id.editname, "13800000099");
		clickShows(forgot, R.id.btn_send, "用户不存在");

		Activity find = Screens.start(FindName.class, new Intent());
		type(find, R.id.editphone, "1380000");
		// A 7-digit phone is refused here as well.
		clickShows(find, R.id.button_send, "请填写正确的手机号码");
		type(find, R.id.editphone, "13800000003");
		assertEquals("mia mia888", clickTexts(find, R.id.button_send, "13800000003").get("text").getAsString());
	}

	@Test
	public void withTheServerUnreachableLoginAndRegisterFailAndStay() throws Exception {
		// Login and registration both fail with the server down, and restore marks it up again.
		StubServer.setDown(true);
		Activity login = Screens.start(UserLoginActivity.class, new Intent());
		type(login, R.id.editname, "lily");
		type(login, R.id.editpassword, "123456");
		clickShows(login, R.id.btnlogin, "登录失败请重新尝试");
		assertFalse(login.isFinishing());

		Activity register = Screens.start(UserRegisterActivity.class, new Intent());
		type(register, R.id.editname, "13900000009");
		type(register, R.id.editpassword, "secret9");
		type(register, R.id.textbirthday, "1999-09-09");
		clickShows(register, R.id.btnregister, "注册失败请重新尝试");
		// The failed attempts leave no login behind.
		assertEquals("", pref("login_userid"));
	}
}
