/*
 * Drives the lucky-colour screens under Robolectric against StubServer, with user 1 logged in
 * before every test. Two recursive walkers search view trees depth-first: one returns the first
 * visible TextView with an exact text, and the other joins the text of every visible TextView,
 * each followed by a space. The Activity overload repeats the search on the window's decor view
 * until it finds a match. Each test clicks through from a feed tag or from the all-colours list.
 * Its assertions are made on row texts built fresh from each adapter, so rows off screen count as
 * well.
 */
package com.zalnelix.phone.android.makeupsecond.user.activity;

import static com.zalnelix.phone.android.makeupsecond.Screens.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bbdtek.android.common.views.pulltorefresh.PullToRefreshListView;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.Screens;
import com.zalnelix.phone.android.makeupsecond.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The lucky colours: a feed author's colour, the users of the same colour, all the colours. */
@RunWith(RobolectricTestRunner.class)
public class LuckyColorTest {

	@Before
	public void logIn() {
		// The server starts before the prefs are written, and both steps run before any screen
		// opens, so every screen reads user 1 as logged in.
		StubServer.start();
		Screens.prefs("login_userid=1,first_install_1=false");
	}

	/** The first view under v whose text is the given one. */
	static View text(View v, String text) {
		// Only this view's own visibility is checked, so a visible TextView under a GONE parent
		// still matches. The instanceof test comes before the cast, so getText runs only on
		// TextViews.
		if (v.getVisibility() == View.VISIBLE && v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		// The loop condition also holds the type test, so a leaf view runs no iterations. Children
		// are searched in index order, and the first hit ends the walk.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = text(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		// A null result is what the Activity overload keeps polling on.
		return null;
	}

	/** The texts of the list's rows, as its adapter makes them, each followed by a space. */
	static String rows(ListView list) {
		StringBuilder s = new StringBuilder();
		// Each row is built by getView with no convertView, so rows beyond the visible area are
		// included and no recycled view brings stale text. For example, a row showing "No.", "1"
		// and "粉色" adds "No. 1 粉色 " to the string.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts(list.getAdapter().getView(i, null, list), s);
		}
		return s.toString();
	}

	static void texts(View v, StringBuilder s) {
		// As in the finder, the visibility of ancestors is ignored, and text is appended in
		// depth-first pre-order.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			s.append(((TextView) v).getText()).append(' ');
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			texts(((ViewGroup) v).getChildAt(i), s);
		}
	}

	static View text(Activity a, String text) throws Exception {
		// The wait's lambda throws away the view it found, so the search runs once more to return
		// it.
		Screens.until(() -> text(a.getWindow().getDecorView(), text) != null, 20000);
		return text(a.getWindow().getDecorView(), text);
	}

	@Test
	public void aFeedAuthorsColourLeadsToTheUsersOfThatColour() throws Exception {
		MainActivity main = Screens.start(MainActivity.class, new Intent());
		main.findViewById(R.id.product_tab_iv).performClick();
		text(main, "明星套装").performClick();
		ListView feed = ((PullToRefreshListView) find(main.getWindow().getDecorView(), R.id.nearshop_listView)).getRefreshableView();
		// The feed is scanned only after more than 3 rows have loaded, so the 蓝色 tag has a chance
		// to be among them.
		Screens.until(() -> feed.getAdapter().getCount() > 3, 20000);
		View tag = null;
		for (int i = 0; tag == null && i < feed.getAdapter().getCount(); i++) {
			// Rows are inflated off screen and searched one by one, and the loop stops at the
			// first row holding a visible 蓝色.
			tag = text(feed.getAdapter().getView(i, null, feed), "蓝色");
		}
		tag.performClick();
		Activity color = Screens.follow(2000);
		assertTrue(color instanceof MyLuckyColorActivity);
		// This is used only as a wait: the contains check below needs 蓝色天使 to be on screen first.
		text(color, "蓝色天使");
		// The expected string shows that Screens.texts separates the texts with newlines, so these
		// six lines must appear in this order.
		assertTrue(Screens.texts(color).contains("朋友的幸运色\nNo.\n2\n蓝色\n蓝色天使\n冷静理智、独立自信\n"));

		color.findViewById(R.id.search_same).performClick();
		Activity same = Screens.follow(2000);
		ListView users = ((PullToRefreshListView) same.findViewById(R.id.samecolor_list)).getRefreshableView();
		Screens.until(() -> users.getAdapter().getCount() > 2, 20000);
		assertTrue(Screens.texts(same).contains("蓝色精灵推荐\n"));
		// The two user rows must appear one after the other, in the form that rows() gives them.
		assertTrue(rows(users).contains("安娜 被赞： 2 相互关注 雪儿 被赞： 0 关注 "));
		users.getAdapter().getView(2, null, users).findViewById(R.id.user_img).performClick();
		// The started intent is read from what Robolectric recorded for the click, so no screen
		// has to be followed to check the otheruid extra.
		assertEquals("4", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("otheruid"));
	}

	/** All the colours (a screen Android starts by intent), then the users of one found by name, never the viewer. */
	@Test
	public void theUsersOfAColourAreFoundByNameAndNeverIncludeTheViewer() throws Exception {
		FriendColorActivity colors = Screens.start(FriendColorActivity.class, new Intent());
		ListView list = (ListView) colors.findViewById(R.id.friendcolor_list);
		// This waits only for an adapter to be set, and the exact string below then checks that
		// all three colours are present.
		Screens.until(() -> list.getAdapter() != null, 20000);
		assertEquals("No. 1 粉色 粉色天使 温柔体贴、浪漫可爱 查看同色好友 No. 2 蓝色 蓝色天使 冷静理智、独立自信 查看同色好友 "
				+ "No. 3 灰色 灰色天使 低调内敛、沉稳细腻 查看同色好友 ", rows(list));
		// Row 1 is the 蓝色 entry, by the order in the expected string above.
		list.getAdapter().getView(1, null, list).findViewById(R.id.search_same).performClick();
		Activity same = Screens.follow(2000);
		ListView users = ((PullToRefreshListView) same.findViewById(R.id.samecolor_list)).getRefreshableView();
		Screens.until(() -> users.getAdapter().getCount() > 2, 20000);
		((EditText) same.findViewById(R.id.name_search)).setText("雪");
		same.findViewById(R.id.img_search_name).performClick();
		// A count of 2 is the 下拉刷新 header plus one user, as the expected rows string shows.
		Screens.until(() -> users.getAdapter().getCount() == 2, 20000);
		assertEquals("下拉刷新 雪儿 被赞： 0 关注 ", rows(users));

		// Row 0 is 粉色. The expected text shows the 网络不给力 message right after the header, with no
		// user rows.
		list.getAdapter().getView(0, null, list).findViewById(R.id.search_same).performClick();
		Activity mine = Screens.follow(2000);
		text(mine, "网络不给力，请检查网络后重试");
		assertTrue(Screens.texts(mine).startsWith("粉色精灵推荐\n下拉刷新\n网络不给力"));
	}
}
