/*
 * Runs the coin shop under Robolectric against the stub server, checking both the screens and the
 * server tables that an exchange changes: users, orders, addresses and coupon_orders. logIn sets
 * user 1's balance to 120 coins in the server state, and every coin count below is worked out from
 * that. Results move between screens through back, which waits for a screen to finish and hands
 * its result to the screen that started it. page, row and contains find content by exact whole
 * text.
 */
package com.zalnelix.phone.android.makeupsecond.user.activity;

import static com.zalnelix.phone.android.makeupsecond.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bbdtek.android.common.views.pulltorefresh.PullToRefreshListView;
import com.google.gson.JsonObject;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.Screens;
import com.zalnelix.phone.android.makeupsecond.activity.MainActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The coin shop: exchanging a good or a coupon for coins, the delivery address, my exchanges and coupons. */
@RunWith(RobolectricTestRunner.class)
public class CoinShopActivityTest {

	@Before
	public void logIn() {
		StubServer.start();
		Screens.prefs("login_userid=1,first_install_1=false");
		// The balance is written straight into the stub's user row, so the shop starts at 120
		// coins whatever the seed data says.
		user("1").addProperty("elf_coin", "120");
	}

	private static JsonObject user(String uid) {
		return StubServer.state().find("users", "uid", uid);
	}

	private static List<JsonObject> table(String name) {
		return StubServer.state().table(name);
	}

	/** Android hands the result that one screen finished with to the screen that started it. */
	private static void back(Activity from, Activity to) throws Exception {
		Screens.until(from::isFinishing, 20000);
		// The finished screen's own intent stands in for the request. Screens.run(300) gives the
		// receiving screen time to act on the result.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		Screens.run(300);
	}

	/** The page of a pager that shows the text. */
	private static View page(ViewGroup pager, String text) {
		// Returns the first child page whose tree holds the text, or null when none does.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (contains(pager.getChildAt(i), text)) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	/** The row of a list or grid that shows the text, as its adapter makes it. */
	private static View row(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A fresh view is built for each item with a null convertView, so items off screen are
			// matched too. The view returned is that fresh one, not a view attached to the list.
			View row = list.getAdapter().getView(i, null, list);
			if (contains(row, text)) {
				return row;
			}
		}
		return null;
	}

	private static boolean contains(View v, String text) {
		// The whole text must be equal, so a partial match such as "100" inside a longer string is
		// not found.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (contains(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** Picks the province, then the city and the district that it offers, in an address form. */
	private static void region(Activity screen, String province, String city, String district) throws Exception {
		Screens.choose(screen, R.id.province_et, province);
		Screens.choose(screen, R.id.city_et, city);
		Screens.choose(screen, R.id.town_et, district);
	}

	@Test
	public void exchangingAGoodTakesItsCoinsAndListsItInMyExchanges() throws Exception {
		MainActivity main = Screens.start(MainActivity.class, new Intent());
		main.findViewById(R.id.main_member_tab).performClick();
		ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewpager_all);
		// The member tab's page is found by a label it shows, not by its index.
		View centre = page(pager, "去逛逛");
		Screens.until(() -> contains(centre, "莉莉"), 20000);
		centre.findViewById(R.id.jinbi_shop).performClick();
		CoinShopActivity shop = (CoinShopActivity) Screens.follow(5000);
		Screens.until(() -> row(shop.gridview, "丝绒口红") != null, 20000);
		// The balance shown is the 120 set in logIn.
		assertEquals("120", ((TextView) shop.findViewById(R.id.coin_count)).getText().toString());

		row(shop.gridview, "丝绒口红").findViewById(R.id.change_btn).performClick();
		ChangeProductActivity change = (ChangeProductActivity) Screens.follow(5000);
		Screens.until(() -> Screens.texts(change).contains("收货人：李莉"), 20000);
		assertTrue(Screens.texts(change).contains("丝绒口红"));
		// a new address, made in the address book and chosen there
		change.findViewById(R.id.change_ads).performClick();
		AddressManager book = (AddressManager) Screens.follow(5000);
		ListView list = (ListView) book.findViewById(R.id.address_listview);
		// an address edited: the form gets back its saved region, and takes another province
		Screens.until(() -> list.getChildCount() == 1, 20000);
		// The update button puts the address list into edit mode, so the following row tap opens
		// the address form instead of choosing the address.
		book.findViewById(R.id.updateaddress_btn).performClick();
		list.performItemClick(list.getChildAt(0), 0, 0);
		NewAddress edit = (NewAddress) Screens.follow(5000);
		// The form is only changed once its district spinner shows the saved district.
		Screens.until(() -> "朝阳区".equals(((Spinner) edit.findViewById(R.id.town_et)).getSelectedItem()), 20000);
		region(edit, "上海", "上海", "黄浦区");
		edit.findViewById(R.id.save_btn).performClick();
		back(edit, book);
		// Saving overwrites the first stored address rather than adding a row.
		assertEquals("黄浦区", table("addresses").get(0).get("district").getAsString());
		book.findViewById(R.id.newaddress_btn).performClick();
		NewAddress address = (NewAddress) Screens.follow(5000);
		region(address, "上海", "上海", "浦东新区");
		((TextView) address.findViewById(R.id.name_et)).setText("李莉");
		((TextView) address.findViewById(R.id.address_et)).setText("世纪大道8号");
		((TextView) address.findViewById(R.id.number_et)).setText("13800000009");
		address.findViewById(R.id.save_btn).performClick();
		back(address, book);
		Screens.until(() -> list.getChildCount() == 2, 20000);
		// The new address is the second row, and it is chosen before the choice is saved back to
		// the exchange screen.
		list.performItemClick(list.getChildAt(1), 1, 1);
		book.findViewById(R.id.sava_btn).performClick();
		back(book, change);
		assertTrue(Screens.texts(change).contains("地址：上海 上海 浦东新区 世纪大道8号"));

		int orders = table("orders").size();
		change.findViewById(R.id.change_ok).performClick();
		Screens.until(() -> table("orders").size() > orders, 20000);
		// The good costs 100 coins, the amount the exchange row shows below: 120 − 100 = 20.
		assertEquals("20", user("1").get("elf_coin").getAsString());
		JsonObject order = table("orders").get(orders);
		assertEquals("2", order.get("prod_id").getAsString());
		// The order points at the newest stored address, the one just chosen.
		assertEquals(table("addresses").get(table("addresses").size() - 1).get("address_id"), order.get("address_id"));
		Screens.until(() -> "兑换成功！".equals(toast()), 20000);
		assertEquals("兑换成功！", toast());

		// After a successful exchange, the my-exchanges screen opens without a tap.
		MyChangeActivity mine = (MyChangeActivity) Screens.follow(5000);
		ListView changes = (ListView) mine.findViewById(R.id.change_list);
		// The status text is matched with its padding spaces, because contains compares whole
		// strings.
		Screens.until(() -> row(changes, "    处理中    ") != null, 20000);
		assertTrue(contains(row(changes, "    处理中    "), "100"));
		mine.findViewById(R.id.main_reload).performClick();
		// Reloading finishes my exchanges, the exchange screen and the shop one after another,
		// each handing its result back.
		back(mine, change);
		back(change, shop);
		// the shop closes and the user centre opens my exchanges, where my coupons are
		MyAllChangeActivity all = (MyAllChangeActivity) Screens.follow(5000);
		all.findViewById(R.id.coupon_layout).performClick();
		MyCouponActivity coupons = (MyCouponActivity) Screens.follow(5000);
		ListView couponList = ((PullToRefreshListView) coupons.findViewById(R.id.coupon_list)).getRefreshableView();
		Screens.until(() -> row(couponList, "蜜语沙龙护理券") != null, 20000);
		row(couponList, "蜜语沙龙护理券").findViewById(R.id.coupun_linear).performClick();
		CouponDetailActivity detail = (CouponDetailActivity) Screens.follow(5000);
		Screens.until(() -> Screens.texts(detail).contains("MK2000001"), 20000);
		assertTrue(Screens.texts(detail).contains("蜜语沙龙护理券"));
	}

	@Test
	public void anExchangeNeedsAnAddressWithEveryFieldAndEnoughCoins() throws Exception {
		// User 3 is the one with no address and 10 coins.
		Screens.prefs("login_userid=3");
		CoinShopActivity shop = Screens.start(CoinShopActivity.class, new Intent());
		Screens.until(() -> row(shop.gridview, "清透粉底液") != null, 20000);
		row(shop.gridview, "清透粉底液").findViewById(R.id.change_btn).performClick();
		ChangeProductActivity change = (ChangeProductActivity) Screens.follow(5000);
		// mia has no address yet: the form shows and the exchange can't be confirmed
		Screens.until(() -> change.findViewById(R.id.new_address_layout).getVisibility() == View.VISIBLE, 20000);
		int orders = table("orders").size();
		int addresses = table("addresses").size();
		change.findViewById(R.id.change_ok).performClick();
		// With no address, confirming sends nothing. The order count is the same after two seconds
		// of running.
		Screens.run(2000);
		assertEquals(orders, table("orders").size());

		region(change, "广东", "广州", "越秀区");
		((TextView) change.findViewById(R.id.address_et)).setText("环市路3号");
		((TextView) change.findViewById(R.id.phone_et)).setText("13800000003");
		change.findViewById(R.id.save_ads).performClick();
		// A missing name is refused on the spot, and no address row is stored.
		assertEquals("收货人姓名不能为空！", toast());
		Screens.run(500);
		assertEquals(addresses, table("addresses").size());
		((TextView) change.findViewById(R.id.name_et)).setText("小米");
		change.findViewById(R.id.save_ads).performClick();
		// Once saved, the form gives way to the address view, and the new row sits at index
		// addresses, the count taken before.
		Screens.until(() -> change.findViewById(R.id.edit_adress_layout).getVisibility() == View.VISIBLE, 20000);
		assertEquals("越秀区", table("addresses").get(addresses).get("district").getAsString());

		// 10 coins don't pay for 50
		change.findViewById(R.id.change_ok).performClick();
		// The shortfall is reported with the sold-out toast, and neither the balance nor the
		// orders change.
		Screens.until(() -> "被人抢先一步！该商品已被兑完！".equals(toast()), 20000);
		assertEquals("10", user("3").get("elf_coin").getAsString());
		assertEquals(orders, table("orders").size());
	}

	@Test
	public void aCouponPastItsLimitIsRefusedAndOnlyAnUnusedOneCopiesItsCode() throws Exception {
		CoinShopActivity shop = Screens.start(CoinShopActivity.class, new Intent());
		Screens.run(500);
		shop.findViewById(R.id.coupon_tab).performClick();
		Screens.until(() -> row(shop.gridview, "蜜语沙龙护理券") != null, 20000);
		// lily has had the one salon coupon she may have
		row(shop.gridview, "蜜语沙龙护理券").findViewById(R.id.change_btn).performClick();
		// The monthly limit is reported as a toast, and no exchange screen opens.
		assertEquals("你已达到该商品本月的兑换上限，下个月才能继续兑换哦！", toast());
		assertNull(Screens.follow(500));

		row(shop.gridview, "花颜美妆店20元券").findViewById(R.id.change_btn).performClick();
		ChangeProductActivity change = (ChangeProductActivity) Screens.follow(5000);
		Screens.until(() -> Screens.texts(change).contains("花颜美妆店20元券"), 20000);
		int held = table("coupon_orders").size();
		change.findViewById(R.id.change_ok).performClick();
		Screens.until(() -> table("coupon_orders").size() > held, 20000);
		// The coupon costs 30 coins: 120 − 30 = 90.
		assertEquals("90", user("1").get("elf_coin").getAsString());
		// The code is read from the new coupon_orders row, so the test does not assume its value.
		String code = table("coupon_orders").get(held).get("coupons_sn").getAsString();

		// After a coupon exchange, my coupons opens without a tap.
		MyCouponActivity mine = (MyCouponActivity) Screens.follow(5000);
		ListView list = ((PullToRefreshListView) mine.findViewById(R.id.coupon_list)).getRefreshableView();
		Screens.until(() -> row(list, code) != null, 20000);
		ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		row(list, code).findViewById(R.id.coupun_linear).performClick();
		CouponDetailActivity detail = (CouponDetailActivity) Screens.follow(5000);
		Screens.until(() -> Screens.texts(detail).contains("有效"), 20000);
		detail.findViewById(R.id.code_copy).performClick();
		assertEquals("复制成功", toast());
		// A valid coupon's code lands on the clipboard.
		assertEquals(code, clipboard.getText().toString());

		row(list, "MK2000001").findViewById(R.id.coupun_linear).performClick();
		CouponDetailActivity used = (CouponDetailActivity) Screens.follow(5000);
		Screens.until(() -> Screens.texts(used).contains("已使用"), 20000);
		used.findViewById(R.id.code_copy).performClick();
		// The used coupon leaves the clipboard holding the earlier code, so its copy button put
		// nothing there.
		assertEquals(code, clipboard.getText().toString());
	}
}
