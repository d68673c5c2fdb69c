package com.zalnelix.phone.android.makeupsecond.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityThread;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.Screens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/** The main shell: tab pages, the two side menus, notice badges from the poll, the located city. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void logIn() {
		StubServer.start();
		Screens.prefs("login_userid=1,first_install_1=false");
	}

	@After
	public void noLocation() {
		StubServer.setDown(false);
		System.clearProperty("stubs.location");
	}

	/** A view of one of the tab pages, which are windows of their own inside the pager. */
	public static View inPage(MainActivity main, int id) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewpager_all);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View v = pager.getChildAt(i).findViewById(id);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	/** Puts the shell on top of the running tasks, as the poll asks before it fetches notices. */
	private static void inFront(MainActivity main) {
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(main, MainActivity.class);
		shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
	}

	private static int page(MainActivity main) {
		return ((ViewPager) main.findViewById(R.id.main_viewpager_all)).getCurrentItem();
	}

	@Test
	public void tabsSwitchAndTheSideMenusOpen() throws Exception {
		MainActivity main = Screens.start(MainActivity.class, new Intent());
		Screens.run(1000);
		main.findViewById(R.id.main_ask_tab).performClick();
		assertEquals(1, page(main));
		main.findViewById(R.id.main_member_tab).performClick();
		assertEquals(3, page(main));
		Screens.run(500);
		MainActivity.slidingMenu.showContent();
		assertFalse(MainActivity.slidingMenu.isMenuShowing());
		inPage(main, R.id.main_more).performClick();
		assertTrue(MainActivity.slidingMenu.isMenuShowing());
		assertTrue(Screens.texts(main).contains("检查更新"));

		main.findViewById(R.id.product_tab_iv).performClick();
		assertEquals(2, page(main));
		Screens.run(500);
		MainActivity.slidingMenu.showContent();
		inPage(main, R.id.product_btn_search).performClick();
		assertTrue(MainActivity.slidingMenu.isMenuShowing());
		main.findViewById(R.id.main_home_tab).performClick();
		assertEquals(0, page(main));
	}

	/** Closing the shell closes its four tab pages, and the pages inside them, with it. */
	@Test
	public void closingTheShellClosesItsTabPages() throws Exception {
		MainActivity main = Screens.start(MainActivity.class, new Intent());
		List<Activity> tabs = new ArrayList<>();
		for (String id : new String[] {"home", "ask", "product", "user"}) {
			tabs.add(main.manager.getActivity(id));
		}
		// and the home tab's own pages, such as its feed
		tabs.add((Activity) Screens.find(main.getWindow().getDecorView(), R.id.article_list).getContext());
		main.finish();
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnDestroy(main);
		for (Activity tab : tabs) {
			assertTrue(tab.isDestroyed());
		}
	}

	@Test
	public void thePollShowsUnreadNoticesAsABadge() throws Exception {
		MainActivity main = Screens.start(MainActivity.class, new Intent());
		View badge = main.findViewById(R.id.main_user_new);
		assertEquals(View.GONE, badge.getVisibility());
		// the app is in front, so the service asks the server (uid 1 has an unread letter)
		inFront(main);
		Robolectric.buildService(MessageService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
				.create().startCommand(0, 1);
		Screens.until(() -> badge.getVisibility() == View.VISIBLE, 20000);
		assertEquals(View.VISIBLE, badge.getVisibility());
	}

	/** When the poll's settings can't be fetched at the service's start, the badge still shows unread notices. */
	@Test
	public void thePollStartsWhenItsSettingsFail() throws Exception {
		MainActivity main = Screens.start(MainActivity.class, new Intent());
		View badge = main.findViewById(R.id.main_user_new);
		inFront(main);
		StubServer.setDown(true);
		Robolectric.buildService(MessageService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
				.create().startCommand(0, 1);
		Screens.run(2000);
		StubServer.setDown(false);
		// the poll's next round, a minute on
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		Screens.until(() -> badge.getVisibility() == View.VISIBLE, 20000);
		assertEquals(View.VISIBLE, badge.getVisibility());
	}

	/** A poll stopped before its settings come back asks for no notices after. */
	@Test
	public void aPollStoppedBeforeItsSettingsArriveAsksNoMore() throws Exception {
		MainActivity main = Screens.start(MainActivity.class, new Intent());
		View badge = main.findViewById(R.id.main_user_new);
		inFront(main);
		MessageService service = Robolectric.buildService(MessageService.class).create().get();
		// started and stopped before the main thread can take the settings' answer
		service.onStartCommand(null, 0, 1);
		service.onDestroy();
		Screens.run(2000);
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		Screens.run(2000);
		assertEquals(View.GONE, badge.getVisibility());
	}

	@Test
	public void theLocatedCityIsKeptAndRecorded() throws Exception {
		System.setProperty("stubs.location", "31.23,121.47,上海");
		StubServer.state().find("users", "uid", "1").remove("local_city_name");
		Screens.start(MainActivity.class, new Intent());
		Screens.until(() -> StubServer.state().find("users", "uid", "1").has("local_city_name"), 20000);
		assertEquals("上海", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getString("location_city_name", ""));
		assertEquals("上海", StubServer.state().find("users", "uid", "1").get("local_city_name").getAsString());
	}

	@Test
	public void theSelectNoExtraOpensThatTab() throws Exception {
		MainActivity main = Screens.start(MainActivity.class, new Intent().putExtra("selectNo", 2));
		assertEquals(2, page(main));
	}
}
