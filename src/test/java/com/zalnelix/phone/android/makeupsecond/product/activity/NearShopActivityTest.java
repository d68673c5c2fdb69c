/*
 * Drives the nearby-shops flow end to end under Robolectric against the stub server, reading what
 * each screen shows rather than calling into it. Before every test, logIn resets the login
 * preferences and the four static location fields in ActivityUtil, so no location fix carries over
 * from an earlier test. The helpers turn views into checkable data: nearby digs the shop list out
 * of the main pager, rows reads one column of texts through a list's adapter, and clickRow taps
 * the first row whose tag is a given bean class. The long test follows one path from screen to
 * screen with Screens.follow, then checks lists on screens it has already left, because a city
 * change must reach those too.
 */
package com.zalnelix.phone.android.makeupsecond.product.activity;

import static com.zalnelix.phone.android.makeupsecond.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bbdtek.android.common.views.pulltorefresh.PullToRefreshListView;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.Screens;
import com.zalnelix.phone.android.makeupsecond.activity.MainActivity;
import com.zalnelix.phone.android.makeupsecond.product.bean.DiscountBean;
import com.zalnelix.phone.android.makeupsecond.product.bean.HairCuterBean;
import com.zalnelix.phone.android.makeupsecond.product.bean.NearShopBean;
import com.zalnelix.phone.android.makeupsecond.util.ActivityUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Nearby shops: the product tab's shops nearest first, a shop, its hairstylist's card, its pictures, a deal, the chain's branches, the city chosen by hand. */
@RunWith(RobolectricTestRunner.class)
public class NearShopActivityTest {

	@Before
	public void logIn() {
		// The stub server is started before any preference or screen, so the first request a
		// screen makes already has something to answer it.
		StubServer.start();
		Screens.prefs("login_userid=1,first_install_1=false");
		// All four fields are cleared in one chained assignment. The first test waits for
		// location_code to become non-null, and that wait only proves a fix was taken if the field
		// started out null. The second test needs no fix at all.
		ActivityUtil.location_code = ActivityUtil.location_adr = ActivityUtil.location_longitude = ActivityUtil.location_latitude = null;
	}

	@After
	public void noLocation() {
		// The stub fix lives in a system property, which outlives a test in the same JVM. Clearing
		// it here keeps the no-fix test from picking up the fix set by another test.
		System.clearProperty("stubs.location");
	}

	/** The product tab's list of nearby shops, inside MainActivity's pager. */
	private static ListView nearby(MainActivity main) {
		// Each page of the pager is searched for the list id rather than trusting a page index.
		// The PullToRefreshListView only wraps the list, and getRefreshableView returns the inner
		// ListView that holds the rows.
		ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewpager_all);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View v = pager.getChildAt(i).findViewById(R.id.nearshop_listView);
			if (v != null) {
				return ((PullToRefreshListView) v).getRefreshableView();
			}
		}
		// Returns null when no page carries the list yet, and callers then fail on first use.
		return null;
	}

	/** The text of the view id in each row of the list, in order, header rows left out. */
	private static List<String> rows(AdapterView<?> list, int id) {
		List<String> texts = new ArrayList<String>();
		// A null adapter skips the loop and gives an empty list, so a wait on the row count simply
		// stays false until data arrives.
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Every row is built afresh from the adapter with a null convertView, so rows scrolled
			// out of sight are read too.
			View text = adapter.getView(i, null, (ViewGroup) list).findViewById(id);
			// A view that is missing from a row or not VISIBLE is skipped. This drops header rows,
			// and it also drops hidden distance labels, which the no-fix test relies on to get an
			// empty list.
			if (text instanceof TextView && text.getVisibility() == View.VISIBLE) {
				texts.add(((TextView) text).getText().toString());
			}
		}
		return texts;
	}

	/** Clicks the first row on screen that carries a bean of the given class, as a tap on it does. */
	private static boolean clickRow(View v, Class<?> bean) {
		// A view counts as a row only when its parent is an AdapterView and its tag is an instance
		// of the bean class. Its position comes from the list itself, and performItemClick runs
		// the list's own item listener, returning whether one was called.
		if (v.getParent() instanceof AdapterView && bean.isInstance(v.getTag())) {
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			int position = list.getPositionForView(v);
			return list.performItemClick(v, position, list.getItemIdAtPosition(position));
		}
		// The search is depth-first, and the first matching row anywhere in the tree wins.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (clickRow(((ViewGroup) v).getChildAt(i), bean)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void nearbyShopsComeNearestFirstAndLeadToAShopADealItsBranchesAndAnotherCity() throws Exception {
		// The fix has the form "latitude,longitude,city". The wait on location_code makes sure the
		// fix has been taken up before the product tab asks for shops.
		System.setProperty("stubs.location", "39.91,116.40,北京");
		MainActivity main = Screens.start(MainActivity.class, new Intent());
		Screens.until(() -> ActivityUtil.location_code != null, 20000);
		main.findViewById(R.id.product_tab_iv).performClick();
		ListView list = nearby(main);
		Screens.until(() -> rows(list, R.id.shop_name).size() == 3, 20000);
		assertEquals(Arrays.asList("花颜美妆店王府井店", "花颜美妆店", "丽人美甲坊"), rows(list, R.id.shop_name));
		// The distances rise in the same order as the names, which is what pins the list as
		// nearest first.
		assertEquals(Arrays.asList("1km", "5km", "10km"), rows(list, R.id.distance));

		// The first NearShopBean row among the list's children is tapped, which here is the
		// nearest shop.
		assertTrue(clickRow(list, NearShopBean.class));
		Activity shop = Screens.follow(5000);
		Screens.until(() -> Screens.texts(shop).contains("面部补水护理"), 20000);
		assertTrue(Screens.texts(shop).contains("花颜美妆店王府井店\n消费  : 120"));
		assertTrue(Screens.texts(shop).contains("小米\n安娜"));
		assertTrue(clickRow(shop.getWindow().getDecorView(), HairCuterBean.class));
		// Tapping a hairstylist opens a popup window, not an activity, so the card is read from
		// the application's latest popup window.
		View card = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		Screens.until(() -> "小米".equals(((TextView) card.findViewById(R.id.nick_name)).getText().toString()), 20000);
		assertEquals("1", ((TextView) card.findViewById(R.id.guanzhudu)).getText().toString());
		assertEquals("关注", ((TextView) card.findViewById(R.id.ganzhu)).getText().toString());
		shop.findViewById(R.id.ma_pic).performClick();
		Activity pictures = Screens.follow(5000);
		// Window focus is delivered by hand before the picture grid is counted.
		pictures.onWindowFocusChanged(true);
		assertEquals(2, ((GridView) pictures.findViewById(R.id.show_pic_grid)).getCount());

		assertTrue(clickRow(shop.getWindow().getDecorView(), DiscountBean.class));
		Activity deal = Screens.follow(5000);
		TextView branches = (TextView) deal.findViewById(R.id.see_other_shop);
		// The label ends with the count of the chain's other branches, "(2)" here, and that count
		// only appears once the deal's data is in.
		Screens.until(() -> branches.getText().toString().contains("(2)"), 20000);
		assertTrue(Screens.texts(deal).contains("2选1\n单次体验\n补水护理1次   (原价298元 )"));
		branches.performClick();
		Activity chain = Screens.follow(5000);
		ListView chainList = (ListView) chain.findViewById(R.id.show_list_shop);
		Screens.until(() -> rows(chainList, R.id.branch_shop_shop_name).size() == 3, 20000);
		assertEquals(Arrays.asList("花颜美妆店王府井店", "花颜美妆店", "花颜美妆店徐汇店"), rows(chainList, R.id.branch_shop_shop_name));
		// The branch list gives the first branch's distance in metres, while the nearby list above
		// uses km strings.
		assertEquals("1018m", rows(chainList, R.id.branch_shop__distance).get(0));

		chain.findViewById(R.id.city_change_linear).performClick();
		Activity city = Screens.follow(5000);
		// Typing a single character filters the city search. Screens.run(300) then lets the search
		// list fill before its first row is tapped.
		Screens.until(() -> Screens.texts(city).contains("上海"), 20000);
		((TextView) city.findViewById(R.id.city_atv)).setText("上");
		ListView found = (ListView) city.findViewById(R.id.search_lv);
		Screens.run(300);
		found.performItemClick(found.getChildAt(0), 0, 0);
		// Choosing a city stores its id at once, "2" here.
		assertEquals("2", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("change_current_city_id", ""));
		// Both lists on screens left behind reload for the new city. The branch list drops from 3
		// rows to 1 and the nearby list goes from 3 shops to 2.
		Screens.until(() -> rows(chainList, R.id.branch_shop_shop_name).size() == 1 && rows(list, R.id.shop_name).size() == 2, 20000);
		assertEquals(Arrays.asList("花颜美妆店徐汇店"), rows(chainList, R.id.branch_shop_shop_name));
		assertEquals(Arrays.asList("蜜语美发沙龙", "花颜美妆店徐汇店"), rows(list, R.id.shop_name));
	}

	@Test
	public void withoutALocationFixTheBranchesWaitForACityChosenByHand() throws Exception {
		// The branch list is opened directly for branch_id "1". With no fix set, it greets the
		// user with the can't-locate toast and waits for a city to be chosen.
		NearShopListActicity chain = Screens.start(NearShopListActicity.class, new Intent().putExtra("branch_id", "1"));
		assertEquals("无法定位，请手动定位", toast());
		chain.findViewById(R.id.city_change_linear).performClick();
		Activity city = Screens.follow(5000);
		GridView hot = (GridView) city.findViewById(R.id.hot_grid);
		Screens.until(() -> hot.getCount() == 2, 20000);
		// The second hot city (position 1) is chosen.
		hot.performItemClick(hot.getChildAt(1), 1, 1);
		ListView chainList = (ListView) chain.findViewById(R.id.show_list_shop);
		Screens.until(() -> !rows(chainList, R.id.branch_shop_shop_name).isEmpty(), 20000);
		assertEquals("上海", ((TextView) chain.findViewById(R.id.city_tv)).getText().toString());
		assertEquals(Arrays.asList("花颜美妆店徐汇店"), rows(chainList, R.id.branch_shop_shop_name));
		// Without a fix, the distance labels are not VISIBLE, so rows reports none.
		assertTrue(rows(chainList, R.id.branch_shop__distance).isEmpty());
	}

	@Test
	public void aDealWithoutBranchesOrEnoughCoinsOpensNothingAndAnUnknownShopShowsTheError() throws Exception {
		// Switches to user 3 without a fresh login flow.
		Screens.prefs("login_userid=3");
		Activity shop = Screens.start(NearShopActivity.class, new Intent().putExtra("shop_id", "4"));
		Screens.until(() -> Screens.texts(shop).contains("手部护理美甲"), 20000);
		assertTrue(clickRow(shop.getWindow().getDecorView(), DiscountBean.class));
		Activity deal = Screens.follow(5000);
		TextView branches = (TextView) deal.findViewById(R.id.see_other_shop);
		Screens.until(() -> branches.getText().toString().contains("(0)"), 20000);
		branches.performClick();
		deal.findViewById(R.id.reserve).performClick();
		// Screens.follow gives null here because neither the branches tap (with 0 branches) nor
		// reserve started a screen. The only result is the not-enough-coins toast.
		assertNull(Screens.follow(300));
		assertEquals("金币不足，无法兑换", toast());

		// An id the stub does not know, "99", leaves the shop empty and brings up the error
		// layout.
		Activity unknown = Screens.start(NearShopActivity.class, new Intent().putExtra("shop_id", "99"));
		View error = unknown.findViewById(R.id.request_error_layout);
		Screens.until(() -> error.getVisibility() == View.VISIBLE, 20000);
		assertEquals(View.VISIBLE, error.getVisibility());
	}

	@Test
	public void aTapOnTheHotCitiesHeaderChoosesNoCity() throws Exception {
		Activity city = Screens.start(CityLocationActivity.class, new Intent());
		ListView cities = (ListView) city.findViewById(R.id.city_lstView);
		Screens.until(() -> cities.getCount() > 1, 20000);
		// Position 0 of the city list is the hot-cities header, not a city.
		cities.performItemClick(cities.getChildAt(0), 0, 0);
		assertFalse(city.isFinishing());
		// The city preference stays at its default and the screen stays open.
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("change_current_city_id", ""));
	}
}
