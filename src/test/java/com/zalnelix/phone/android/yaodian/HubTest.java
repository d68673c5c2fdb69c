/*
 * Robolectric tests that drive the pharmacy hub and its lists against the stub server, which
 * starts before each test and loses its cart rows after each. The first test logs a user in
 * through shared preferences, seeds one cart line, opens Welcome and then Home, and taps the 商城
 * cell. It then checks each of the hub's four tabs in turn: the gallery, a cart edit that must
 * reach the server, the order counts, and a help page. The second test checks that a destroyed hub
 * can be garbage-collected, and the third reads the rows of the sell and comment lists.
 */
package com.zalnelix.phone.android.yaodian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabWidget;

import com.google.gson.JsonObject;
import com.zalnelix.phone.android.makeup.Home;
import com.zalnelix.phone.android.makeup.Welcome;
import com.zalnelix.phone.android.makeupsecond.Screens;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The pharmacy shop's hub from makeup's own start: Welcome, Home's 商城 cell, then its four tabs. */
@RunWith(RobolectricTestRunner.class)
public class HubTest {
	@Before
	public void startServer() {
		StubServer.start();
	}

	@After
	public void restore() {
		// The first test adds a cart row; without this clear, a later test that reads shop_carts
		// would start with that line already there.
		StubServer.state().table("shop_carts").clear();
	}

	/** Taps the cell of the given name in the first of Home's page grids that holds it. */
	static boolean tap(View v, String name) {
		// The GridView's own items are checked before any child, so a grid holding the name wins
		// over grids nested below it; each item is cast to HashMap and read by its "name" key.
		for (int i = 0; v instanceof GridView && i < ((GridView) v).getCount(); i++) {
			if (name.equals(((HashMap) ((GridView) v).getItemAtPosition(i)).get("name"))) {
				return ((GridView) v).performItemClick(null, i, i);
			}
		}
		// Depth-first over children, stopping at the first subtree that reports a tap; false comes
		// back only when no grid anywhere holds the name.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (tap(((ViewGroup) v).getChildAt(i), name)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void theMallOpensTheHubWhoseTabsShowTheServersData() throws Exception {
		// commit() writes at once, so the login is stored before Welcome reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("useraccount", Context.MODE_PRIVATE).edit()
				.putBoolean("login", true).putString("uid", "1").putString("uname", "lily").commit();
		JsonObject line = new JsonObject();
		// Price 18.00 times quantity 2 is the 36.0 the cart tab must show later.
		for (String[] f : new String[][] { { "uid", "1" }, { "goods_id", "1" }, { "goods_name", "维生素C片" }, { "price", "18.00" },
				{ "goods_image", "" }, { "quantity", "2" } }) {
			line.addProperty(f[0], f[1]);
		}
		StubServer.state().table("shop_carts").add(line);
		Screens.start(Welcome.class, new Intent());
		Screens.follow(20000);
		Home home = Screens.start(Home.class, new Intent());
		Screens.run(300);
		assertTrue(tap(home.getWindow().getDecorView(), "商城"));
		// The cast fails the test if the cell opens any screen other than BuyMedicine.
		final BuyMedicine hub = (BuyMedicine) Screens.follow(3000);
		Screens.until(() -> Screens.texts(hub).contains("/2"), 20000);
		Screens.screenshot(hub, "BuyMedicine"); // draws the gallery, as a device does every frame
		ViewGroup gallery = (ViewGroup) hub.findViewById(R.id.gallery);
		assertEquals("维生素", gallery.getChildAt(0).getContentDescription());
		assertEquals("感冒用药", gallery.getChildAt(1).getContentDescription());
		// Reads as page 1 of the gallery's 2 pages, matching the two gallery children checked
		// above.
		assertTrue(Screens.texts(hub).contains("1\n/2"));
		assertTrue(hub.findViewById(R.id.footer_action_button).getHeight() > 0);
		TabWidget tabs = hub.getTabWidget();
		tabs.getChildTabViewAt(1).performClick();
		Screens.until(() -> Screens.texts(hub).contains("维生素C片"), 20000);
		assertTrue(Screens.texts(hub).contains("维生素C片\n18.00\n2\n36.0"));
		hub.findViewById(R.id.up_call).performClick();
		((EditText) hub.findViewById(R.id.et_quantity)).setText("3");
		hub.findViewById(R.id.btn_submit).performClick();
		Screens.until(() -> Screens.texts(hub).contains("总价：\n54.0"), 20000);
		// Checks that the edit reached the server row, not only the screen.
		assertEquals("3", StubServer.state().find("shop_carts", "goods_id", "1").get("quantity").getAsString());
		assertTrue(Screens.texts(hub).contains("维生素C片\n18.00\n3\n54.0\n修改"));
		assertTrue(hub.findViewById(R.id.total_price_text).getWidth() > 0);
		tabs.getChildTabViewAt(2).performClick();
		Screens.until(() -> Screens.texts(hub).contains("待付款交易"), 20000);
		assertTrue(Screens.texts(hub).contains("待付款交易\n(1)\n待发货交易\n(0)\n待确认收货交易\n(1)"));
		tabs.getChildTabViewAt(3).performClick();
		Screens.run(300);
		assertTrue(Screens.texts(hub).contains("帮助中心\n正品保证\n订购方式"));
		ListView help = (ListView) hub.findViewById(R.id.order_list);
		help.performItemClick(null, 3, 3);
		// Position 3 of the help list must open a page whose text starts with 配送说明.
		assertTrue(Screens.texts(Screens.follow(3000)).startsWith("配送说明"));
		// Back is sent with a null event; the hub must start Home and finish itself.
		hub.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(Home.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(hub.isFinishing());
	}

	@Test
	public void aClosedHubIsLetGo() throws Exception {
		ActivityController<BuyMedicine> hub = Robolectric.buildActivity(BuyMedicine.class, new Intent()).setup();
		Screens.run(2000);
		// Only a weak reference to the destroyed activity is kept, and clearing the controller
		// below drops the last strong one held here.
		WeakReference<BuyMedicine> closed = new WeakReference<BuyMedicine>(hub.pause().stop().destroy().get());
		hub = null;
		// Robolectric itself keeps the last dialog shown, the hub's progress dialog
		ShadowDialog.reset();
		ShadowAlertDialog.reset();
		// At most 20 rounds of collection and 100 ms of queued work, stopping early once the
		// activity is gone; if it is still reachable afterwards, the assertion fails.
		for (int i = 0; i < 20 && closed.get() != null; i++) {
			System.gc();
			Screens.run(100);
		}
		assertNull(closed.get());
	}

	@Test
	public void theSellAndCommentListsShowTheServersRows() throws Exception {
		Intent sells = new Intent().putExtra("pid", "彩妆").putExtra("name2", "眼妆");
		final MakeupShopSellList sellList = Screens.start(MakeupShopSellList.class, sells);
		// The rows are read only after loading ends, or the list could still be empty.
		Screens.until(() -> !MakeupShopSellList.isLoading(sellList), 20000);
		ArrayList rows = MakeupShopSellList.getItems(sellList);
		assertEquals(2, rows.size());
		assertEquals("十分钟学会自然眼线", ((HashMap) rows.get(0)).get("name"));
		assertEquals("大地色眼影入门", ((HashMap) rows.get(1)).get("name"));
		// The footer shows this text once the server has no further page for the list.
		assertEquals("没有更多了", MakeupShopSellList.getFooterButton(sellList).getText().toString());
		final MakeupShopCommentList comments = Screens.start(MakeupShopCommentList.class, new Intent().putExtra("pid", "com1"));
		Screens.until(() -> !MakeupShopCommentList.isLoading(comments), 20000);
		rows = MakeupShopCommentList.getItems(comments);
		assertEquals(2, rows.size());
		assertEquals("anna", ((HashMap) rows.get(0)).get("name"));
		assertEquals("味道有点香", ((HashMap) rows.get(0)).get("content"));
		assertEquals("lily", ((HashMap) rows.get(1)).get("name"));
	}
}
