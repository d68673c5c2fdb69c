/*
 * Robolectric tests for search and the expert pages, run against StubServer as user 1, logged in
 * through the prefs. logIn takes deep copies of the users and search_stats tables, and restore
 * writes them back after every test. This undoes the follows, hidden experts and search counts
 * that the tests change. search presses the keyboard's search key on the search box, users
 * switches the box to users, and times and lily read the server rows that the assertions check.
 */
package com.zalnelix.phone.android.makeupsecond.activity;

import static com.zalnelix.phone.android.makeupsecond.Screens.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.Screens;
import com.zalnelix.phone.android.makeupsecond.fragment.UsersListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;
import stubserver.StubServer;

/** Search: from the feed's search box, articles and users by keyword, the hot words, the history; the experts. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	/**
	 * Maps a table name to copies of its rows, taken before each test.
	 */
	private final Map<String, List<JsonObject>> saved = new HashMap<>();

	@Before
	public void logIn() {
		StubServer.start();
		Screens.prefs("login_userid=1,first_install_1=false");
		for (String table : new String[] {"users", "search_stats"}) {
			List<JsonObject> rows = new ArrayList<>();
			for (JsonObject row : StubServer.state().table(table)) {
				// Copied deeply, so that rows the server changes in place, such as a following
				// list or a count, leave the snapshot as it was.
				rows.add(row.deepCopy());
			}
			saved.put(table, rows);
		}
	}

	/** Follows, hidden experts and search counts go back to the seed, for the other tests. */
	@After
	public void restore() {
		saved.forEach((table, rows) -> {
			// Clears each list and refills it with the saved rows. Tables other than users and
			// search_stats are not put back.
			StubServer.state().table(table).clear();
			StubServer.state().table(table).addAll(rows);
		});
	}

	/** Types the keyword and presses the keyboard's search key; the screen it opens, or null. */
	private static Activity search(Activity search, String keyword) throws Exception {
		TextView box = (TextView) search.findViewById(R.id.ask_AutoCompleteTextView);
		box.setText(keyword);
		// Sends the search action as the keyboard's search key would. The result is the screen
		// that follows within 500 ms, or null if none opens.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		return Screens.follow(500);
	}

	/** Switches the search box to users through its drop-down. */
	private static void users(Activity search) {
		search.findViewById(R.id.message_button).performClick();
		// The user choice lives in the popup that message_button opens, so it is tapped in the
		// latest popup window.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.user_ll).performClick();
	}

	private static long times(String keyword) {
		// Reads stats_times from the search_stats row for the keyword. The tests compare it before
		// and after an action.
		return Store.num(StubServer.state().find("search_stats", "stats_keyword", keyword), "stats_times");
	}

	private static JsonObject lily() {
		// The users row with uid 1, the account logged in through login_userid=1.
		return StubServer.state().find("users", "uid", "1");
	}

	@Test
	public void aKeywordListsTheMatchingArticlesAndUsersAndTheHistoryShowsItNextTime() throws Exception {
		MainActivity main = Screens.start(MainActivity.class, new Intent());
		find(main.getWindow().getDecorView(), R.id.home_search_lnear).performClick();
		Activity search = Screens.follow(5000);
		// top_txt shows the hot words, which come from the server.
		search.findViewById(R.id.top_txt).performClick();
		Screens.until(() -> Screens.texts(search).contains("敏感肌"), 20000);
		assertTrue(Screens.texts(search).contains("安娜\n淡妆\n莉莉\n保湿\n"));

		long searched = times("淡妆");
		Activity articles = search(search, "淡妆");
		Screens.until(() -> Screens.texts(articles).contains("五分钟日常淡妆"), 20000);
		assertFalse(Screens.texts(articles).contains("敏感肌的保湿方法"));
		// One search by keyword adds exactly one to its stats_times.
		assertEquals(searched + 1, times("淡妆"));

		// In user mode the list follows the box's text as it is typed, with no search key pressed.
		users(search);
		((TextView) search.findViewById(R.id.ask_AutoCompleteTextView)).setText("安");
		Screens.until(() -> Screens.texts(search).contains("安娜"), 20000);
		assertTrue(Screens.texts(search).contains("安娜\n已关注\n"));
		assertFalse(Screens.texts(search).contains("小米"));
		long clicked = times("安娜");
		find(search.findViewById(R.id.user_lv), R.id.user_img).performClick();
		// Tapping a found user opens their page with otheruid 2. The click also counts as a search
		// for 安娜.
		assertEquals("2", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("otheruid"));
		Screens.until(() -> times("安娜") > clicked, 20000);
		assertEquals(clicked + 1, times("安娜"));

		Activity again = Screens.start(SearchFunction.class, new Intent());
		// A fresh search screen lists the history with each keyword's kind: 安 as 用户, then 淡妆 as
		// 文章.
		assertTrue(Screens.texts(again).contains("安\n用户\n淡妆\n文章\n"));
	}

	/** A user found by keyword in the users list is followed with the row's button, which then shows 已关注. */
	@Test
	public void aUserFoundInTheUsersListIsFollowedFromItsRow() throws Exception {
		// Hosts the fragment in a bare FragmentActivity. executePendingTransactions makes its
		// views exist before GetUsersInfo fills the list.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		UsersListFragment users = new UsersListFragment();
		users.keyWord = "米";
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, users).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		users.GetUsersInfo(0, "15");
		Screens.until(() -> Screens.texts(host).contains("小米\n关注"), 20000);
		find(host.getWindow().getDecorView(), R.id.user_att_btn).performClick();
		Screens.until(() -> Screens.texts(host).contains("小米\n已关注"), 20000);
		// The follow is stored on the server, where user 1's following now holds uid 3.
		assertTrue(Store.has(lily(), "following", "3"));
	}

	@Test
	public void aBlankKeywordSearchesNothingAndAnUnmatchedOneFindsNothing() throws Exception {
		SearchFunction search = Screens.start(SearchFunction.class, new Intent());
		// A keyword of spaces opens no screen and writes nothing to the history pref.
		assertNull(search(search, "  "));
		assertEquals("", search.getSharedPreferences("indexSearchHistory", 0).getString("history", ""));

		long searched = times("美甲");
		ArticalSearchArticalNew articles = (ArticalSearchArticalNew) search(search, "美甲");
		// Waits for the server to count the search, then runs 500 ms more so the empty result has
		// been shown.
		Screens.until(() -> times("美甲") > searched, 20000);
		Screens.run(500);
		assertEquals(0, articles.articals.size());
		assertFalse(Screens.texts(articles).contains("浏览"));

		users(search);
		TextView box = (TextView) search.findViewById(R.id.ask_AutoCompleteTextView);
		box.setText("莉");
		// usresList is static on SearchFunction and holds the users the current text matched.
		Screens.until(() -> SearchFunction.usresList.size() == 1, 20000);
		assertTrue(Screens.texts(search).contains("莉莉"));
		box.setText("zzz");
		Screens.run(1500);
		// After an unmatched keyword and 1500 ms, the list is empty.
		assertTrue(SearchFunction.usresList.isEmpty());
		box.setText("");
		// Emptying the box hides the user list.
		assertEquals(View.GONE, search.findViewById(R.id.user_lv).getVisibility());
	}

	@Test
	public void theHistoryListsEachKeywordOnceNewestFirstAndTheCrossClearsTheBox() throws Exception {
		SearchFunction search = Screens.start(SearchFunction.class, new Intent());
		assertEquals(0, ((ListView) search.findViewById(R.id.recent_lv)).getCount());
		search(search, "保湿");
		search(search, "通勤");
		search(search, "保湿");
		SearchFunction again = Screens.start(SearchFunction.class, new Intent());
		// The three searches 保湿, 通勤 and 保湿 leave each keyword once, with 通勤 listed before 保湿.
		assertTrue(Screens.texts(again).contains("通勤\n文章\n保湿\n文章\n"));
		ListView recent = (ListView) again.findViewById(R.id.recent_lv);
		recent.performItemClick(recent.getChildAt(1), 1, 1);
		assertEquals("保湿", Screens.follow(500).getIntent().getStringExtra("keyword"));
		// Searching again from the history keeps the stored string at "通勤#0,保湿#0,", so a repeat
		// adds no entry.
		assertEquals("通勤#0,保湿#0,", again.getSharedPreferences("indexSearchHistory", 0).getString("history", ""));

		TextView box = (TextView) again.findViewById(R.id.ask_AutoCompleteTextView);
		box.setText("眼影");
		again.findViewById(R.id.top_txt).performClick();
		// Once text is typed and top_txt is tapped, the history list is hidden.
		assertEquals(View.GONE, recent.getVisibility());
		again.findViewById(R.id.cancel_imageView).performClick();
		assertEquals("", box.getText().toString());
		// The cross clears the box and brings the history back.
		assertEquals(View.VISIBLE, recent.getVisibility());
	}

	@Test
	public void expertGroupsAreFollowedAllAtOnceAnExpertIsHiddenAndTheUserWallFindsUsers() throws Exception {
		// every expert once, though 小米 is in both groups
		DaRenActivity all = Screens.start(DaRenActivity.class, new Intent());
		Screens.until(() -> Screens.texts(all).contains("小米"), 20000);
		// Splitting with limit -1 keeps trailing pieces, so the piece count minus one is the
		// number of times the name occurs. Here each name occurs once.
		assertEquals(1, Screens.texts(all).split("安娜", -1).length - 1);
		assertEquals(1, Screens.texts(all).split("小米", -1).length - 1);

		ArticalSearchActivity experts = Screens.start(ArticalSearchActivity.class, new Intent());
		Screens.until(() -> Screens.texts(experts).contains("小米"), 20000);
		assertTrue(Screens.texts(experts).contains("护肤达人\n全部关注\n安娜\n护肤达人\n 互相关注\n小米\n关注  \n"));
		ListView groups = (ListView) experts.findViewById(R.id.movieLayout_lv);
		// Row 1 switches to the second group, 彩妆达人, whose experts do not include 安娜.
		groups.performItemClick(groups.getChildAt(1), 1, 1);
		Screens.until(() -> !Screens.texts(experts).contains("安娜"), 20000);
		assertTrue(Screens.texts(experts).contains("彩妆达人\n全部关注\n小米\n关注  \n"));

		experts.findViewById(R.id.allatt_btn).performClick();
		Screens.until(() -> Screens.texts(experts).contains("小米\n  已关注"), 20000);
		assertTrue(Store.has(lily(), "following", "3"));
		// uid 2 was already followed, shown as 互相关注 above. The group's follow-all added uid 3.
		assertTrue(Store.has(lily(), "following", "2"));

		groups.performItemClick(groups.getChildAt(0), 0, 0);
		Screens.until(() -> Screens.texts(experts).contains("安娜"), 20000);
		find(experts.findViewById(R.id.DarenDetail_lv), R.id.user_img).performClick();
		Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(page.getBooleanExtra("isDaren", false));
		// Hands back result code 200 with the expert's uid, as the expert's page would. The list
		// then hides 安娜 and records uid 2 in hidden_recommend.
		shadowOf(experts).receiveResult(page, 200, new Intent().putExtra("otherUID", page.getStringExtra("otheruid")));
		Screens.until(() -> !Screens.texts(experts).contains("安娜"), 20000);
		assertTrue(Store.has(lily(), "hidden_recommend", "2"));
		assertTrue(Screens.texts(experts).contains("小米\n  已关注"));

		experts.findViewById(R.id.right_btn).performClick();
		Activity wall = Screens.follow(5000);
		((TextView) wall.findViewById(R.id.ask_AutoCompleteTextView)).setText("米");
		Screens.until(() -> Screens.texts(wall).contains("小米\n已关注"), 20000);
		assertFalse(Screens.texts(wall).contains("安娜"));
	}
}
