/*
 * Starts the paged list screens directly, with the intent extras they read ("type", "name" and,
 * for two of them, "name2"), instead of through the hub. It checks that a keyword search replaces
 * the shown rows, and that an empty keyword only shows a toast and starts nothing. It also checks
 * that a list that gets no answer from the server shows the failure on its load-more button.
 * tearDown switches StubServer back on after the test that switches it off.
 */
package com.zalnelix.phone.android.makeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import com.zalnelix.phone.android.makeupsecond.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The older version's paged lists of classes, outfits and men's items: search, an empty search, no server. */
@RunWith(RobolectricTestRunner.class)
public class V1ClassListTest {

	@Before
	public void setUp() {
		StubServer.start();
	}

	@After
	public void tearDown() {
		StubServer.setDown(false);
	}

	/** A search lists what matches from the first page, in place of the category's rows. */
	@Test
	public void searchReplacesTheRows() throws Exception {
		Activity two = Screens.start(MakeupClotheTwoList.class, new Intent().putExtra("type", "clotheTwoListGet").putExtra("name", "上装"));
		Screens.until(() -> Screens.texts(two).contains("条纹衬衫的通勤搭配"), 20000);
		// The first page ends with the footer's no-more text, so the category's rows all fit on
		// one page.
		assertTrue(Screens.texts(two).contains("白色T恤配牛仔裤\n条纹衬衫的通勤搭配\n没有更多了"));
		((AutoCompleteTextView) two.findViewById(R.id.keyword)).setText("碎花");
		two.findViewById(R.id.homesearch).performClick();
		Screens.until(() -> Screens.texts(two).contains("碎花连衣裙配小白鞋"), 20000);
		// The search result replaces the earlier rows rather than adding to them.
		assertFalse(Screens.texts(two).contains("白色T恤配牛仔裤"));

		Activity classes = Screens.start(UniversityClass.class, new Intent().putExtra("type", "select").putExtra("name", "彩妆").putExtra("name2", "眼妆"));
		Screens.until(() -> Screens.texts(classes).contains("大地色眼影入门"), 20000);
		((AutoCompleteTextView) classes.findViewById(R.id.searchInput)).setText("卸妆");
		classes.findViewById(R.id.searchButton).performClick();
		Screens.until(() -> Screens.texts(classes).contains("卸妆的正确顺序"), 20000);
		// The class list behaves the same way, with its own ids for the search box and button.
		assertFalse(Screens.texts(classes).contains("大地色眼影入门"));
	}

	/** An empty search asks for words and loads nothing; a list that can't reach the server says so. */
	@Test
	public void emptySearchAndNoServer() throws Exception {
		Activity men = Screens.start(MakeupManTwoList.class, new Intent().putExtra("type", "select").putExtra("name", "男士").putExtra("name2", "控油"));
		Screens.until(() -> Screens.texts(men).contains("油性皮肤的男士洁面"), 20000);
		// The search box is empty at this point, since nothing was typed into it.
		men.findViewById(R.id.searchbutton).performClick();
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		Screens.run(500);
		// After half a second of looper time the category's rows are still shown, so nothing was
		// reloaded.
		assertTrue(Screens.texts(men).contains("油性皮肤的男士洁面"));
		// No screen was started either; follow waits about 300 ms and gives null.
		assertNull(Screens.follow(300));

		StubServer.setDown(true);
		Activity two = Screens.start(MakeupClotheTwoList.class, new Intent().putExtra("type", "clotheTwoListGet").putExtra("name", "上装"));
		Screens.until(() -> Screens.texts(two).contains("网络连接失败"), 20000);
		// With the server down, the load-more button's own label shows the failure, not a toast.
		assertEquals("网络连接失败", ((Button) two.findViewById(R.id.loadmore)).getText().toString());
	}
}
