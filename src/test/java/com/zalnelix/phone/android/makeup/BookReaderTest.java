/*
 * Two checks of the book screens. The first writes a book's text as 7.txt and its serialized
 * BookInfos as info under the app's Zalnelix/book/7. It then opens BookSection on that book,
 * follows the first chapter into BookDetail, turns one page and bookmarks that page twice. The
 * second takes the stub server down and checks that BookDownList ends its first load with a
 * network message and an empty list.
 */
package com.zalnelix.phone.android.makeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnelix.phone.android.makeup.bean.BookInfos;
import com.zalnelix.phone.android.makeupsecond.Screens;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The reader from a downloaded book's chapters: pages turn, a page is bookmarked once; the online list's error path. */
@RunWith(RobolectricTestRunner.class)
public class BookReaderTest {

	/**
	 * Book 7 with two chapters, ids 1 and 2; an equal object goes to the info file and to the
	 * intent.
	 */
	private BookInfos book() {
		BookInfos b = new BookInfos();
		b.id = "7";
		b.name = "美妆手册";
		b.sectionList = new com.zalnelix.phone.android.makeup.bean.BookSection[2];
		for (int i = 0; i < 2; i++) {
			b.sectionList[i] = new com.zalnelix.phone.android.makeup.bean.BookSection();
			b.sectionList[i].id = "" + (i + 1);
			b.sectionList[i].name = "第" + (i + 1) + "章";
		}
		return b;
	}

	@Test
	public void sectionsOpenTheReaderWhichTurnsPages() throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Zalnelix/book/7");
		dir.mkdirs();
		StringBuilder text = new StringBuilder();
		// Two hundred lines give the reader more than one page, so the page turn has somewhere to
		// go.
		for (int i = 0; i < 200; i++) {
			text.append("第").append(i).append("行\n");
		}
		FileOutputStream out = new FileOutputStream(new File(dir, "7.txt"));
		out.write(text.toString().getBytes("UTF-8"));
		out.close();
		ObjectOutputStream o = new ObjectOutputStream(new FileOutputStream(new File(dir, "info")));
		o.writeObject(book());
		o.close();

		BookSection sections = Screens.start(BookSection.class,
				new Intent(RuntimeEnvironment.getApplication(), BookSection.class).putExtra("bookInfos", book()));
		// Waiting for the second chapter means the whole list is shown before the first is checked
		// and clicked.
		Screens.until(() -> Screens.texts(sections).contains("第2章"), 5000);
		assertTrue(Screens.texts(sections), Screens.texts(sections).contains("第1章"));
		ListView list = sections.findViewById(R.id.dest_list);
		shadowOf(list).performItemClick(0);
		Intent next = shadowOf(sections).getNextStartedActivity();
		// The chapter click starts the reader with the book's id as bId.
		assertEquals("7", next.getStringExtra("bId"));

		BookDetail reader = Screens.start(BookDetail.class, next);
		assertEquals("美妆手册", ((TextView) reader.findViewById(R.id.book_detail_title)).getText().toString());
		PageWidget page = BookDetail.getPageWidget(reader);
		long t = SystemClock.uptimeMillis();
		// One ACTION_UP five pixels from the right edge turns forward, to page number 1.
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, page.getWidth() - 5, 10, 0));
		assertEquals(1, reader.pager.pageNumber);
		reader.onOptionsItemSelected(new RoboMenuItem(R.id.add_bookmark_btn));
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// A second bookmark on the same page gets the already-kept toast instead.
		reader.onOptionsItemSelected(new RoboMenuItem(R.id.add_bookmark_btn));
		assertEquals("已经收藏了此页", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theBookListSaysSoWhenTheServerIsDown() throws Exception {
		StubServer.start();
		StubServer.setDown(true);
		try {
			BookDownList list = Screens.start(BookDownList.class, new Intent());
			Screens.until(() -> !BookDownList.getFirstLoad(list), 20000);
			assertEquals("网络不给力，请稍后再试", ShadowToast.getTextOfLatestToast());
			assertEquals(0, BookDownList.getListData(list).size());
		} finally {
			StubServer.setDown(false);
		}
	}
}
