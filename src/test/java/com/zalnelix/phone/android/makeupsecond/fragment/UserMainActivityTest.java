/*
 * Tests the user's own centre against the stub server with user 1 logged in. It covers the member
 * tab of the main screen, profile editing and avatar upload, fans, the favourites lists under
 * network loss and server failure, the growth card and its rules page, and deleting an own
 * article. logIn keeps a deep copy of user 1's record, and restore puts it back and brings the
 * server up again, so edits and failures in one test don't leak into the next. Helpers open the
 * profile or the user tab and wait until server data has filled them. Tests that add rows or
 * favours take them out again in finally blocks.
 */
package com.zalnelix.phone.android.makeupsecond.fragment;

import static com.zalnelix.phone.android.makeupsecond.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bbdtek.android.common.views.pulltorefresh.PullToRefreshListView;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.Screens;
import com.zalnelix.phone.android.makeupsecond.activity.CropImageActivity;
import com.zalnelix.phone.android.makeupsecond.activity.MainActivity;
import com.zalnelix.phone.android.makeupsecond.activity.common.NetworkChangeReceiver;
import com.zalnelix.phone.android.makeupsecond.user.activity.JingChengzhang;
import com.zalnelix.phone.android.makeupsecond.user.activity.JifenRule;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserArticelListActivity;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserCollectListActivityManager;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserFansActivity;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserInfoActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

/** The user's own centre: profile and avatar, favourites, fans, badges, photos, growth and score rules. */
@RunWith(RobolectricTestRunner.class)
public class UserMainActivityTest {
	/**
	 * Deep copy of user 1's record from before the test. restore swaps it back in at the same
	 * position.
	 */
	private JsonObject saved;

	@Before
	public void logIn() {
		StubServer.start();
		Screens.prefs("login_userid=1,first_install_1=false");
		// deepCopy matters here: the profile tests edit the live object, so a shared reference
		// would be restored still edited.
		saved = StubServer.state().find("users", "uid", "1").deepCopy();
	}

	@After
	public void restore() {
		// A test may leave the server down, so it is brought back up before the next one.
		StubServer.setDown(false);
		List<JsonObject> users = StubServer.state().table("users");
		// The copy replaces the current object at the same index, so the table keeps its order.
		// The object found here may be the edited one.
		users.set(users.indexOf(StubServer.state().find("users", "uid", "1")), saved);
	}

	/**
	 * Opens the profile editor and returns once the nickname field has text, which shows the
	 * profile has arrived from the server.
	 */
	private static UserInfoActivity profile() throws Exception {
		UserInfoActivity info = Screens.start(UserInfoActivity.class, new Intent());
		// the save button is set up, and the fields filled, once the profile has come from the server
		EditText nickname = (EditText) info.findViewById(R.id.nickedittx);
		Screens.until(() -> nickname.getText().length() > 0, 20000);
		assertTrue(nickname.isEnabled() && nickname.getText().length() > 0);
		return info;
	}

	/**
	 * Counts the rows of a table whose uid is "1". Every row must have a uid field, or getAsString
	 * fails on the missing value.
	 */
	private static int rowsBy1(String table) {
		int n = 0;
		for (JsonObject row : StubServer.state().table(table)) {
			n += "1".equals(row.get("uid").getAsString()) ? 1 : 0;
		}
		return n;
	}

	/** The user tab of MainActivity, opened by its tab button, once it shows the profile. */
	static UserMainActivity userTab() throws Exception {
		// The tab's activity is found through a page child's name_text view, whose context is the
		// UserMainActivity. The helper returns it only once its data map holds a nickname.
		MainActivity main = Screens.start(MainActivity.class, new Intent());
		main.findViewById(R.id.main_member_tab).performClick();
		ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewpager_all);
		// A one-element array lets the lambda pass the found tab back out, since a local it
		// captures must be effectively final.
		UserMainActivity[] tab = new UserMainActivity[1];
		Screens.until(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				View v = pager.getChildAt(i).findViewById(R.id.name_text);
				if (v != null && v.getContext() instanceof UserMainActivity) {
					tab[0] = (UserMainActivity) v.getContext();
				}
			}
			return tab[0] != null && tab[0].data.get("nickname") != null;
		}, 20000);
		return tab[0];
	}

	/**
	 * Checks the tab's texts and avatar, edits the profile and uploads a cropped avatar. It then
	 * checks the tab picks up both once the editor returns.
	 */
	@Test
	public void theCentreShowsTheProfileAndKeepsAnEditAndANewAvatar() throws Exception {
		UserMainActivity tab = userTab();
		String texts = Screens.texts(tab);
		// The nickname, the 300/500 growth figure and an album count of one must all appear in the
		// tab's texts.
		assertTrue(texts, texts.contains("莉莉") && texts.contains("300/500") && texts.contains("个人相册(1)"));
		// the loaded avatar is the view's background, and no picture is drawn over it
		ImageView avatarView = (ImageView) tab.findViewById(R.id.user_avater);
		Screens.until(() -> avatarView.getBackground() instanceof BitmapDrawable, 20000);
		assertTrue(avatarView.getBackground() instanceof BitmapDrawable && avatarView.getDrawable() == null);

		tab.findViewById(R.id.edit_linear).performClick();
		// The edit row starts the editor for a result. The test starts that editor itself from the
		// same intent, so it can hand the result back later.
		IntentForResult edit = shadowOf(tab).getNextStartedActivityForResult();
		UserInfoActivity info = Screens.start(UserInfoActivity.class, edit.intent);
		Screens.until(() -> info.findViewById(R.id.nickedittx) != null
				&& ((EditText) info.findViewById(R.id.nickedittx)).getText().length() > 0, 20000);
		((EditText) info.findViewById(R.id.nickedittx)).setText("莉莉酱");
		((EditText) info.findViewById(R.id.sigedittx)).setText("今天也要美美的");
		Screens.choose(info, R.id.provinces, "广东");
		info.findViewById(R.id.right_btn).performClick();
		JsonObject user = StubServer.state().find("users", "uid", "1");
		Screens.until(() -> "莉莉酱".equals(user.get("nickname").getAsString()), 20000);
		assertEquals("今天也要美美的", user.get("signature").getAsString());
		assertEquals("广东", user.get("province").getAsString());
		// The saved city must be whatever the city spinner has selected after the province was
		// chosen.
		assertEquals(((Spinner) info.findViewById(R.id.city)).getSelectedItem(), user.get("city").getAsString());

		info.findViewById(R.id.user_img).performClick();
		// Item 1 of the avatar dialog is the album choice, as the ACTION_PICK check below
		// confirms.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The pick result points at a PNG under stubs/server/img. After that the editor starts the
		// cropper for a result.
		shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File("stubs/server/img/pink.png").getAbsoluteFile())));
		IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		CropImageActivity cropper = Screens.start(CropImageActivity.class, crop.intent);
		cropper.findViewById(R.id.btn_modify_avatar_save).performClick();
		// The cropper's result code and intent are handed back to the editor explicitly, since the
		// two screens were started separately.
		shadowOf(info).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		// The upload is done once the stored avatar path contains /upload/.
		Screens.until(() -> user.get("avatar").getAsString().contains("/upload/"), 20000);
		String avatar = user.get("avatar").getAsString();
		assertTrue(avatar, avatar.contains("/upload/"));

		info.finish();
		// A cancelled result with no data is enough for the tab to show the new avatar and
		// nickname, as the waits that follow check.
		shadowOf(tab).receiveResult(edit.intent, Activity.RESULT_CANCELED, null);
		Screens.until(() -> avatar.equals(tab.data.get("avatar")), 20000);
		assertEquals(avatar, tab.data.get("avatar"));
		assertTrue(Screens.texts(tab).contains("莉莉酱"));
	}

	@Test
	public void aTakenNicknameOrABirthdayToComeIsRefused() throws Exception {
		UserInfoActivity info = profile();
		((EditText) info.findViewById(R.id.nickedittx)).setText("安娜");
		info.findViewById(R.id.right_btn).performClick();
		Screens.until(() -> ShadowToast.getLatestToast() != null, 20000);
		assertEquals("昵称重复", toast());
		assertEquals("莉莉", StubServer.state().find("users", "uid", "1").get("nickname").getAsString());

		info.findViewById(R.id.right_btn).performClick();
		info.findViewById(R.id.birthday_layout).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// January 1st of next year. Months are zero-based, so 0 is January, and a birth year after
		// the current one is refused.
		dialog.getDatePicker().updateDate(Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 1);
		dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		Screens.run(100);
		assertEquals("请输入正确的出生年份", toast());
		// The birthday field keeps the value loaded from the server.
		assertEquals("1995-05-20", ((TextView) info.findViewById(R.id.birthtx)).getText().toString());
	}

	@Test
	public void aFanFollowedBackShowsBothWaysAndAFailedUnfollowKeepsIt() throws Exception {
		Activity fans = Screens.start(UserFansActivity.class, new Intent().putExtra("flag", "fans"));
		Screens.until(() -> Screens.texts(fans).contains("安娜"), 20000);
		TextView button = (TextView) fans.findViewById(R.id.user_att_btn);
		// A fan who is already followed back shows the mutual label.
		assertEquals("相互关注", button.getText().toString());
		// With the server down, the unfollow click fails. The label and user 1's following list,
		// which still holds "2", stay as they were.
		StubServer.setDown(true);
		button.performClick();
		Screens.until(() -> ShadowToast.getLatestToast() != null, 20000);
		assertEquals("操作失败", toast());
		assertEquals("相互关注", ((TextView) fans.findViewById(R.id.user_att_btn)).getText().toString());
		assertTrue(StubServer.state().find("users", "uid", "1").getAsJsonArray("following").toString().contains("\"2\""));
	}

	@Test
	public void withNoFavouritesBothListsStayEmptyAndNothingCrashes() throws Exception {
		// Switches to user 3 and removes "3" from every article's and product's favors, so both
		// favourites lists come back empty.
		Screens.prefs("login_userid=3");
		for (String table : new String[] {"articles", "products"}) {
			for (JsonObject row : StubServer.state().table(table)) {
				Store.list(row, "favors").remove(new JsonPrimitive("3"));
			}
		}
		List<Throwable> crashes = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// A crash on another thread doesn't fail the test by itself. The handler collects it so
		// the last assertion does, and finally puts the old handler back.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			UserCollectListActivityManager favourites = Screens.start(UserCollectListActivityManager.class, new Intent());
			Screens.run(2000);
			favourites.findViewById(R.id.tv_collect_ProductsList).performClick();
			Screens.until(() -> Screens.texts(favourites).contains("网络不给力"), 20000);
			String texts = Screens.texts(favourites);
			// The texts must hold the error notice and neither of the texts checked here for list
			// rows.
			assertFalse(texts, texts.contains("浏览") || texts.contains("参考价"));
			assertTrue(texts, texts.contains("网络不给力"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertTrue(String.valueOf(crashes), crashes.isEmpty());
	}

	@Test
	public void favouriteProductsLoadedWithNoNetworkShowOnceTheErrorIsTapped() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null mobile network info makes the device look offline while the product tab first
		// loads.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		UserCollectListActivityManager favourites = Screens.start(UserCollectListActivityManager.class, new Intent());
		favourites.findViewById(R.id.tv_collect_ProductsList).performClick();
		Screens.run(2000);
		// Wi-Fi is then connected and NetworkChangeReceiver is told. After that, the error layout,
		// found through the list's parent, is tapped to retry.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED));
		NetworkChangeReceiver.initState(favourites);
		((View) favourites.findViewById(R.id.product_listView).getParent()).findViewById(R.id.request_error_layout).performClick();
		Screens.until(() -> Screens.texts(favourites).contains("清透粉底液"), 5000);
		assertTrue(Screens.texts(favourites).contains("清透粉底液"));
	}

	@Test
	public void afterAFailedPageOfFavouriteProductsTheNextPullUpLoadsIt() throws Exception {
		UserCollectListActivityManager favourites = Screens.start(UserCollectListActivityManager.class, new Intent());
		favourites.findViewById(R.id.tv_collect_ProductsList).performClick();
		Screens.until(() -> Screens.texts(favourites).contains("清透粉底液"), 20000);
		ListView list = ((PullToRefreshListView) favourites.findViewById(R.id.product_listView)).getRefreshableView();
		// With the server down, the pull-up fails to load the next page. Once user 1 is added to
		// product 2's favors, a second pull-up must fetch that page.
		StubServer.setDown(true);
		HomePagerActivityTest.pullUp(list);
		Screens.until(() -> Screens.texts(favourites).contains("网络不给力"), 20000);
		StubServer.setDown(false);
		JsonObject lipstick = StubServer.state().find("products", "prod_id", "2");
		Store.list(lipstick, "favors").add(new JsonPrimitive("1"));
		try {
			HomePagerActivityTest.pullUp(list);
			Screens.until(() -> Screens.texts(favourites).contains("丝绒口红"), 10000);
			assertTrue(Screens.texts(favourites).contains("丝绒口红"));
		} finally {
			// User 1 is removed from product 2's favors even if the second pull-up never shows the
			// product.
			Store.list(lipstick, "favors").remove(new JsonPrimitive("1"));
		}
	}

	@Test
	public void theGrowthCardCountsWhatTheUserDidByTheScoreRules() throws Exception {
		Activity growth = Screens.start(JingChengzhang.class, new Intent().putExtra("otherUID", "1"));
		Screens.until(() -> Screens.texts(growth).contains("300/500"), 20000);
		// 10 points an article, 2 a comment, 5 an answer (data/elf_scores.json)
		String texts = Screens.texts(growth);
		// For example, with 2 articles, 3 comments and 1 answer by uid 1, the card reads 20, 6 and
		// 5, each on the line after its label.
		assertTrue(texts, texts.contains("发表文章\n" + 10 * rowsBy1("articles") + "\n评论文章\n" + 2 * rowsBy1("comments")
				+ "\n回答问题\n" + 5 * rowsBy1("answers")));
		growth.findViewById(R.id.jifenguize).performClick();
		Activity rules = Screens.follow(5000);
		assertTrue(rules instanceof JifenRule);
		WebView web = (WebView) rules.findViewById(R.id.jifenrule_webView1);
		// The rules page loads its HTML through loadDataWithBaseURL. Waiting for a non-null call
		// means the data is there before it is read.
		Screens.until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, 20000);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("发表文章 +10"));
	}

	@Test
	public void anOwnArticleDeletedFromMyArticlesLeavesTheServer() throws Exception {
		// A copy of article 2 with id 99 and addTime 1800000000. The test deletes the first row
		// and expects 99 gone, so the copy has to come first in the list.
		JsonObject mine = StubServer.state().find("articles", "article_id", "2").deepCopy();
		mine.addProperty("article_id", "99");
		mine.addProperty("title", "今天的新妆");
		mine.addProperty("addTime", "1800000000");
		StubServer.state().table("articles").add(mine);
		try {
			UserArticelListActivity articles = Screens.start(UserArticelListActivity.class, new Intent().putExtra("otheruid", "1"));
			Screens.until(() -> Screens.texts(articles).contains("今天的新妆"), 20000);
			ListView list = (ListView) articles.findViewById(R.id.articel_list);
			Screens.find(list.getChildAt(0), R.id.item_del).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
			Screens.until(() -> StubServer.state().find("articles", "article_id", "99") == null, 20000);
			assertNull(StubServer.state().find("articles", "article_id", "99"));
		} finally {
			// The copy is removed in finally, which does nothing if the deletion already took it
			// out.
			StubServer.state().table("articles").remove(mine);
		}
	}
}
