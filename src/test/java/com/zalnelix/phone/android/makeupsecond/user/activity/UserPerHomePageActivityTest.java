/*
 * Drives the other-user home page against the in-process stub server and checks both what the
 * screen shows and what the server's tables hold afterwards. Each test starts with the stub server
 * running, the viewer logged in as uid 1, and a snapshot of the users table. The snapshot is
 * written back after the test, so follow changes made by one test never reach the next. The page
 * helper opens the activity for a given otheruid and returns only once loading is done. The shown
 * helper reads one TextView from any activity.
 */
package com.zalnelix.phone.android.makeupsecond.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bbdtek.android.common.views.pulltorefresh.PullToRefreshListView;
import com.google.gson.JsonObject;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.Screens;
import com.zalnelix.phone.android.makeupsecond.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;
import stubserver.StubServer;

/** Another user's page: their data, articles and photos, as the server holds them for the viewer. */
@RunWith(RobolectricTestRunner.class)
public class UserPerHomePageActivityTest {
	/**
	 * Deep copies, not references, so edits the server makes to the stored user objects during a
	 * test leave this snapshot as it was.
	 */
	private final List<JsonObject> users = new ArrayList<>();

	@Before
	public void logIn() {
		StubServer.start();
		// Every test begins logged in as uid 1, because this runs before each test; a test that
		// clears login_userid affects only itself.
		Screens.prefs("login_userid=1,first_install_1=false");
		for (JsonObject u : StubServer.state().table("users")) {
			users.add(u.deepCopy());
		}
	}

	@After
	public void restore() {
		// Clearing and refilling keeps the same list object in the server's state, so anything
		// holding a reference to the table sees the restored rows.
		StubServer.state().table("users").clear();
		StubServer.state().table("users").addAll(users);
	}

	/**
	 * Opens the page for uid and waits, with a 20000 limit, until both the list adapter exists and
	 * the loading layout is no longer visible; only then are the header and list texts final
	 * enough to assert on.
	 */
	static UserPerHomePageActivity page(String uid) throws Exception {
		UserPerHomePageActivity page = Screens.start(UserPerHomePageActivity.class, new Intent().putExtra("otheruid", uid));
		Screens.until(() -> page.listAdapter != null && page.findViewById(R.id.loading_layout).getVisibility() != View.VISIBLE, 20000);
		return page;
	}

	/**
	 * Looks the view up from the decor view and casts it to TextView, so the id must name a
	 * TextView or the cast throws.
	 */
	static String shown(Activity a, int id) {
		return ((TextView) Screens.find(a.getWindow().getDecorView(), id)).getText().toString();
	}

	/**
	 * Follows the path from the main feed: it finds the row holding a known article title and taps
	 * that row's author avatar, which must open the page of uid 3. Following from there must add
	 * "3" to uid 1's following list on the server. A freshly loaded page then shows the raised fan
	 * count.
	 */
	@Test
	public void anAuthorsAvatarInTheFeedOpensTheirPage() throws Exception {
		MainActivity main = Screens.start(MainActivity.class, new Intent());
		ListView feed = ((PullToRefreshListView) Screens.find(main.getWindow().getDecorView(), R.id.article_list)).getRefreshableView();
		// The scan below reads rows through the adapter, so it waits until more than three items
		// have loaded.
		Screens.until(() -> feed.getAdapter().getCount() > 3, 20000);
		View avatar = null;
		// Stops at the first row whose texts include the title; if no row matches, avatar stays
		// null and the click below fails the test.
		for (int i = 0; avatar == null && i < feed.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh row, so rows that are not on
			// screen can be checked too.
			View row = feed.getAdapter().getView(i, null, feed);
			avatar = LuckyColorTest.text(row, "通勤穿搭小心得") == null ? null : row.findViewById(R.id.attention_user_avatar);
		}
		avatar.performClick();
		Activity page = Screens.follow(2000);
		assertEquals("3", page.getIntent().getStringExtra("otheruid"));
		// Articles arrive after the header, so the test waits for the list before checking texts
		// that depend on it.
		Screens.until(() -> ((UserPerHomePageActivity) page).articals.size() > 0, 20000);
		// Screens.texts joins the page's texts with newlines, so these strings also fix the order
		// of the header views.
		assertTrue(Screens.texts(page).contains("小米的主页\n小米\n关注\n0\n关注\n1\n粉丝\n0\n赞\n新手\n"));
		assertTrue(Screens.texts(page).contains("灰色\n50/500\n"));
		assertTrue(Screens.texts(page).contains("个人相册（1）\n"));
		assertTrue(LuckyColorTest.rows(((UserPerHomePageActivity) page).articel_list).contains(" 通勤穿搭小心得 "));
		((UserPerHomePageActivity) page).oth_att_btn.performClick();
		Screens.until(() -> "已关注".equals(((UserPerHomePageActivity) page).oth_att_btn.getText().toString()), 20000);
		assertTrue(Store.has(StubServer.state().find("users", "uid", "1"), "following", "3"));
		// The fan count comes from the server on each load, so a new page for uid 3 reflects the
		// follow made above.
		assertEquals("2", shown(page("3"), R.id.fans_tv));
	}

	/** Nobody follows themselves: your own page, and any page seen logged out, has no follow button. */
	@Test
	public void yourOwnPageAndALoggedOutVisitorHaveNoFollowButton() throws Exception {
		UserPerHomePageActivity mine = page("1");
		assertTrue(Screens.texts(mine).contains("我的空间\n莉莉\n"));
		assertEquals(View.GONE, mine.oth_att_btn.getVisibility());
		assertEquals(View.VISIBLE, Screens.find(mine.getWindow().getDecorView(), R.id.edit_linear).getVisibility());
		Screens.prefs("login_userid=");
		// Clearing login_userid makes the second page load logged out.
		assertEquals(View.GONE, page("3").oth_att_btn.getVisibility());
	}

	/** The button and the fan count are the server's: each follows the other, then one stops, then follows someone new. */
	@Test
	public void theFollowStateShownIsTheServers() throws Exception {
		// Starts from the fixture state where uid 1 and uid 2 follow each other (mutual label, two
		// fans). It then checks each label change against the server: the first click unfollows,
		// the second follows again.
		UserPerHomePageActivity anna = page("2");
		assertEquals("相互关注", anna.oth_att_btn.getText().toString());
		assertEquals("2", shown(anna, R.id.fans_tv));
		anna.oth_att_btn.performClick();
		// anna is reassigned below, so the lambda needs this effectively final copy.
		UserPerHomePageActivity unfollowed = anna;
		Screens.until(() -> "关注".equals(unfollowed.oth_att_btn.getText().toString()), 20000);
		assertFalse(Store.has(StubServer.state().find("users", "uid", "1"), "following", "2"));
		// A fresh page is loaded to prove the label and the fan count of 1 come from the server,
		// not from the old screen.
		anna = page("2");
		assertEquals("关注", anna.oth_att_btn.getText().toString());
		assertEquals("1", shown(anna, R.id.fans_tv));
		anna.oth_att_btn.performClick();
		// Same reason as above: a final copy for the lambda while anna may change.
		UserPerHomePageActivity followed = anna;
		Screens.until(() -> "已关注".equals(followed.oth_att_btn.getText().toString()), 20000);
		UserPerHomePageActivity again = page("2");
		assertEquals("相互关注", again.oth_att_btn.getText().toString());
		assertEquals("2", shown(again, R.id.fans_tv));
	}

	/**
	 * Uid 4 has no articles, so the album header counts zero and tapping the photo area must start
	 * nothing.
	 */
	@Test
	public void aUserWithNoArticlesHasNoPhotosToOpen() throws Exception {
		UserPerHomePageActivity yuki = page("4");
		// Gives pending work a second to finish before the texts are read.
		Screens.run(1000);
		assertTrue(Screens.texts(yuki).contains("雪儿的主页\n雪儿\n关注\n1\n关注\n0\n粉丝\n0\n赞\n"));
		assertTrue(Screens.texts(yuki).contains("个人相册（0）\n"));
		assertEquals(0, yuki.articals.size());
		Screens.find(yuki.getWindow().getDecorView(), R.id.user_pic_list_layout).performClick();
		// getNextStartedActivity takes the next queued start from the application shadow; null
		// means the tap launched no screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/**
	 * Reads the like count of the first article row. The position skips the header views because,
	 * once a ListView has headers, its adapter lists them before the data rows.
	 */
	static String zan(ListView list) {
		return ((TextView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.item_zan_count)).getText().toString();
	}

	/** Liking their article: logged in the server keeps who liked it; logged out it counts a guest's like and keeps it on the phone. */
	@Test
	public void theirArticlesAreLikedLoggedInOrOut() throws Exception {
		// Kept as a reference so Store.list sees the server's updates in place; the deep copy is
		// put back at the same index in finally.
		JsonObject article = StubServer.state().find("articles", "article_id", "3");
		JsonObject saved = article.deepCopy();
		try {
			// The first pass runs logged in as uid 1 and the second logged out; each pass expects
			// one more like than before its own click. For example, 2 likes become 3 and then 4.
			for (String login : new String[] {"1", ""}) {
				Screens.prefs("login_userid=" + login);
				UserPerHomePageActivity mia = page("3");
				Screens.until(() -> mia.articals.size() > 0, 20000);
				// Counted again on each pass, so the second pass already includes the like from
				// the first.
				int likes = Store.list(article, "likes").size();
				ListView list = mia.articel_list;
				// Clicks the like area of a freshly built first data row. The wait below then
				// rereads the row until its count text catches up with the server.
				list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.item_zan_ll).performClick();
				Screens.until(() -> zan(list).equals(String.valueOf(likes + 1)), 20000);
				assertEquals(String.valueOf(likes + 1), zan(list));
				assertEquals(likes + 1, Store.list(article, "likes").size());
			}
			// Only the logged-in pass adds uid 1 to the likes list, so this checks that pass after
			// both have run.
			assertTrue(Store.has(article, "likes", "1"));
		} finally {
			StubServer.state().table("articles").set(StubServer.state().table("articles").indexOf(article), saved);
		}
	}
}
