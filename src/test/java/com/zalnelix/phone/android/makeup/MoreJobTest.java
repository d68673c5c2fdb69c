/*
 * Walks the More screen, reached through Welcome and HomeNew, and the hub's title bar. It checks
 * that More's rows open Setting, RecommendAppList, SendFeedback and a login dialog, and that a
 * server rule can hide the recommend row. The tests change shared state in place: StubServer
 * tables and GlobalCache's user info. So @Before logs the user out, and the rule test restores its
 * value in a finally block. read fetches a page over plain HttpURLConnection for the partner-site
 * test.
 */
package com.zalnelix.phone.android.makeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalnelix.phone.android.analysis.common.RecommendAppList;
import com.zalnelix.phone.android.analysis.common.SendFeedback;
import com.zalnelix.phone.android.makeup.util.GlobalCache;
import com.zalnelix.phone.android.makeupsecond.Screens;
import com.zalnelix.phone.android.yaodian.views.DragGrid;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The older version's More screen from its own start: Welcome, then HomeNew's 更多 cell. */
@RunWith(RobolectricTestRunner.class)
public class MoreJobTest {

	@Before
	public void server() {
		StubServer.start();
		// Login state lives in the GlobalCache singleton and outlives a test, so a login made in
		// one test would carry into the next.
		GlobalCache.getInstance().getUserInfo().login = false;
	}

	/** Welcome loads the rules and opens HomeNew, whose 更多 cell opens More. */
	static More openMore() throws Exception {
		Screens.start(Welcome.class, new Intent());
		HomeNew hub = (HomeNew) Screens.follow(20000);
		for (int page = 0; page < hub.pageItems.size(); page++) {
			// pageItems and gridList share page indexes, so the cell found in one page's name list
			// is clicked in the grid at that same index.
			int cell = ((ArrayList) hub.pageItems.get(page)).indexOf("更多");
			if (cell >= 0) {
				DragGrid grid = (DragGrid) hub.gridList.get(page);
				grid.performItemClick(null, cell, cell);
			}
		}
		// The cast fails with ClassCastException if the 更多 cell started any other screen.
		return (More) Screens.follow(3000);
	}

	@Test
	public void moreOpensTheSettingsTheRecommendedAppsAndSendsFeedback() throws Exception {
		More more = openMore();
		assertTrue(Screens.texts(more).contains("精品推荐"));
		more.findViewById(R.id.more_setsys_linearlayout).performClick();
		// follow returns the screen started by the click just made.
		Activity setting = Screens.follow(3000);
		assertTrue(setting instanceof Setting);
		assertTrue(Screens.texts(setting).contains("自动检查更新"));

		more.findViewById(R.id.more_devision_update_relativelayout).performClick();
		RecommendAppList apps = (RecommendAppList) Screens.follow(3000);
		Screens.until(() -> Screens.texts(apps).contains("美甲秀"), 20000);
		assertTrue(Screens.texts(apps).contains("发型屋"));

		more.findViewById(R.id.more_feedback_relativelayout).performClick();
		SendFeedback feedback = (SendFeedback) Screens.follow(3000);
		// The size is taken before sending, so the check expects exactly one new row whatever
		// earlier tests stored.
		int size = StubServer.state().table("feedback").size();
		((EditText) feedback.findViewById(feedback.getResources().getIdentifier("umeng_fb_editTxtFb", "id", feedback.getPackageName())))
				.setText("希望多一些男士护肤的内容");
		// The feedback box and button are looked up by name at run time with getIdentifier instead
		// of through R.
		feedback.findViewById(feedback.getResources().getIdentifier("umeng_fb_btnSendFb", "id", feedback.getPackageName())).performClick();
		Screens.until(() -> "发送成功！".equals(ShadowToast.getTextOfLatestToast()), 20000);
		assertEquals("发送成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(size + 1, StubServer.state().table("feedback").size());
	}

	/** HomeNew's recommend icon stands out on its pink title bar and opens the recommended apps; the page shown has the marked dot. */
	@Test
	public void theHubShowsItsRecommendIconAndMarksThePageShown() throws Exception {
		Screens.start(Welcome.class, new Intent());
		HomeNew hub = (HomeNew) Screens.follow(20000);
		ImageView icon = (ImageView) hub.findViewById(R.id.ico2);
		// The icon's top-left pixel must differ from the bar's colour, which requires the parent's
		// background to be a ColorDrawable.
		assertNotEquals(((ColorDrawable) ((View) icon.getParent()).getBackground()).getColor(), pixel(icon));
		ViewGroup dots = (ViewGroup) hub.findViewById(R.id.indicator);
		assertTrue(dots.getChildAt(0).isSelected());
		// The selected first dot must draw a different image from the unselected second dot.
		assertNotEquals(pixel((ImageView) dots.getChildAt(1)), pixel((ImageView) dots.getChildAt(0)));
		icon.performClick();
		assertTrue(Screens.follow(3000) instanceof RecommendAppList);
	}

	private static int pixel(ImageView image) {
		// getCurrent resolves a state-dependent drawable to the one its current state shows, so a
		// selected dot reads its selected image. A non-bitmap drawable throws ClassCastException.
		return ((BitmapDrawable) image.getDrawable().getCurrent()).getBitmap().getPixel(0, 0);
	}

	@Test
	public void theServersRuleHidesTheRecommendRow() throws Exception {
		JsonObject hide = null;
		// Takes the v1_rules row named 隐藏推荐, the last match winning. With no match, hide stays
		// null and addProperty below throws.
		for (JsonObject rule : StubServer.state().table("v1_rules")) {
			if ("隐藏推荐".equals(rule.get("name").getAsString())) {
				hide = rule;
			}
		}
		// Editing the stored row changes what the server returns when Welcome loads the rules. The
		// finally block puts back "0" because later tests share the table.
		hide.addProperty("value", "1");
		try {
			More more = openMore();
			assertFalse(Screens.texts(more).contains("精品推荐"));
		} finally {
			hide.addProperty("value", "0");
		}
	}

	@Test
	public void theLoginDialogLogsInWithTheRightPasswordOnly() throws Exception {
		More more = openMore();
		more.findViewById(R.id.more_login_relativelayout).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.login_user_editText)).setText("lily");
		((EditText) dialog.findViewById(R.id.login_pass_editText)).setText("654321");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits for any toast starting with 登陆, so the failure text can then be checked exactly
		// instead of only being waited for.
		Screens.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("登陆"), 20000);
		assertEquals("登陆失败，请检查用户名密码是否输入正确！", ShadowToast.getTextOfLatestToast());

		more.findViewById(R.id.more_login_relativelayout).performClick();
		// The second attempt fills the newest dialog, opened by the second click, with the right
		// password.
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.login_user_editText)).setText("lily");
		((EditText) dialog.findViewById(R.id.login_pass_editText)).setText("123456");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.until(() -> "登陆成功！".equals(ShadowToast.getTextOfLatestToast()), 20000);
		assertEquals("退出登陆当前用户：lily", ((TextView) more.findViewById(R.id.more_exit_textview)).getText().toString());
		// The uid comes from the server's login reply and is kept in GlobalCache.
		assertEquals("1", GlobalCache.getInstance().getUserInfo().uid);
	}

	/** The partner-site login is a sign-in service: its stand-in page ends on a refusal, which the screen shows. */
	@Test
	public void thePartnerSiteLoginIsRefused() throws Exception {
		More more = openMore();
		more.findViewById(R.id.more_login_relativelayout).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.findViewById(R.id.other_login_button).performClick();
		MakeupOtherLogin login = (MakeupOtherLogin) Screens.follow(3000);
		WebView web = (WebView) login.findViewById(R.id.posttext);
		String page = shadowOf(web).getLastLoadedUrl();
		// The first URL the WebView loads is the thirdloginsuccess string with "&channel=android"
		// appended.
		assertEquals(login.getString(R.string.thirdloginsuccess) + "&channel=android", page);
		// the WebView follows the page's refresh to where the partner site sends it
		String html = read(page);
		String next = html.substring(html.indexOf("url=") + 4, html.indexOf('"', html.indexOf("url=")));
		// The client's shouldOverrideUrlLoading is called by hand with that target. A true result
		// means the screen handled the URL itself, showing the refusal toast and finishing.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next));
		assertEquals("合作网站帐号登陆失败（-1）", ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing());
		assertFalse(GlobalCache.getInstance().getUserInfo().login);
	}

	static String read(String url) throws Exception {
		// A plain GET whose body is decoded as UTF-8. The stream is closed by try-with-resources.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
