/*
 * Drives the buy-now order form, BuymedBuyNow, against the stub server. The form is opened with a
 * buy_flag and a list of goods maps, and its submit button either refuses or places an order in
 * shop_orders. Before each test the stub server is started and uid 1 is written into the shared
 * cached user, which the form reads as the buyer.
 */
package com.zalnelix.phone.android.yaodian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalnelix.phone.android.makeup.bean.UserInfo;
import com.zalnelix.phone.android.makeup.util.GlobalCache;
import com.zalnelix.phone.android.makeupsecond.Screens;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BuyNowTest {
	@Before
	public void startServer() {
		StubServer.start();
		UserInfo user = GlobalCache.getInstance().getUserInfo();
		// This changes the app-wide GlobalCache user in place, and nothing here resets it
		// afterwards.
		user.uid = "1";
		user.uname = "lily";
	}

	@Test
	public void emptyCartIsRefused() throws Exception {
		// Flag "0" with an empty goods list must be refused with a toast and no order.
		BuymedBuyNow form = Screens.start(BuymedBuyNow.class, new Intent().putExtra("buy_flag", "0").putExtra("data", new ArrayList()));
		// Lets the form's startup loading run before submit is pressed.
		Screens.run(2000);
		form.findViewById(R.id.submit).performClick();
		assertEquals("购物车中没有商品", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void buyNowPlacesAnUnpaidOrder() throws Exception {
		// Each goods map carries the keys the form reads: id, name, spec, unit price and quantity
		// as strings.
		HashMap goods = new HashMap();
		goods.put("goods_id", "1");
		goods.put("goods_name", "维生素C片");
		goods.put("speci", "100片/瓶");
		goods.put("price", "18.00");
		goods.put("quantity", "2");
		ArrayList data = new ArrayList();
		data.add(goods);
		final BuymedBuyNow form = Screens.start(BuymedBuyNow.class, new Intent().putExtra("buy_flag", "1").putExtra("data", data));
		final RadioGroup shipping = (RadioGroup) form.findViewById(R.id.group_shipping_type);
		final RadioGroup address = (RadioGroup) form.findViewById(R.id.group_address);
		// The totals and submit depend on shipping types and addresses loaded from the server, so
		// both radio groups must be filled first.
		Screens.until(() -> shipping.getChildCount() > 0 && address.getChildCount() > 0, 20000);
		String texts = Screens.texts(form);
		assertTrue(texts, texts.contains("总金额：48.0"));
		ListView rows = (ListView) form.findViewById(R.id.selected_goods_list);
		// Clicks the first row before its quantity views are used. Raising the quantity from 2 to
		// 3 must update the box and the shown total, from 48.0 to 68.0.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		TextView box = (TextView) rows.getChildAt(0).findViewById(R.id.quantity_text);
		assertEquals("2", box.getText().toString());
		rows.getChildAt(0).findViewById(R.id.quantity_increase).performClick();
		assertEquals("3", box.getText().toString());
		texts = Screens.texts(form);
		assertTrue(texts, texts.contains("总金额：68.0"));
		// Counting first means the check below holds whatever number of orders the fixture starts
		// with.
		int before = StubServer.state().table("shop_orders").size();
		form.findViewById(R.id.submit).performClick();
		// The form finishes once the server has accepted the order.
		Screens.until(form::isFinishing, 20000);
		List<JsonObject> orders = StubServer.state().table("shop_orders");
		assertEquals(before + 1, orders.size());
		// The new order is taken as the last row of the table. Its amount is the shown total
		// written with two decimals.
		JsonObject order = orders.get(orders.size() - 1);
		assertEquals("11", order.get("status").getAsString());
		assertEquals("68.00", order.get("order_amount").getAsString());
	}
}
