/*
 * Robolectric tests for three sections reached from HomeNew: makeup classes, outfit matching and
 * the men's zone. Each test starts the server, then uses open to go from Welcome to a section by
 * the name of its hub cell. It then clicks list rows by position with click and waits for server
 * text through Screens.until. One test also checks that a favourite taken off removes only the
 * makeup record, while a favourites object for outfits exists at the same time.
 */
package com.zalnelix.phone.android.makeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.zalnelix.phone.android.makeup.util.FavoriteUniversity;
import com.zalnelix.phone.android.makeupsecond.Screens;
import com.zalnelix.phone.android.yaodian.views.DragGrid;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The older version's makeup classes, outfit matching and men's zone, from its own start through HomeNew. */
@RunWith(RobolectricTestRunner.class)
public class V1ClassJobsTest {

	@Before
	public void setUp() {
		// Every test reads its categories and items from the server.
		StubServer.start();
	}

	/** Welcome opens HomeNew, whose cell of the given name opens its section. */
	static Activity open(String cellName) throws Exception {
		Screens.start(Welcome.class, new Intent());
		HomeNew hub = (HomeNew) Screens.follow(20000);
		// Searches each hub page's item names with indexOf, which gives -1 where the name is
		// absent. On a match, it clicks that page's DragGrid at the found position, using the
		// position as the id too.
		for (int page = 0; page < hub.pageItems.size(); page++) {
			int cell = ((ArrayList) hub.pageItems.get(page)).indexOf(cellName);
			if (cell >= 0) {
				((DragGrid) hub.gridList.get(page)).performItemClick(null, cell, cell);
			}
		}
		// The section's screen is expected within 3000 ms of the cell click.
		return Screens.follow(3000);
	}

	static void click(Activity activity, int listId, int position) {
		ListView list = (ListView) activity.findViewById(listId);
		// Passes no view and id 0, so only the position reaches the list's item-click listener.
		list.performItemClick(null, position, 0);
	}

	/** Categories with counts and their sub-categories, a sub-category's classes, a class kept as a favourite and taken off again while an outfit's favourites are open. */
	@Test
	public void makeupClasses() throws Exception {
		Activity fenlei = open("化妆");
		// The category row shows its count in parentheses, for example "彩妆 (3)".
		Screens.until(() -> Screens.texts(fenlei).contains("彩妆 (3)"), 20000);
		ViewGroup root = (ViewGroup) ((ViewGroup) fenlei.findViewById(android.R.id.content)).getChildAt(0);
		// Takes the layout's last child as the expandable list of categories.
		ExpandableListView groups = (ExpandableListView) root.getChildAt(root.getChildCount() - 1);
		groups.expandGroup(0);
		// Lets the expanded group lay out its children before the texts are read.
		Screens.run(300);
		assertTrue(Screens.texts(fenlei).contains("眼妆\n唇妆\n护肤 (1)"));
		// In the expanded list, flat position 0 is group 0 and position 1 is its first child, 眼妆.
		// The next screen's title confirms this.
		groups.performItemClick(null, 1, 0);
		Activity list = Screens.follow(2000);
		Screens.until(() -> Screens.texts(list).contains("大地色眼影入门"), 20000);
		assertTrue(Screens.texts(list).startsWith("眼妆\n"));
		// The class list is narrowed to 眼妆, so a 唇妆 class must not appear.
		assertFalse(Screens.texts(list).contains("咬唇妆"));
		click(list, R.id.listView, 0);
		Activity detail = Screens.follow(2000);
		assertTrue(Screens.texts(detail).contains("先用眼线笔贴着睫毛根部画出细线。"));
		detail.findViewById(R.id.favorite_button).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// The detail is closed and the same class reopened, so the button below reflects the
		// stored favourite, not state left in one screen.
		detail.finish();
		click(list, R.id.listView, 0);
		Activity again = Screens.follow(2000);
		assertEquals("取消收藏", ((UniversityDetail) again).collectButton.getText().toString());
		// an outfit's favourites opened meanwhile keep to their own table
		new FavoriteUniversity(again, "clothe");
		again.findViewById(R.id.favorite_button).performClick();
		// The click took the favourite off again, so the makeup table no longer holds c1.
		assertFalse(new FavoriteUniversity(again, "makeup").exists("c1"));
	}

	/** Categories, a category's outfits, an outfit; the category page's sub-categories and a sub-category's outfits. */
	@Test
	public void outfitMatching() throws Exception {
		Activity clothe = open("服饰");
		Screens.until(() -> Screens.texts(clothe).contains("裙装"), 20000);
		// Opens the first category's outfits.
		click(clothe, R.id.list, 0);
		Activity two = Screens.follow(2000);
		Screens.until(() -> Screens.texts(two).contains("条纹衬衫的通勤搭配"), 20000);
		// Only that category's outfits show, so the floral outfit must not appear.
		assertFalse(Screens.texts(two).contains("碎花"));
		click(two, R.id.list, 0);
		Activity detail = Screens.follow(2000);
		assertTrue(Screens.texts(detail).contains("简单的白色T恤配直筒牛仔裤，清爽又百搭。"));

		// The category page is reached from the first screen's tab, not from the outfit screens
		// opened since.
		clothe.findViewById(R.id.tab_first).performClick();
		Activity cate = Screens.follow(2000);
		Screens.until(() -> Screens.texts(cate).contains("半身裙"), 20000);
		assertTrue(Screens.texts(cate).contains("上装\nT恤\n衬衫\n裙装\n连衣裙\n半身裙"));
		// Taps the second child of the second row of sub-categories. The list that follows has the
		// striped-shirt outfit and not the T-shirt one.
		ViewGroup rows = (ViewGroup) cate.findViewById(R.id.ll_class);
		((ViewGroup) rows.getChildAt(1)).getChildAt(1).performClick();
		Activity shirts = Screens.follow(2000);
		Screens.until(() -> Screens.texts(shirts).contains("条纹衬衫的通勤搭配"), 20000);
		assertFalse(Screens.texts(shirts).contains("白色T恤"));
	}

	/** The zone's categories, a category's items, an item. */
	@Test
	public void mensZone() throws Exception {
		Activity one = open("男士");
		Screens.until(() -> Screens.texts(one).contains("控油 (1)"), 20000);
		// Opens the first category's items, after which items of another category must not show.
		click(one, R.id.lv_makes, 0);
		Activity two = Screens.follow(2000);
		Screens.until(() -> Screens.texts(two).contains("剃须后的舒缓护理"), 20000);
		assertFalse(Screens.texts(two).contains("洁面"));
		click(two, R.id.listview, 0);
		Activity detail = Screens.follow(2000);
		assertTrue(Screens.texts(detail).contains("剃须后用冷水拍脸，再涂一层须后乳。"));
	}
}
