/*
 * Walks the book shelf from the start screen through the stub server. The shelf starts empty; the
 * online list is filtered by state, by city and by a search word, and the one match is opened and
 * read, which counts a download. A page is then bookmarked twice. A new shelf lists the book,
 * shows the bookmark under favourites and filters its grid by the search box.
 */
package com.zalnelix.phone.android.makeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zalnelix.phone.android.makeupsecond.Screens;
import com.zalnelix.phone.android.yaodian.views.DragGrid;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

/** The book shelf from the older version's start: a book is searched and picked online, downloaded, read, bookmarked and found on the shelf. */
@RunWith(RobolectricTestRunner.class)
public class BookShelfJobTest {

	@Before
	public void startServer() {
		StubServer.start();
	}

	/** Welcome loads the rules and opens HomeNew, whose cell of the given name opens its screen. */
	static Activity openFromHub(String name) throws Exception {
		Screens.start(Welcome.class, new Intent());
		HomeNew hub = (HomeNew) Screens.follow(20000);
		for (int page = 0; page < hub.pageItems.size(); page++) {
			// indexOf goes by equals, so name must match an item exactly; -1 skips the page.
			int cell = ((ArrayList) hub.pageItems.get(page)).indexOf(name);
			if (cell >= 0) {
				((DragGrid) hub.gridList.get(page)).performItemClick(null, cell, cell);
			}
		}
		return Screens.follow(5000);
	}

	@Test
	public void aBookPickedOnlineIsDownloadedReadAndBookmarked() throws Exception {
		Screens.prefs("first_install_1=false");
		// Book 2's download count before reading, so reading can be shown to add exactly one.
		long downloads = Store.num(StubServer.state().find("books", "id", "2"), "down_count");
		BookShelf shelf = (BookShelf) openFromHub("书架");
		assertEquals(0, ((GridView) shelf.findViewById(R.id.book_grid)).getCount());

		shelf.findViewById(R.id.online).performClick();
		BookDownList online = (BookDownList) Screens.follow(5000);
		// Both books listed means the first load for the default state and city is done.
		Screens.until(() -> Screens.texts(online).contains("护肤手记") && Screens.texts(online).contains("北京秋冬护肤"), 20000);
		// 已结束 lists the ended book alone; 上海 keeps the books for 全国 and leaves out 北京's
		Screens.choose(online, R.id.dest_state_spinner, "已结束");
		Screens.until(() -> Screens.texts(online).contains("去年的夏日底妆") && !Screens.texts(online).contains("护肤手记"), 20000);
		assertEquals(1, BookDownList.getListData(online).size());
		Screens.choose(online, R.id.dest_state_spinner, "正在进行");
		Screens.choose(online, R.id.dest_type_spinner, "上海");
		Screens.until(() -> Screens.texts(online).contains("护肤手记") && !Screens.texts(online).contains("北京秋冬护肤"), 20000);
		assertEquals(3, BookDownList.getListData(online).size());
		((AutoCompleteTextView) online.findViewById(R.id.search)).setText("手记");
		online.findViewById(R.id.searchBody).performClick();
		// The search replaces the list, so waiting for a non-empty list waits for its result;
		// exactly one book matches.
		Screens.until(() -> BookDownList.getListData(online).size() > 0, 20000);
		ListView books = online.findViewById(R.id.dest_list);
		assertEquals(1, BookDownList.getListData(online).size());
		shadowOf(books).performItemClick(0);
		BookInfo info = (BookInfo) Screens.follow(5000);
		assertTrue(Screens.texts(info).contains("四季护肤的要点和常见误区。"));

		info.readButton.performClick();
		BookSection sections = (BookSection) Screens.follow(20000);
		// Opening the chapters of the picked book downloads it, which the server counts once.
		assertEquals(downloads + 1, Store.num(StubServer.state().find("books", "id", "2"), "down_count"));
		Screens.until(() -> Screens.texts(sections).contains("第一章 清洁"), 5000);
		shadowOf((ListView) sections.findViewById(R.id.dest_list)).performItemClick(0);
		BookDetail reader = (BookDetail) Screens.follow(5000);
		assertEquals("护肤手记", ((TextView) reader.findViewById(R.id.book_detail_title)).getText().toString());
		reader.onOptionsItemSelected(new RoboMenuItem(R.id.add_bookmark_btn));
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		reader.onOptionsItemSelected(new RoboMenuItem(R.id.add_bookmark_btn));
		assertEquals("已经收藏了此页", ShadowToast.getTextOfLatestToast());

		// A new BookShelf finds the downloaded book, so its grid holds one item.
		BookShelf again = Screens.start(BookShelf.class, new Intent());
		Screens.until(() -> ((GridView) again.findViewById(R.id.book_grid)).getCount() == 1, 5000);
		again.findViewById(R.id.favorite).performClick();
		// The favourites show the bookmark as the book's name and page 1.
		Screens.until(() -> Screens.texts(again).contains("第1页"), 5000);
		String marks = Screens.texts(again);
		assertTrue(marks, marks.contains("护肤手记") && marks.contains("第1页"));
		again.findViewById(R.id.history).performClick();
		// The history button leaves the tab host on its first tab, index 0.
		assertEquals(0, again.getTabHost().getCurrentTab());

		// 搜索 puts the box in focus; a name the shelf lacks leaves it empty
		AutoCompleteTextView box = again.findViewById(R.id.search_input);
		again.findViewById(R.id.search).performClick();
		assertTrue(box.hasFocus());
		box.setText("彩妆");
		again.findViewById(R.id.search_button).performClick();
		Screens.until(() -> ((GridView) again.findViewById(R.id.book_grid)).getCount() == 0, 5000);
		assertEquals(0, ((GridView) again.findViewById(R.id.book_grid)).getCount());
		// Part of the title, 护肤, finds the one book again.
		box.setText("护肤");
		again.findViewById(R.id.search_button).performClick();
		Screens.until(() -> ((GridView) again.findViewById(R.id.book_grid)).getCount() == 1, 5000);
		assertEquals(1, ((GridView) again.findViewById(R.id.book_grid)).getCount());
	}
}
