/*
 * Drives the order list and the shop hub tabs against the stub server, with the cached user set to
 * uid 1 before each test. The button helper finds a row's action button by its label. The tests
 * check the pay page request, order cancelling, and that paying an order of two goods opens one
 * page for the whole order.
 */
package com.zalnelix.phone.android.yaodian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;

import com.google.gson.JsonObject;
import com.zalnelix.phone.android.makeup.bean.UserInfo;
import com.zalnelix.phone.android.makeup.util.GlobalCache;
import com.zalnelix.phone.android.makeupsecond.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
	@Before
	public void startServer() {
		StubServer.start();
		UserInfo user = GlobalCache.getInstance().getUserInfo();
		user.uid = "1";
		user.uname = "lily";
	}

	/**
	 * Looks only at rows the ListView currently has as children, in order, and returns the first
	 * button whose text matches, or null. Every child of a view tagged "actions" is cast to
	 * Button, so any other kind of child there makes it throw.
	 */
	static Button button(ViewOrderList list, String text) {
		ListView lv = ViewOrderList.getOrderListView(list);
		for (int i = 0; i < lv.getChildCount(); i++) {
			android.view.View b = lv.getChildAt(i).findViewWithTag("actions");
			if (b != null) {
				LinearLayout actions = (LinearLayout) b;
				for (int j = 0; j < actions.getChildCount(); j++) {
					if (text.equals(((Button) actions.getChildAt(j)).getText().toString())) return (Button) actions.getChildAt(j);
				}
			}
		}
		return null;
	}

	@Test
	public void payOpensTheUnpaidPayPageAndCancelCancels() throws Exception {
		// Status "11" lists the orders that show a pay button.
		final ViewOrderList list = Screens.start(ViewOrderList.class, new Intent().putExtra("status", "11"));
		Screens.until(() -> button(list, "付款") != null, 20000);
		assertTrue(Screens.texts(list), Screens.texts(list).contains("1001"));
		button(list, "付款").performClick();
		Intent pay = null;
		// Polls up to 50 times, running the scheduler 100 each time, until the pay tap has started
		// an activity.
		for (int i = 0; i < 50 && pay == null; i++) { Screens.run(100); pay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); }
		String url = pay.getStringExtra("url");
		assertTrue(url, url.contains("out_trade_no=1001") && url.contains("payid=1"));
		// The pay URL is fetched from the stub server. Its answer, and the order's status still
		// "11", show that opening the pay page does not change the order.
		assertTrue(com.zalnelix.phone.android.analysis.utils.GlobalUtil.getInstance().httpGet(url).contains("未支付"));
		assertEquals("11", StubServer.state().find("shop_orders", "ordersn", "1001").get("status").getAsString());
		button(list, "取消订单").performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming before a reason is chosen only shows a toast; the order is left as it was.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.run(200);
		assertEquals("请选择取消原因", ShadowToast.getTextOfLatestToast());
		button(list, "取消订单").performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Choosing list item 0 before confirming cancels the order: status becomes "0" and the
		// reason is stored with it.
		shadowOf(dialog).clickOnItem(0);
		Screens.run(200);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.until(() -> "0".equals(StubServer.state().find("shop_orders", "ordersn", "1001").get("status").getAsString()), 20000);
		assertEquals("改选其他商品", StubServer.state().find("shop_orders", "ordersn", "1001").get("cancel_reason").getAsString());
	}

	@Test
	public void hubTabs() throws Exception {
		final BuyMedicine hub = Screens.start(BuyMedicine.class, new Intent());
		Screens.run(2000);
		assertTrue(Screens.texts(hub), Screens.texts(hub).contains("我要购物"));
		TabHost tabs = hub.getTabHost();
		// With no cart rows for this user, the cart tab reports an empty cart by toast.
		tabs.setCurrentTab(1);
		Screens.until(() -> "购物车为空".equals(ShadowToast.getTextOfLatestToast()), 20000);
		tabs.setCurrentTab(2);
		Screens.run(2000);
		assertTrue(Screens.texts(hub), Screens.texts(hub).contains("待付款交易"));
	}

	@Test
	public void payingAnOrderOfTwoGoodsOpensOnePageForTheOrderTotal() throws Exception {
		// Builds order 1003 from a copy of 1001, with two items and an amount set to 58.00, to
		// check that paying uses the order total rather than each item's price.
		JsonObject order = StubServer.state().find("shop_orders", "ordersn", "1001").deepCopy();
		order.addProperty("ordersn", "1003");
		order.addProperty("status", "11");
		order.addProperty("order_amount", "58.00");
		JsonObject second = order.getAsJsonArray("items").get(0).getAsJsonObject().deepCopy();
		second.addProperty("goods_name", "感冒清热颗粒");
		second.addProperty("quantity", "1");
		second.addProperty("price", "12.00");
		order.getAsJsonArray("items").add(second);
		// Inserted at the front of the table, so that with rows listed in table order the first
		// pay button button() finds belongs to 1003.
		StubServer.state().table("shop_orders").add(0, order);
		try {
			final ViewOrderList list = Screens.start(ViewOrderList.class, new Intent().putExtra("status", "11"));
			Screens.until(() -> Screens.texts(list).contains("1003"), 20000);
			button(list, "付款").performClick();
			Intent pay = null;
			for (int i = 0; i < 50 && pay == null; i++) { Screens.run(100); pay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); }
			String url = pay.getStringExtra("url");
			assertTrue(url, url.contains("out_trade_no=1003") && url.contains("total_fee=58.00"));
			// After another second no second activity has been started, so one pay page covers
			// both items.
			Screens.run(1000);
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		} finally {
			// Removing by the same object takes the test order out even if the test failed.
			StubServer.state().table("shop_orders").remove(order);
		}
	}
}
