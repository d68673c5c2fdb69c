/*
 * Drives the Welcome splash under Robolectric against a local StubServer and checks where each
 * start leads: the ad, the home page, the first login screen or the guide, and also push links and
 * an unreachable server. Each test sets the app's preferences with Screens.prefs, starts Welcome,
 * then walks the chain of started screens with Screens.follow, each call taking the next one
 * within a wait limit. The server's up state and its ads table are put back after every test.
 */
package com.zalnelix.phone.android.makeupsecond.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.google.gson.JsonObject;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.Screens;
import com.zalnelix.phone.android.makeupsecond.index.activity.AdActivity;
import com.zalnelix.phone.android.makeupsecond.index.activity.GuideActivity;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserLoginFirstActivity;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

/** The start: splash, device report, ad, then the home page or the first login screen; push links. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
	/**
	 * A list copy of the server's ads rows whose rows are shared, so a test that changes an ad
	 * puts a deep copy in the row's place rather than editing it, or restore could not undo the
	 * change.
	 */
	private List<JsonObject> ads;

	@Before
	public void startServer() {
		StubServer.start();
		ads = new ArrayList<JsonObject>(StubServer.state().table("ads"));
	}

	@After
	public void restore() {
		StubServer.setDown(false);
		// Clears and refills the live table instead of replacing it, because the tests reach the
		// server's data only through the list that table returns.
		StubServer.state().table("ads").clear();
		StubServer.state().table("ads").addAll(ads);
	}

	@Test
	public void startShowsTheAdThenTheHomeFeed() throws Exception {
		// Logged in as user 1 with the first-install flag off, so the guide is skipped;
		// theGuideShowsOnTheFirstStartOnly sets neither and gets the guide.
		Screens.prefs("login_userid=1,first_install_1=false");
		// A fixed device id lets the device report that the splash sends be found afterwards in
		// the devices table under the key imie.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId("860000000000001");
		Activity welcome = Screens.start(Welcome.class, new Intent());
		assertTrue(Screens.texts(welcome).contains("美妆"));

		// The splash hands over to the ad, and the ad to the home page; each follow takes the next
		// started screen in turn.
		Activity ad = Screens.follow(20000);
		assertTrue(ad instanceof AdActivity);
		final Activity main = Screens.follow(20000);
		assertTrue(main instanceof MainActivity);
		// Waits for a feed title from the server, then asserts with the screen's text as the
		// message, so a failure shows what was on it.
		Screens.until(() -> Screens.texts(main).contains("通勤穿搭小心得"), 20000);
		String texts = Screens.texts(main);
		assertTrue(texts, texts.contains("通勤穿搭小心得"));
		assertNotNull(StubServer.state().find("devices", "imie", "860000000000001"));
	}

	@Test
	public void tappingTheAdOpensItsTargetOverTheHomePage() throws Exception {
		Screens.prefs("login_userid=1,first_install_1=false");
		Screens.start(Welcome.class, new Intent());
		Activity ad = Screens.follow(20000);
		// Reads the click counter before the tap, so the check below asks for exactly one more
		// click whatever earlier tests recorded.
		int clicks = StubServer.state().counted("adv_click:1");
		ad.findViewById(R.id.canjia_button).performClick();
		// Started screens are taken in start order: the article the ad names (aid 1) comes before
		// the home page.
		Intent target = shadowOf(ad).getNextStartedActivity();
		assertEquals(ArticalDetailActivity.class.getName(), target.getComponent().getClassName());
		assertEquals("1", target.getStringExtra("aid"));
		assertEquals(MainActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
		// After the count rises, a further run checks that the click was counted once and that the
		// ad's own timer starts no second screen.
		Screens.until(() -> StubServer.state().counted("adv_click:1") > clicks, 20000);
		Screens.run(3500);
		assertEquals(clicks + 1, StubServer.state().counted("adv_click:1"));
		assertNull(shadowOf(ad).getNextStartedActivity());
	}

	/** A tap on an ad whose target the app doesn't know leaves the ad for the home page when its time is up. */
	@Test
	public void tappingAnAdWithAnUnknownTargetStillEndsOnTheHomePage() throws Exception {
		// A deep copy with an unknown jump type takes the first ad's place, which leaves the saved
		// row as it was for restore.
		JsonObject unknown = ads.get(0).deepCopy();
		unknown.addProperty("jump_type", "6");
		StubServer.state().table("ads").set(0, unknown);
		Screens.prefs("login_userid=1,first_install_1=false");
		Screens.start(Welcome.class, new Intent());
		Activity ad = Screens.follow(20000);
		ad.findViewById(R.id.canjia_button).performClick();
		assertTrue(Screens.follow(5000) instanceof MainActivity);
	}

	@Test
	public void withoutAnAdTheLoginDecidesTheNextScreen() throws Exception {
		StubServer.state().table("ads").clear();
		Screens.prefs("first_install_1=false");
		Welcome welcome = Screens.start(Welcome.class, new Intent());
		// The login screen is started for a result, so the test waits on that queue rather than on
		// follow.
		Screens.until(() -> shadowOf(welcome).peekNextStartedActivityForResult() != null, 20000);
		ShadowActivity.IntentForResult login = shadowOf(welcome).getNextStartedActivityForResult();
		assertEquals(UserLoginFirstActivity.class.getName(), login.intent.getComponent().getClassName());
		// after the first login the splash goes on to the home page
		shadowOf(welcome).receiveResult(login.intent, Activity.RESULT_OK, null);
		assertTrue(Screens.follow(500) instanceof MainActivity);

		// A second start with user 2 logged in and still no ad goes straight to the home page; the
		// application's record of started screens is cleared first, so only the new run's starts
		// remain.
		Screens.prefs("login_userid=2");
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		Screens.start(Welcome.class, new Intent());
		assertTrue(Screens.follow(20000) instanceof MainActivity);
	}

	@Test
	public void theGuideShowsOnTheFirstStartOnly() throws Exception {
		Activity welcome = Screens.start(Welcome.class, new Intent());
		Activity guide = Screens.follow(20000);
		assertTrue(guide instanceof GuideActivity);
		// The first-install flag is already cleared while the guide is still showing.
		assertTrue(!StringUtil.isFirstInstall(RuntimeEnvironment.getApplication()));
		ViewPager pages = (ViewPager) guide.findViewById(R.id.viewpager);
		// Moves to the third page and taps whichever page view shows its start button, since the
		// pager's children need not be in page order.
		pages.setCurrentItem(2);
		Screens.run(300);
		for (int i = 0; i < pages.getChildCount(); i++) {
			View start = pages.getChildAt(i).findViewById(R.id.guide_start);
			if (start.getVisibility() == View.VISIBLE) {
				start.performClick();
			}
		}
		assertTrue(Screens.follow(500) instanceof MainActivity);
		assertTrue(welcome.isFinishing());

		Screens.start(Welcome.class, new Intent());
		assertTrue(Screens.follow(20000) instanceof AdActivity);
	}

	@Test
	public void aPushLinkOpensTheHomePageThenItsTarget() throws Exception {
		Screens.prefs("login_userid=1,first_install_1=false");
		Intent push = new Intent().putExtra("url", "makeup://article?id=2&module=fsdp").putExtra("msg_id", "7");
		Welcome welcome = Screens.start(Welcome.class, push);

		// With a link, the splash starts the article and then the home page at once, with no wait,
		// and then finishes.
		Intent article = shadowOf(welcome).getNextStartedActivity();
		assertEquals(ArticalDetailActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("2", article.getStringExtra("aid"));
		assertEquals("服饰搭配", article.getStringExtra("module"));
		Intent main = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void withTheServersUnreachableTheStartStillGoesOn() throws Exception {
		// With every server call failing, the start still reaches the home page and then starts
		// nothing more.
		StubServer.setDown(true);
		Screens.prefs("login_userid=1,first_install_1=false");
		Screens.start(Welcome.class, new Intent());
		assertTrue(Screens.follow(20000) instanceof MainActivity);
		assertNull(Screens.follow(1000));
	}
}
