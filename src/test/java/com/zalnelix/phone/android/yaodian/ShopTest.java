package com.zalnelix.phone.android.yaodian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.google.gson.JsonObject;
import com.zalnelix.phone.android.makeup.bean.UserInfo;
import com.zalnelix.phone.android.makeup.util.GlobalCache;
import com.zalnelix.phone.android.makeupsecond.Screens;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The pharmacy shop (yaodian): browse medicines, log in and register, addresses, an order's detail, help, settings. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
	/**
	 * Deep copies of the address table, written back after each test because tests edit and delete
	 * addresses.
	 */
	private List<JsonObject> addresses;
	/**
	 * The app's shared cached user; tests change uid through this object and read login and
	 * register results back from it.
	 */
	private UserInfo user;

	@Before
	public void startServer() {
		StubServer.start();
		addresses = new ArrayList<JsonObject>();
		for (JsonObject a : StubServer.state().table("shop_addresses")) {
			addresses.add(a.deepCopy());
		}
		user = GlobalCache.getInstance().getUserInfo();
		user.uid = "1";
		user.uname = "lily";
	}

	@After
	public void restore() {
		StubServer.state().table("shop_addresses").clear();
		StubServer.state().table("shop_addresses").addAll(addresses);
		// Also clears all cart rows, since the cart test adds one.
		StubServer.state().table("shop_carts").clear();
	}

	/**
	 * Sets the text of an EditText on the given screen, found by its id.
	 */
	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	@Test
	public void aCategoryListsItsMedicinesAndOneOpensItsDetail() throws Exception {
		HashMap data = new HashMap();
		data.put("type", "cate");
		data.put("cfid", "1");
		data.put("cfname", "维生素");
		final BuyMedSecond list = Screens.start(BuyMedSecond.class, new Intent().putExtra("data", data));
		final ListView products = (ListView) list.findViewById(R.id.product_listview);
		// Waits for more than two adapter items, because the count includes the footer.
		Screens.until(() -> products.getAdapter().getCount() > 2, 20000);
		assertTrue(Screens.texts(list).contains("类别 ：维生素"));
		assertEquals(3, products.getAdapter().getCount()); // two products and the footer
		// Item 0 opens its detail page, which loads price and stock from the server before the
		// check.
		products.performItemClick(null, 0, 0);
		final Activity detail = Screens.follow(2000);
		Screens.until(() -> Screens.texts(detail).contains("￥18.00") && Screens.texts(detail).contains("(3)件"), 20000);
		assertTrue(Screens.texts(detail).contains("维生素C片"));
	}

	/**
	 * Adding to the cart must raise the cart count from 0 to 1 and write a cart row for uid 1 at
	 * the item's price. After that, clearing the uid must make buying open the login screen
	 * instead.
	 */
	@Test
	public void theCartCountsWhatIsAddedAndBuyingNeedsALogIn() throws Exception {
		HashMap data = new HashMap();
		data.put("id", "3");
		final BuyMedDetail detail = Screens.start(BuyMedDetail.class, new Intent().putExtra("data", data));
		Screens.until(() -> Screens.texts(detail).contains("￥12.00") && Screens.texts(detail).contains("(5)件"), 20000);
		assertTrue(Screens.texts(detail).contains("(0)条"));
		detail.findViewById(R.id.button_add2cart).performClick();
		Screens.until(() -> Screens.texts(detail).contains("(1)条"), 20000);
		JsonObject line = StubServer.state().find("shop_carts", "goods_id", "3");
		assertEquals("1", line.get("uid").getAsString());
		assertEquals("12.00", line.get("price").getAsString());
		user.uid = "";
		detail.findViewById(R.id.button_buy).performClick();
		// Reads the start queue of the detail activity itself.
		assertEquals(UserLogin.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aWrongPasswordIsRefusedAndTheRightOneLogsIn() throws Exception {
		// A null uid makes the login screen act as logged out.
		user.uid = null;
		final UserLogin login = Screens.start(UserLogin.class, new Intent());
		type(login, R.id.login_username_input_view, "lily");
		type(login, R.id.login_password_input_view, "wrong");
		login.findViewById(R.id.login_button).performClick();
		Screens.until(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()), 20000);
		// A refused login keeps the screen open, so the corrected password can be entered on the
		// same screen.
		assertFalse(login.isFinishing());
		type(login, R.id.login_password_input_view, "123456");
		login.findViewById(R.id.login_button).performClick();
		Screens.until(login::isFinishing, 20000);
		assertEquals("1", user.uid);
		// A successful login also stores the username as last_login_username in the default
		// preferences.
		assertEquals("lily", PreferenceManager.getDefaultSharedPreferences(login).getString("last_login_username", ""));
	}

	@Test
	public void registerAddsTheUserAndLogsItIn() throws Exception {
		UserLogin login = Screens.start(UserLogin.class, new Intent());
		login.findViewById(R.id.register_button).performClick();
		final Activity register = Screens.follow(2000);
		type(register, R.id.register_username_input_view, "shopper");
		type(register, R.id.register_password_input_view, "pw1");
		type(register, R.id.register_password_confirm_view, "pw2");
		register.findViewById(R.id.register_button).performClick();
		// The mismatch is caught on the phone before any request, so the toast can be checked
		// right away.
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		type(register, R.id.register_password_confirm_view, "pw1");
		register.findViewById(R.id.register_button).performClick();
		Screens.until(register::isFinishing, 20000);
		JsonObject added = StubServer.state().find("users", "username", "shopper");
		// The new server row's uid is the one now held by the cached user, which shows registering
		// also logs the user in.
		assertEquals(added.get("uid").getAsString(), user.uid);
	}

	@Test
	public void anAddressIsEditedAndAnEmptyFieldIsRefused() throws Exception {
		final UserAddress book = Screens.start(UserAddress.class, new Intent());
		final RadioGroup group = (RadioGroup) book.findViewById(R.id.addressGroup);
		Screens.until(() -> group.getChildCount() > 0, 20000);
		assertTrue(Screens.texts(book), Screens.texts(book).contains("光华路1号"));
		book.findViewById(R.id.editButton).performClick();
		final UserAddressEdit edit = (UserAddressEdit) Screens.follow(2000);
		// Saving needs the region spinners filled, so the test waits until the district spinner
		// has entries.
		Screens.until(() -> edit.findViewById(R.id.spinner_district) != null
				&& ((android.widget.Spinner) edit.findViewById(R.id.spinner_district)).getCount() > 0, 20000);
		type(edit, R.id.address_receiver, "");
		edit.findViewById(R.id.edit_btn_save).performClick();
		// An empty receiver name is refused by toast before any request is made.
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		type(edit, R.id.address_receiver, "王芳");
		type(edit, R.id.address_detail, "建国路8号");
		edit.findViewById(R.id.edit_btn_save).performClick();
		Screens.until(edit::isFinishing, 20000);
		JsonObject saved = StubServer.state().find("shop_addresses", "addr_id", "1");
		assertEquals("王芳", saved.get("consignee").getAsString());
		// The saved record keeps the region held by the spinners, joined with underscores.
		assertEquals("中国_北京_北京_朝阳区", saved.get("region_name").getAsString());
		// A static flag that tells the address book to reload after an edit.
		assertTrue(UserAddress.needsReload);
	}

	@Test
	public void aDeletedAddressLeavesTheBook() throws Exception {
		final UserAddress book = Screens.start(UserAddress.class, new Intent());
		final RadioGroup group = (RadioGroup) book.findViewById(R.id.addressGroup);
		Screens.until(() -> group.getChildCount() > 0, 20000);
		// Deletes the selected address; the book then has no rows left and the server no longer
		// has address 1.
		book.findViewById(R.id.deleteButton).performClick();
		Screens.until(() -> group.getChildCount() == 0, 20000);
		assertEquals(null, StubServer.state().find("shop_addresses", "addr_id", "1"));
		// With nothing left to select, delete only shows a toast.
		book.findViewById(R.id.deleteButton).performClick();
		assertEquals("请先选择一个收货地址", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anOrderShowsItsGoodsThenItsReceiver() throws Exception {
		final OrderDetail detail = Screens.start(OrderDetail.class, new Intent().putExtra("ordersn", "1001"));
		Screens.until(() -> Screens.texts(detail).contains("维生素C片"), 20000);
		assertTrue(Screens.texts(detail).contains("数量：2"));
		android.widget.GridView tabs = (android.widget.GridView) detail.findViewById(R.id.tabLayoutGrid);
		// Grid item 2 switches the detail from the goods view to the receiver view, so the goods
		// line disappears.
		tabs.performItemClick(null, 2, 2);
		Screens.run(300);
		System.out.println("TEXTS[" + Screens.texts(detail) + "]");
		assertTrue(Screens.texts(detail), Screens.texts(detail).contains("李莉,13800000001,中国_北京_北京_朝阳区 光华路1号, 邮编：100020, 电话："));
		assertFalse(Screens.texts(detail).contains("数量：2"));
	}

	@Test
	public void helpShowsTheChosenText() throws Exception {
		HashMap data = new HashMap();
		data.put("title", "配送说明");
		// num 3 selects which help text is shown under the title passed in data.
		JxYdHelp help = Screens.start(JxYdHelp.class, new Intent().putExtra("data", data).putExtra("num", 3));
		assertTrue(Screens.texts(help).startsWith("配送说明\n" + help.getString(R.string.way)));
	}

	@Test
	public void aSettingIsSavedWhenChanged() throws Exception {
		CouponPreferences settings = Screens.start(CouponPreferences.class, new Intent());
		CheckBoxPreference pic = (CheckBoxPreference) settings.findPreference(CouponPreferences.KEY_SHOW_LIST_PIC);
		// Calls the change listener directly with false. The default of true in the read below
		// means the check passes only if the listener wrote the value.
		pic.getOnPreferenceChangeListener().onPreferenceChange(pic, Boolean.FALSE);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean(CouponPreferences.KEY_SHOW_LIST_PIC, true));
	}
}
