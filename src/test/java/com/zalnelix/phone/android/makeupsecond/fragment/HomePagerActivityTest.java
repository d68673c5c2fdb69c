/*
 * Tests the three pages of the home tab under Robolectric against StubServer, logged in as user 1:
 * the recommended feed, the by-tag list with its tag grid and per-tag search, and the following
 * feed. Expected lists are built from the server tables with serverTitles and compared with row
 * titles that row and titles take straight from each list's adapter; drag, pullUp and tap stand in
 * for the finger. Tests add, remove and edit rows in place, so the articles, users and popularize
 * tables are deep-copied before each test and restored after it, and the server is brought back
 * up.
 */
package com.zalnelix.phone.android.makeupsecond.fragment;

import static com.zalnelix.phone.android.makeupsecond.Screens.find;
import static com.zalnelix.phone.android.makeupsecond.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bbdtek.android.common.views.pulltorefresh.PullToRefreshListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.Screens;
import com.zalnelix.phone.android.makeupsecond.activity.ArticalDetailActivity;
import com.zalnelix.phone.android.makeupsecond.activity.MainActivity;
import com.zalnelix.phone.android.makeupsecond.bean.ArticalBean;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserLoginActivity;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserPerHomePageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;
import stubserver.StubServer;

/** The home tab: the recommended feed, the feed by tag and the following feed, paging, refresh, taps and follow. */
@RunWith(RobolectricTestRunner.class)
public class HomePagerActivityTest {
	/**
	 * Deep copies for each table, so rows that a test edits in place (tags removed, follows added,
	 * a title set) come back as they were.
	 */
	private final Map<String, List<JsonObject>> saved = new HashMap<>();

	@Before
	public void logIn() {
		StubServer.start();
		Screens.prefs("login_userid=1,first_install_1=false");
		for (String table : new String[] {"articles", "users", "popularize"}) {
			List<JsonObject> rows = new ArrayList<>();
			for (JsonObject row : StubServer.state().table(table)) {
				rows.add(row.deepCopy());
			}
			saved.put(table, rows);
		}
	}

	@After
	public void restore() {
		StubServer.setDown(false);
		for (Map.Entry<String, List<JsonObject>> table : saved.entrySet()) {
			// Refills the live tables the server reads rather than replacing them.
			StubServer.state().table(table.getKey()).clear();
			StubServer.state().table(table.getKey()).addAll(table.getValue());
		}
	}

	static ListView list(Activity activity, int id) throws Exception {
		// Waits until a view with the id is in the window, then unwraps the pull-to-refresh view
		// to its inner ListView.
		Screens.until(() -> find(activity.getWindow().getDecorView(), id) != null, 20000);
		return ((PullToRefreshListView) find(activity.getWindow().getDecorView(), id)).getRefreshableView();
	}

	/** The row at a position of the list (headers included), as the adapter makes it. */
	static View row(ListView list, int position) {
		// A fresh view with no view to reuse, so it reflects the adapter's current data and not
		// what is on screen. Positions count the list's headers, because getAdapter returns the
		// header-wrapping adapter when the list has headers.
		return list.getAdapter().getView(position, null, list);
	}

	/** The titles of the list's rows after its headers; "" for a row without one. */
	static List<String> titles(ListView list, int titleId) {
		List<String> titles = new ArrayList<>();
		// Starts after the headers, so index 0 is the first data row.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			View title = row(list, i).findViewById(titleId);
			titles.add(title == null ? "" : ((TextView) title).getText().toString());
		}
		return titles;
	}

	/** The server's article titles, newest first, of the articles that pass. */
	static List<String> serverTitles(java.util.function.Predicate<JsonObject> pass) {
		// Sorts a copy so the server's own list keeps its order; comparing b to a puts the newest
		// addTime first, and the filter runs on the sorted rows.
		List<JsonObject> rows = new ArrayList<>(StubServer.state().table("articles"));
		rows.sort((a, b) -> Long.compare(Store.num(b, "addTime"), Store.num(a, "addTime")));
		List<String> titles = new ArrayList<>();
		for (JsonObject a : rows) {
			if (pass.test(a)) {
				titles.add(Store.s(a, "title"));
			}
		}
		return titles;
	}

	/** A finger dragged down (dy > 0) or up over the view, as a pull to refresh or to load more. */
	static void drag(View v, float dy) throws Exception {
		long t = SystemClock.uptimeMillis();
		// Down at the view's centre, then ten moves spaced 10 apart in time, each adding a tenth
		// of dy, and up at dy at t + 120; a dy of 600 ends 600 below the centre.
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	static void tap(ListView list, int position) {
		// The position also serves as the item id.
		list.performItemClick(row(list, position), position, position);
	}

	/** Scrolls to the end of the list and drags on up, to load the next page. */
	/** Waits for a tab of the home page and taps it. */
	static void openTab(MainActivity main, int tab) throws Exception {
		Screens.until(() -> find(main.getWindow().getDecorView(), tab) != null, 20000);
		find(main.getWindow().getDecorView(), tab).performClick();
	}

	static void pullUp(ListView list) throws Exception {
		// Selects the last adapter position, lets the list settle, then drags its pull-to-refresh
		// parent up by 600 to ask for the next page.
		list.setSelection(list.getAdapter().getCount() - 1);
		Screens.run(200);
		drag((View) list.getParent(), -600);
	}

	static Intent started() {
		// Takes and removes the next activity that the application recorded as started; null when
		// there is none.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static JsonObject article(String id, String uid, String title, long addTime) {
		// A copy of article 1 with a new id, author, title and addTime (stored as a string), so it
		// keeps article 1's other fields, its tags included.
		JsonObject a = StubServer.state().find("articles", "article_id", "1").deepCopy();
		a.addProperty("article_id", id);
		a.addProperty("uid", uid);
		a.addProperty("title", title);
		a.addProperty("addTime", String.valueOf(addTime));
		return a;
	}

	@Test
	public void theHomeTabListsTheFeedRefreshesAndOpensWhatATapNames() throws Exception {
		MainActivity main = Screens.start(MainActivity.class, new Intent());
		ListView feed = list(main, R.id.article_list);
		// The feed's context is the page activity, which holds the loaded articles in articals.
		BeautyListActivity beauty = (BeautyListActivity) feed.getContext();
		Screens.until(() -> beauty.articals.size() > 0, 20000);
		List<String> expected = serverTitles(a -> true);
		// The row at index 2 after the headers has no title: it is adapter position 4, the
		// promotions row used below.
		expected.add(2, "");
		assertEquals(expected, titles(feed, R.id.attention_item_title));
		// the first article's picture comes from the server in place of the loading animation
		View loading = feed.getChildAt(2 - feed.getFirstVisiblePosition()).findViewById(R.id.load_image_full);
		Screens.until(() -> loading.getVisibility() == View.GONE, 20000);
		assertEquals(View.GONE, loading.getVisibility());

		// Position 2 is the first row after the headers here, the newest article.
		tap(feed, 2);
		Intent open = started();
		assertEquals(ArticalDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(serverTitles(a -> true).get(0), Store.s(StubServer.state().find("articles", "article_id", open.getStringExtra("aid")), "title"));
		// the promotions item: an article, a product and an event
		View promotions = row(feed, 4);
		promotions.findViewById(R.id.tuiguang_img1).performClick();
		assertEquals("1", started().getStringExtra("aid"));
		promotions.findViewById(R.id.tuiguang_img2).performClick();
		open = started();
		assertTrue(open.getComponent().getClassName().endsWith("ProductDetail"));
		assertEquals("1", open.getStringExtra("product_id"));
		promotions.findViewById(R.id.tuiguang_img3).performClick();
		open = started();
		assertTrue(open.getComponent().getClassName().endsWith("ActivityDetailActivity"));
		assertEquals("1", open.getStringExtra("activityID"));
		row(feed, 2).findViewById(R.id.attention_user_avatar).performClick();
		open = started();
		assertEquals(UserPerHomePageActivity.class.getName(), open.getComponent().getClassName());

		// a new article on the server comes in on a pull down
		StubServer.state().table("articles").add(article("90", "2", "新品试色", 1800000000L));
		// Dragging the list's parent down by 600 refreshes it, and the new article comes in first.
		drag((View) feed.getParent(), 600);
		Screens.until(() -> "新品试色".equals(((ArticalBean) beauty.articals.get(0)).title), 20000);
		assertEquals("新品试色", titles(feed, R.id.attention_item_title).get(0));
	}

	@Test
	public void theFeedPagesToItsEndAndEmptiesWithTheServer() throws Exception {
		// Twelve more articles by user 2 push the feed past one page: the first load holds 10
		// items.
		for (int i = 0; i < 12; i++) {
			StubServer.state().table("articles").add(article(String.valueOf(100 + i), "2", "旧文" + i, 1600000000L + i));
		}
		MainActivity main = Screens.start(MainActivity.class, new Intent());
		ListView feed = list(main, R.id.article_list);
		BeautyListActivity beauty = (BeautyListActivity) feed.getContext();
		Screens.until(() -> beauty.articals.size() > 0, 20000);
		assertEquals(10, beauty.articals.size());
		// Up to four pulls, stopping once the no-more-data toast has shown; each pull waits for
		// more than 10 items or for that toast.
		for (int i = 0; i < 4 && !"已无更多数据".equals(toast()); i++) {
			pullUp(feed);
			Screens.until(() -> beauty.articals.size() > 10 || "已无更多数据".equals(toast()), 20000);
		}
		// After paging, every server article is listed newest first, with the untitled promotions
		// slot at index 2.
		List<String> expected = serverTitles(a -> true);
		expected.add(2, "");
		assertEquals(expected, titles(feed, R.id.attention_item_title));
		assertEquals("已无更多数据", toast());

		StubServer.state().table("articles").clear();
		StubServer.state().table("popularize").clear();
		// back up to the top, then a pull down (the end stays able to refresh after its last page)
		feed.setSelection(0);
		Screens.run(200);
		drag((View) feed.getParent(), 300);
		Screens.run(200);
		drag((View) feed.getParent(), 600);
		Screens.until(() -> beauty.articals.isEmpty(), 20000);
		// An empty reply leaves the adapter with its header rows only.
		assertEquals(feed.getHeaderViewsCount(), feed.getAdapter().getCount());
	}

	@Test
	public void byTagListsTheTagsArticlesAndATagWithoutArticlesShowsTheEmptyPage() throws Exception {
		// Removes tag 3 from every article, so that tag has none and its search shows the empty
		// page; JsonPrimitive compares by value, so remove finds the string "3".
		for (JsonObject a : StubServer.state().table("articles")) {
			Store.list(a, "tag_ids").remove(new com.google.gson.JsonPrimitive("3"));
		}
		MainActivity main = Screens.start(MainActivity.class, new Intent());
		openTab(main, R.id.homepager_classify);
		ListView byTag = list(main, R.id.home_classify_list);
		Screens.until(() -> byTag.getAdapter().getCount() > byTag.getHeaderViewsCount(), 20000);
		// The by-tag list shows the three newest articles.
		assertEquals(serverTitles(a -> true).subList(0, 3), titles(byTag, R.id.classify_item_title));
		tap(byTag, byTag.getHeaderViewsCount());
		assertEquals(serverTitles(a -> true).get(0), Store.s(StubServer.state().find("articles", "article_id", started().getStringExtra("aid")), "title"));
		// Five more copies of article 1, which carry its tags, are added after the by-tag list has
		// loaded, and they show in the tag searches below.
		for (int i = 0; i < 5; i++) {
			StubServer.state().table("articles").add(article(String.valueOf(200 + i), "2", "日常" + i, 1600000000L + i));
		}

		android.widget.GridView tags = (android.widget.GridView) find(main.getWindow().getDecorView(), R.id.head_gridview);
		for (String tag : new String[] {"2", "3"}) {
			// The grid position is the tag id less one: tag 2 is at position 1 and tag 3 at
			// position 2.
			int position = Integer.parseInt(tag) - 1;
			tags.performItemClick(tags.getAdapter().getView(position, null, tags), position, position);
			Intent intent = started();
			assertEquals(tag, intent.getStringExtra("tag_id"));
			// The grid only records the start, so the search screen is started here with that
			// intent.
			ClassifySerachActivity search = Screens.start(ClassifySerachActivity.class, intent);
			ListView found = list(search, R.id.classify_serch_list);
			Screens.run(1500);
			// the tag's seven articles come five to a page; a pull at the end tells there are no more
			for (int i = 0; i < 2 && tag.equals("2"); i++) {
				pullUp(found);
				Screens.until(() -> found.getAdapter().getCount() > 6 && "无更多文章".equals(toast()), 5000);
			}
			// For both tags the search lists exactly the server's articles with the tag, newest
			// first; tag 3, which has none, shows the error layout, and tag 2 hides it.
			assertEquals(serverTitles(a -> Store.has(a, "tag_ids", tag)), titles(found, R.id.classify_item_title));
			assertTrue(tag.equals("3") || "无更多文章".equals(toast()));
			assertEquals(tag.equals("3") ? View.VISIBLE : View.GONE, search.findViewById(R.id.request_error_layout).getVisibility());
		}
	}

	@Test
	public void followActsOnTheServerAndTheFollowingTabListsWhomTheUserFollows() throws Exception {
		MainActivity main = Screens.start(MainActivity.class, new Intent());
		ListView feed = list(main, R.id.article_list);
		BeautyListActivity beauty = (BeautyListActivity) feed.getContext();
		Screens.until(() -> beauty.articals.size() > 0, 20000);
		JsonObject lily = StubServer.state().find("users", "uid", "1");
		int position = -1;
		// Picks the first article row by an author whom user 1 neither follows nor is; the loop
		// stops once a position is found.
		for (int i = feed.getHeaderViewsCount(); position < 0 && i < feed.getAdapter().getCount(); i++) {
			Object item = feed.getAdapter().getItem(i);
			if (item instanceof ArticalBean && !Store.has(lily, "following", ((ArticalBean) item).uid) && !"1".equals(((ArticalBean) item).uid)) {
				position = i;
			}
		}
		String author = ((ArticalBean) feed.getAdapter().getItem(position)).uid;
		row(feed, position).findViewById(R.id.attention_state).performClick();
		int followed = position;
		// A freshly built row hides the follow button once the server has the follow; lily is the
		// server's live row, so its following list is checked directly.
		Screens.until(() -> row(feed, followed).findViewById(R.id.attention_state).getVisibility() == View.GONE, 20000);
		assertTrue(Store.has(lily, "following", author));
		assertEquals(View.GONE, row(feed, position).findViewById(R.id.attention_state).getVisibility());

		find(main.getWindow().getDecorView(), R.id.homepager_attention).performClick();
		ListView following = list(main, R.id.home_attention_list);
		Screens.until(() -> following.getAdapter().getCount() > following.getHeaderViewsCount(), 20000);
		// The following tab lists, newest first, exactly the articles by authors whom user 1
		// follows.
		assertEquals(serverTitles(a -> Store.has(lily, "following", Store.s(a, "uid"))), titles(following, R.id.attention_item_title));
		tap(following, following.getHeaderViewsCount());
		assertEquals(titles(following, R.id.attention_item_title).get(0),
				Store.s(StubServer.state().find("articles", "article_id", started().getStringExtra("aid")), "title"));
	}

	/** A pull down on the following tab, and a change of login, show its first page once, with no row twice. */
	@Test
	public void theFollowingTabReloadsWithoutRepeatingItsRows() throws Exception {
		MainActivity main = Screens.start(MainActivity.class, new Intent());
		openTab(main, R.id.homepager_attention);
		ListView following = list(main, R.id.home_attention_list);
		Screens.until(() -> following.getAdapter().getCount() > following.getHeaderViewsCount(), 20000);
		List<String> shown = titles(following, R.id.attention_item_title);
		// Neither a pull down nor the loginstatechange broadcast may change the titles, so no row
		// shows twice after a reload.
		drag((View) following.getParent(), 600);
		Screens.run(1500);
		assertEquals(shown, titles(following, R.id.attention_item_title));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("loginstatechange"));
		Screens.run(1500);
		assertEquals(shown, titles(following, R.id.attention_item_title));
	}

	/** A following-feed row that showed a vip author's icon shows none once it is reused for another author. */
	@Test
	public void aReusedFollowingRowShowsTheVipIconOnlyForAVip() throws Exception {
		// User 2 gets a user_title with cate_id 2, the vip case, and user 1 also follows user 3,
		// whose row comes first.
		JsonObject vip = new JsonObject();
		vip.addProperty("cate_id", "2");
		JsonArray titles = new JsonArray();
		titles.add(vip);
		StubServer.state().find("users", "uid", "2").add("user_title", titles);
		Store.list(StubServer.state().find("users", "uid", "1"), "following").add("3");
		MainActivity main = Screens.start(MainActivity.class, new Intent());
		openTab(main, R.id.homepager_attention);
		ListView following = list(main, R.id.home_attention_list);
		Screens.until(() -> following.getAdapter().getCount() > following.getHeaderViewsCount() + 1, 20000);
		// the newest row is user 3's, the next user 2's
		int first = following.getHeaderViewsCount();
		// Builds user 2's row fresh, which shows the icon, then passes that view back as the view
		// to reuse for user 3's row: the icon must be cleared.
		View reused = following.getAdapter().getView(first + 1, null, following);
		ImageView type = (ImageView) reused.findViewById(R.id.attention_item_user_type);
		assertNotNull(type.getDrawable());
		following.getAdapter().getView(first, reused, following);
		assertNull(type.getDrawable());
	}

	/** Once the app is closed, no home page is left listening for a change of login. */
	@Test
	public void closingTheAppLeavesNoHomePageListeningForLogins() throws Exception {
		MainActivity main = Screens.start(MainActivity.class, new Intent());
		// the by-tag page, opened twice before its first answer
		Screens.until(() -> find(main.getWindow().getDecorView(), R.id.homepager_classify) != null, 20000);
		// Switches by-tag, recommended, by-tag without waiting, so the by-tag page opens again
		// while its first request is still out.
		for (int id : new int[] {R.id.homepager_classify, R.id.homepager_recommend, R.id.homepager_classify}) {
			find(main.getWindow().getDecorView(), id).performClick();
		}
		// finish only marks the activity as finishing, so the destroy that follows is run by hand
		// through the instrumentation.
		main.finish();
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnDestroy(main);
		// No receiver registered by any page may remain for the loginstatechange action.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("loginstatechange")));
	}

	/** After the following tab's first load fails, a pull down fills it and a tap on its first row opens that article. */
	@Test
	public void aFollowingTabFilledByAPullDownOpensTheTappedArticle() throws Exception {
		MainActivity main = Screens.start(MainActivity.class, new Intent());
		Screens.until(() -> find(main.getWindow().getDecorView(), R.id.homepager_attention) != null, 20000);
		// The server goes down just before the following tab opens, so its first load fails; after
		// a run it comes back up, and a pull down fills the list.
		StubServer.setDown(true);
		find(main.getWindow().getDecorView(), R.id.homepager_attention).performClick();
		ListView following = list(main, R.id.home_attention_list);
		Screens.run(1500);
		StubServer.setDown(false);
		drag((View) following.getParent(), 600);
		Screens.until(() -> following.getAdapter().getCount() > following.getHeaderViewsCount(), 20000);
		// Drains the record of started activities, so the next started() is the tap's.
		while (started() != null) {
		}
		tap(following, following.getHeaderViewsCount());
		assertEquals(titles(following, R.id.attention_item_title).get(0),
				Store.s(StubServer.state().find("articles", "article_id", started().getStringExtra("aid")), "title"));
	}

	@Test
	public void loggedOutTheFollowButtonAndTheFollowingTabAskForTheLogin() throws Exception {
		Screens.prefs("login_userid=");
		// A copy of user 1's follow list, used at the end to show that nothing done while logged
		// out reached it.
		JsonArray before = Store.list(StubServer.state().find("users", "uid", "1"), "following").deepCopy();
		MainActivity main = Screens.start(MainActivity.class, new Intent());
		ListView feed = list(main, R.id.article_list);
		BeautyListActivity beauty = (BeautyListActivity) feed.getContext();
		Screens.until(() -> beauty.articals.size() > 0, 20000);
		while (started() != null) {
		}
		// Logged out, the follow button on the first article row starts the login screen, and so
		// does a tap on the following tab.
		row(feed, 2).findViewById(R.id.attention_state).performClick();
		assertEquals(UserLoginActivity.class.getName(), started().getComponent().getClassName());
		find(main.getWindow().getDecorView(), R.id.homepager_attention).performClick();
		assertEquals(UserLoginActivity.class.getName(), started().getComponent().getClassName());
		// the page asks the server with no user, which follows no one: the empty page shows
		Activity following = (Activity) list(main, R.id.home_attention_list).getContext();
		Screens.until(() -> following.findViewById(R.id.request_error_layout).getVisibility() == View.VISIBLE, 20000);
		assertEquals(View.VISIBLE, following.findViewById(R.id.request_error_layout).getVisibility());
		assertEquals(before, Store.list(StubServer.state().find("users", "uid", "1"), "following"));
	}

	@Test
	public void aTapOnTheByTagListsHeaderRowsOpensNothing() throws Exception {
		MainActivity main = Screens.start(MainActivity.class, new Intent());
		openTab(main, R.id.homepager_classify);
		ListView byTag = list(main, R.id.home_classify_list);
		Screens.until(() -> byTag.getAdapter().getCount() > byTag.getHeaderViewsCount(), 20000);
		while (started() != null) {
		}
		// Position 1 is one of the header rows, and the tap must start nothing.
		tap(byTag, 1);
		assertNull(started());
	}
}
