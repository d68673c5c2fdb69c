/*
 * Runs the older user-list screens as user 1 against StubServer: a favourites list that leads into
 * the article detail, a category dropdown, and the event registration. The mark helper scans the
 * legacy_actions table for user 1's 化妆护理 row with a given "do" value, which lets the tests see
 * that views and likes reached the server. After each test, any user named coco is removed, so the
 * registration test can run again.
 */
package com.zalnelix.phone.android.makeupsecond.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.Screens;
import com.zalnelix.phone.android.makeupsecond.activity.ArticleDetail;
import com.zalnelix.phone.android.makeupsecond.activity.CommentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The old makeupnew.php screens: a user's records open the old article detail, whose like and comment reach the server; the event's registration. */
@RunWith(RobolectricTestRunner.class)
public class UserListActivityTest {

	@Before
	public void logIn() {
		StubServer.start();
		Screens.prefs("login_userid=1,first_install_1=false");
	}

	/** The user registered here leaves the server's users again, so that other tests may register that phone. */
	@After
	public void forgetTheRegisteredUser() {
		// Rows are checked with has("username") first, so users without that property are kept.
		StubServer.state().table("users").removeIf(u -> u.has("username") && "coco".equals(u.get("username").getAsString()));
	}

	private static JsonObject mark(String doing) {
		for (JsonObject a : StubServer.state().table("legacy_actions")) {
			// The first matching row is returned, or null, and the tests poll on that null.
			if ("1".equals(a.get("uid").getAsString()) && "化妆护理".equals(a.get("module").getAsString()) && doing.equals(a.get("do").getAsString())) {
				return a;
			}
		}
		return null;
	}

	@Test
	public void myFavouritesOpenTheArticleWhoseLikeAndCommentReachTheServer() throws Exception {
		UserListActivity favourites = Screens.start(UserListActivity.class, new Intent().putExtra("do", "收藏"));
		Screens.until(() -> Screens.texts(favourites).contains("换季护肤三步"), 20000);
		assertTrue(Screens.texts(favourites).contains("我的收藏"));
		ListView list = (ListView) favourites.findViewById(R.id.list);
		// The view of row 0 comes from the adapter itself, so the click works whether or not the
		// row is attached.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

		ArticleDetail detail = (ArticleDetail) Screens.follow(3000);
		TextView likes = (TextView) detail.findViewById(R.id.like_tx);
		// Both the 浏览 record and the collect count load without blocking, so the test waits for
		// both before it reads the like count.
		Screens.until(() -> mark("浏览") != null && "(1)".equals(((TextView) detail.findViewById(R.id.collect_tx)).getText().toString()), 20000);
		assertEquals("(0)", likes.getText().toString());
		detail.findViewById(R.id.like_btn).performClick();
		Screens.until(() -> "(1)".equals(likes.getText().toString()), 20000);
		// The 赞 record shows that the like reached the server as well as the screen.
		assertNotNull(mark("赞"));

		detail.findViewById(R.id.comment_btn).performClick();
		CommentActivity comment = (CommentActivity) Screens.follow(3000);
		((TextView) comment.findViewById(R.id.edit)).setText("秋天也适用");
		comment.findViewById(R.id.right_btn).performClick();
		Screens.until(comment::isFinishing, 20000);
		// The result is fed back with the detail's recorded request intent, so its result handler
		// reloads the comments. The count then reads (1).
		shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		Screens.until(() -> Screens.texts(detail).contains("秋天也适用"), 20000);
		assertEquals("(1)", ((TextView) detail.findViewById(R.id.comment_tx)).getText().toString());
	}

	@Test
	public void theEventRegistrationChecksTheTextedCodeThenAddsTheUser() throws Exception {
		JsonObject sms = new JsonObject();
		sms.addProperty("mobile", "13900000009");
		// The server holds 246810 for this phone, and the form first submits 135790.
		sms.addProperty("code", "246810");
		StubServer.state().table("sms").add(sms);
		EventUserRegisterActivity register = Screens.start(EventUserRegisterActivity.class, new Intent());
		int[] fields = {R.id.editname, R.id.editpassword, R.id.editnickname, R.id.editphone, R.id.textbirthday, R.id.testnum};
		String[] values = {"coco", "coco123", "可可", "13900000009", "1998-03-04", "135790"};
		// The fields and values arrays are paired by index.
		for (int i = 0; i < fields.length; i++) {
			((TextView) register.findViewById(fields[i])).setText(values[i]);
		}
		register.findViewById(R.id.btnregister).performClick();
		View wrongCode = register.findViewById(R.id.testnumwarm);
		Screens.until(() -> wrongCode.getVisibility() == View.VISIBLE, 20000);
		// A wrong code shows testnumwarm and hides the code field. Tapping the warning brings the
		// field back.
		assertEquals(View.GONE, register.findViewById(R.id.testnum).getVisibility());

		wrongCode.performClick();
		((TextView) register.findViewById(R.id.testnum)).setText("246810");
		register.findViewById(R.id.btnregister).performClick();
		Screens.until(register::isFinishing, 20000);
		JsonObject user = StubServer.state().find("users", "username", "coco");
		// The new user is tagged 注册有礼, and the screen goes on to EnentOverActivity.
		assertEquals("注册有礼", user.get("activity").getAsString());
		assertEquals(EnentOverActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aCategoryPickedInTheDropdownReloadsTheList() throws Exception {
		UserListActivity favourites = Screens.start(UserListActivity.class, new Intent().putExtra("do", "收藏"));
		Screens.until(() -> Screens.texts(favourites).contains("换季护肤三步"), 20000);
		favourites.findViewById(R.id.down_imageView).performClick();
		ListView options = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list);
		// Picking option 3 reloads the list, and after that the favourite article is gone.
		options.performItemClick(options.getAdapter().getView(3, null, options), 3, 3);
		Screens.until(() -> !Screens.texts(favourites).contains("换季护肤三步"), 20000);
		assertFalse(Screens.texts(favourites).contains("换季护肤三步"));
	}
}
