/*
 * Robolectric tests that drive ArticalDetailActivity, AllArticalComment and MentionFriendActivity
 * against StubServer, whose tables (articles, comments, users) both feed the screens and record
 * what they post, so each test acts on the screen and then reads the stub rows back. Who is acting
 * comes from the login_userid pref set per test; a test that sets none acts as a guest, whose
 * likes the stub stores under "guest". Helpers find views by the start of their text, tap the
 * clickable spans inside comment lines, and fetch rows from the stub state. Tests that add rows or
 * rename a user undo it in finally blocks so later tests see the seed data.
 */
package com.zalnelix.phone.android.makeupsecond.activity;

import static com.zalnelix.phone.android.makeupsecond.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.Screens;
import com.zalnelix.phone.android.makeupsecond.makeup.util.MyDBHelper;
import com.zalnelix.phone.android.makeupsecond.message.activity.MentionFriendActivity;
import com.zalnelix.phone.android.makeupsecond.user.bean.UserFansBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

/** Reading an article: its content and comments, comments and replies, like, dislike and favourite, forward, share. */
@RunWith(RobolectricTestRunner.class)
public class ArticalDetailActivityTest {

	/**
	 * Runs before each test so every test starts with the stub server up and the first_install_1
	 * pref false; login is left to each test.
	 */
	@Before
	public void startServer() {
		StubServer.start();
		Screens.prefs("first_install_1=false");
	}

	/** The article opened as a feed item opens it (BeautyListActivity), once its text shows. */
	private static ArticalDetailActivity open(String aid, String shown) throws Exception {
		// Comments and content load asynchronously from the stub, so this polls for up to 20000 ms
		// until the expected text appears before handing the screen back.
		ArticalDetailActivity a = Screens.start(ArticalDetailActivity.class, new Intent().putExtra("aid", aid));
		Screens.until(() -> Screens.texts(a).contains(shown), 20000);
		return a;
	}

	/**
	 * Throws ClassCastException if the id is not a TextView and NullPointerException if the id is
	 * not in the layout.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The text must be set before the click, since the send button posts whatever the input holds
	 * at that moment.
	 */
	private static void send(ArticalDetailActivity a, String text) {
		((EditText) a.findViewById(R.id.input_et)).setText(text);
		a.findViewById(R.id.foot_button).performClick();
	}

	/** The view on screen whose text starts with the given text. */
	private static TextView textView(View v, String start) {
		// Depth-first and pre-order: a view is tested before its children, so the first match in
		// tree order wins, and a prefix such as "学会了" matches the whole comment line that starts
		// with it.
		if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(start)) {
			return (TextView) v;
		}
		// Folding the instanceof check into the loop condition makes a plain leaf view run zero
		// iterations.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView found = textView(((ViewGroup) v).getChildAt(i), start);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Whether the view shows a text that starts with the given text. */
	private static boolean shows(View v, String start) {
		return textView(v, start) != null;
	}

	/** Taps the link over the given words of a comment line, as a finger on that name would. */
	private static void tapName(Activity a, String line, String name) {
		// Assumes a matching view exists and its text is Spanned; otherwise this fails with
		// NullPointerException or ClassCastException rather than an assertion.
		TextView tv = textView(a.getWindow().getDecorView(), line);
		Spanned text = (Spanned) tv.getText();
		for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
			// The first span whose covered text starts with the name wins; onClick is called
			// directly on the span, skipping touch handling.
			if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().startsWith(name)) {
				span.onClick(tv);
				return;
			}
		}
		// Fails the test and shows the whole line, so a name without a link is easy to spot.
		throw new AssertionError("no link " + name + " in " + text);
	}

	private static JsonObject row(String table, String key, String value) {
		// Returns null when no row matches, which the deletion check below relies on.
		return StubServer.state().find(table, key, value);
	}

	@Test
	public void anArticleFromTheFeedShowsItsContentAndTakesAComment() throws Exception {
		// Logged in as uid 1, so the posted comment below must carry uid 1.
		Screens.prefs("login_userid=1");
		ArticalDetailActivity a = open("1", "学会了，谢谢分享！");
		String texts = Screens.texts(a);
		assertTrue(texts, texts.contains("五分钟日常淡妆") && texts.contains("安娜") && texts.contains("安娜:不客气～"));
		assertTrue(texts, texts.contains("清透粉底液") && texts.contains("丝绒口红"));
		// The article body goes into the WebView through loadDataWithBaseURL, so the shadow's last
		// recorded call holds the HTML.
		assertTrue(shadowOf((WebView) a.findViewById(R.id.artical_contentw)).getLastLoadDataWithBaseURL().data.contains("先打底"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.imageView2).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.item_img_play_btn).getVisibility());

		// The bottom comment button must be tapped first to bring up the input that send fills.
		a.findViewById(R.id.bottom_comment).performClick();
		send(a, "照着画了一遍，很自然");
		View list = a.findViewById(R.id.commentlist);
		Screens.until(() -> shows(list, "照着画了一遍，很自然"), 20000);
		assertTrue(shows(list, "照着画了一遍，很自然"));
		// The posted row ties the comment to the opened aid and to the logged-in uid.
		JsonObject posted = row("comments", "content", "照着画了一遍，很自然");
		assertEquals("1", Store.s(posted, "article_id"));
		assertEquals("1", Store.s(posted, "uid"));
	}

	@Test
	public void anEmptyCommentIsRefusedARepliedReplyAnswersItAndADeletedOneLeaves() throws Exception {
		Screens.prefs("login_userid=1");
		ArticalDetailActivity a = open("1", "安娜:不客气～");
		// Row count before the blank attempt, so any row it created would show as a difference.
		int comments = StubServer.state().table("comments").size();
		a.findViewById(R.id.bottom_comment).performClick();
		// Whitespace only counts as empty: the screen shows the input hint as a toast and posts
		// nothing.
		send(a, "   ");
		assertEquals(a.getString(R.string.input_comment_hint), toast());
		// Lets any pending request finish, so the unchanged count below is not just a request
		// still in flight.
		Screens.run(500);
		assertEquals(comments, StubServer.state().table("comments").size());

		// a reply to anna's reply names her and answers her comment under the same thread
		a.findViewById(R.id.bottom_comment).performClick();
		// Tapping another user's name in a reply targets that reply, which the hint confirms as
		// "回复" plus the name.
		tapName(a, "安娜:不客气～", "安娜");
		assertEquals("回复安娜", ((EditText) a.findViewById(R.id.input_et)).getHint().toString());
		send(a, "也谢谢你呀");
		Screens.until(() -> Screens.texts(a).contains("莉莉回复安娜:也谢谢你呀"), 20000);
		JsonObject reply = row("comments", "content", "也谢谢你呀");
		// The reply hangs under top comment 1 (parent_comment_id) and answers comment 2
		// (reply_comment_id), the reply whose name was tapped.
		assertEquals("1", Store.s(reply, "parent_comment_id"));
		assertEquals("2", Store.s(reply, "reply_comment_id"));

		// Tapping the other user's name in the new reply still targets a reply to that user.
		tapName(a, "莉莉回复安娜:也谢谢你呀", "安娜");
		assertEquals("回复安娜", ((EditText) a.findViewById(R.id.input_et)).getHint().toString());
		// tapping one's own name offers to delete that reply
		tapName(a, "莉莉回复安娜:也谢谢你呀", "莉莉");
		// Tapping one's own name opens a popup instead; popbt2 in it deletes the reply both on
		// screen and in the stub.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.popbt2).performClick();
		Screens.until(() -> !Screens.texts(a).contains("也谢谢你呀"), 20000);
		assertFalse(Screens.texts(a).contains("也谢谢你呀"));
		// The row is gone from the stub, not just hidden on screen.
		assertEquals(null, row("comments", "content", "也谢谢你呀"));

		// a comment's heart counts the reader's favour
		View first = textView(a.getWindow().getDecorView(), "学会了");
		// Walks up from the comment's text view until its parent is the ListView, so first ends as
		// the whole list row.
		while (!(first.getParent() instanceof ListView)) {
			first = (View) first.getParent();
		}
		// first is reassigned in the loop and cannot be captured by the lambda below, so it is
		// copied to this final-in-effect variable.
		View row = first;
		row.findViewById(R.id.like_layout).performClick();
		// The heart count goes from the seeded value to 2, and the stub's favors list for comment
		// 1 then holds uid 1.
		Screens.until(() -> "2".equals(((TextView) row.findViewById(R.id.zan_textView)).getText().toString()), 20000);
		assertTrue(Store.has(row("comments", "comment_id", "1"), "favors", "1"));
	}

	@Test
	public void likeAndDislikeLoggedOutGoToTheLocalStoresAndLoggedInToTheUser() throws Exception {
		// No login_userid is set here, so the first two screens act as a guest.
		JsonObject article2 = row("articles", "article_id", "2");
		// Count before tapping, as text, so the wait below can compare it with the displayed
		// count.
		String likes = String.valueOf(Store.list(article2, "likes").size());
		ArticalDetailActivity a = open("2", "敏感肌的保湿方法");
		View zan = (View) a.findViewById(R.id.zan_bottom_imageView).getParent();
		zan.performClick();
		// Waits until the shown count changes, meaning the like request came back.
		Screens.until(() -> !likes.equals(text(a, R.id.zan_count)), 20000);
		assertEquals(Store.list(article2, "likes").size() + "", text(a, R.id.zan_count));
		assertTrue(Store.has(article2, "likes", "guest"));
		// The guest's like is also kept in the local unloginzan table, with isZan 1 after liking
		// and 0 after the second tap undoes it.
		assertEquals(1, isZan(a, "2"));
		zan.performClick();
		Screens.until(() -> likes.equals(text(a, R.id.zan_count)), 20000);
		assertFalse(Store.has(article2, "likes", "guest"));
		assertEquals(0, isZan(a, "2"));

		// A second screen on article 3 checks a guest dislike, stored under "guest" in unlikes.
		ArticalDetailActivity b = open("3", "通勤穿搭小心得");
		((View) b.findViewById(R.id.cai_bottom_imageView).getParent()).performClick();
		Screens.until(() -> Store.has(row("articles", "article_id", "3"), "unlikes", "guest"), 20000);
		// The store is checked first, then the displayed count, since the count updates only after
		// the response.
		Screens.until(() -> text(b, R.id.cai_count).equals(Store.list(row("articles", "article_id", "3"), "unlikes").size() + ""), 20000);
		assertEquals(Store.list(row("articles", "article_id", "3"), "unlikes").size() + "", text(b, R.id.cai_count));
		assertTrue(Store.has(row("articles", "article_id", "3"), "unlikes", "guest"));

		// From here uid 3 is logged in, so the dislike is recorded under "3" rather than "guest".
		Screens.prefs("login_userid=3");
		ArticalDetailActivity c = open("2", "敏感肌的保湿方法");
		((View) c.findViewById(R.id.cai_bottom_imageView).getParent()).performClick();
		Screens.until(() -> Store.has(article2, "unlikes", "3"), 20000);
		Screens.until(() -> text(c, R.id.cai_count).equals(Store.list(article2, "unlikes").size() + ""), 20000);
		assertTrue(Store.has(article2, "unlikes", "3"));
		// a disliked article can't be liked too
		((View) c.findViewById(R.id.zan_bottom_imageView).getParent()).performClick();
		// The favourite tap is waited on, so the like tap before it has had the same time to act;
		// the likes list then still lacks uid 3.
		c.findViewById(R.id.fav_bottom_layout).performClick();
		Screens.until(() -> Store.has(article2, "favors", "3"), 20000);
		Screens.until(() -> text(c, R.id.shoucang_count).equals(Store.list(article2, "favors").size() + ""), 20000);
		assertEquals(Store.list(article2, "favors").size() + "", text(c, R.id.shoucang_count));
		assertFalse(Store.has(article2, "likes", "3"));
	}

	/**
	 * Opens the app's local database "mydb" version 1 through MyDBHelper; returns isZan of the
	 * first row for the aid, or -1 when there is none.
	 */
	private static int isZan(Activity a, String aid) {
		Cursor cu = new MyDBHelper(a, "mydb", null, 1).getReadableDatabase()
				.rawQuery("select isZan from unloginzan where artical_id=?", new String[] {aid});
		try {
			return cu.moveToFirst() ? cu.getInt(0) : -1;
		} finally {
			// The cursor is closed even when reading fails.
			cu.close();
		}
	}

	@Test
	public void photosProductsLinksFriendsForwardAndShareOpenTheirScreens() throws Exception {
		Screens.prefs("login_userid=1");
		ArticalDetailActivity a = open("1", "丝绒口红");
		// The top image opens the photo screen, which shows the article title and hides its load
		// indicator once the image is set.
		a.findViewById(R.id.imageView1).performClick();
		Activity photo = Screens.follow(1000);
		assertTrue(photo instanceof ArticalPhotoActivity);
		assertTrue(Screens.texts(photo).contains("五分钟日常淡妆"));
		Screens.until(() -> photo.findViewById(R.id.load_img).getVisibility() == View.GONE, 20000);
		assertNotNull(((ImageView) photo.findViewById(R.id.photo_iv)).getDrawable());
		((View) textView(a.getWindow().getDecorView(), "去购买").getParent()).performClick();
		Activity buy = Screens.follow(1000);
		assertTrue(buy instanceof BuyWebActivity);
		assertEquals("http://www.shop.example/item.php?id=1", buy.getIntent().getStringExtra("buy_url"));

		WebView web = (WebView) a.findViewById(R.id.artical_contentw);
		// Each row holds a URL, the simple name of the screen it must start, and the extra that
		// carries its id.
		String[][] links = {{"http://to_user?id=2", "UserPerHomePageActivity", "otheruid"},
				{"http://to_article?id=3", "ArticalDetailActivity", "aid"},
				{"http://to_activity?id=1", "ActivityDetailActivity", "activityID"},
				{"http://to_product?id=2", "ProductDetail", "product_id"}};
		for (String[] link : links) {
			// Calls the WebView client's URL hook directly, as a tap on a link in the content
			// would.
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link[0]);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertTrue(next.getComponent().getClassName().endsWith("." + link[1]));
			assertEquals(link[0].substring(link[0].indexOf("id=") + 3), next.getStringExtra(link[2]));
		}

		// @ picks a followed friend, whose uid goes with the comment
		a.findViewById(R.id.bottom_comment).performClick();
		((EditText) a.findViewById(R.id.input_et)).setText("@");
		// Typing "@" into the input starts the friend picker.
		MentionFriendActivity friends = (MentionFriendActivity) Screens.follow(1000);
		Screens.until(() -> Screens.texts(friends).contains("安娜"), 20000);
		ListView list = (ListView) friends.findViewById(R.id.friend_lstView);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Robolectric does not deliver results on its own, so the picker's result code and intent
		// are passed back to the article screen by hand.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent,
				shadowOf(friends).getResultCode(), shadowOf(friends).getResultIntent());
		// The input already holds the mention, so the words are appended to it; the stored content
		// becomes "@安娜;快看" with mention_uids "2".
		send(a, text(a, R.id.input_et) + "快看");
		Screens.until(() -> row("comments", "content", "@安娜;快看") != null, 20000);
		assertEquals("2", Store.s(row("comments", "content", "@安娜;快看"), "mention_uids"));
		Screens.until(() -> shows(a.findViewById(R.id.commentlist), "@安娜;快看"), 20000);
		// The mention in the posted comment is a link that opens the user's page with otheruid
		// "2".
		tapName(a, "@安娜;快看", "@安娜");
		assertEquals("2", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("otheruid"));

		a.findViewById(R.id.bottom_share).performClick();
		// Checks that a toast exists before reading it, waiting up to 5000 ms for the share
		// result.
		Screens.until(() -> ShadowToast.getLatestToast() != null && "微信分享成功".equals(toast()), 5000);
		assertEquals("微信分享成功", toast());

		// Forwarding takes a comment through the same input, and the screen finishes once it is
		// sent.
		a.findViewById(R.id.bottom_zhuanfa).performClick();
		send(a, "转给爱化妆的你");
		Screens.until(a::isFinishing, 20000);
		// A forward is stored as a new articles row pointing at the source article with
		// fwd_article_id.
		JsonObject forward = row("articles", "fwd_comment", "转给爱化妆的你");
		assertEquals("1", Store.s(forward, "fwd_article_id"));
		assertEquals("1", Store.s(forward, "uid"));
		// Removes the forward so the articles table is back to its seed for later tests.
		StubServer.state().table("articles").remove(forward);
	}

	@Test
	public void allCommentsListsTheRepliesAndTakesOne() throws Exception {
		Screens.prefs("login_userid=3");
		// answer_id selects the top comment whose replies are listed, here comment 1 on article 1.
		AllArticalComment all = Screens.start(AllArticalComment.class, new Intent().putExtra("answer_id", "1").putExtra("aid", "1"));
		Screens.until(() -> Screens.texts(all).contains("安娜:不客气～"), 20000);
		tapName(all, "安娜:不客气～", "安娜");
		((EditText) all.findViewById(R.id.input_et)).setText("同问");
		// This screen has its own send button, btn_send, rather than foot_button.
		all.findViewById(R.id.btn_send).performClick();
		Screens.until(() -> Screens.texts(all).contains("小米回复安娜:同问"), 20000);
		JsonObject reply = row("comments", "content", "同问");
		// Same threading as on the article screen: parent is top comment 1, reply target is
		// comment 2.
		assertEquals("1", Store.s(reply, "parent_comment_id"));
		assertEquals("2", Store.s(reply, "reply_comment_id"));
	}

	@Test
	public void aMentionOfANicknameWithBracketsLinksTheUser() throws Exception {
		// Temporarily renames uid 2 with brackets to check the mention link still covers the whole
		// name.
		JsonObject anna = row("users", "uid", "2");
		String nickname = Store.s(anna, "nickname");
		anna.addProperty("nickname", "安娜(Anna)");
		JsonObject c = new JsonObject();
		// nextId gives an id not used by any comment, so the added row cannot collide with seed
		// rows.
		c.addProperty("comment_id", StubServer.state().nextId("comments", "comment_id"));
		c.addProperty("article_id", "3");
		c.addProperty("uid", "1");
		c.addProperty("content", "@安娜(Anna) 这套适合你");
		c.addProperty("parent_comment_id", "0");
		c.addProperty("add_time", "1717200000");
		c.addProperty("mention_uids", "2");
		// Added to the stub before the screen opens, so it is loaded with the article's comments.
		StubServer.state().table("comments").add(c);
		try {
			ArticalDetailActivity a = open("3", "@安娜(Anna) 这套适合你");
			tapName(a, "@安娜(Anna) 这套适合你", "@安娜(Anna)");
			assertEquals("2", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("otheruid"));
		} finally {
			// Restores the nickname and removes the row even if an assertion failed.
			anna.addProperty("nickname", nickname);
			StubServer.state().table("comments").remove(c);
		}
	}

	@Test
	public void aShortLaterPageOfCommentsEndsTheList() throws Exception {
		List<JsonObject> added = new ArrayList<>();
		// Adds 13 top-level comments by uid 2 on article 3, each with a distinct add_time.
		for (int i = 1; i <= 13; i++) {
			JsonObject c = new JsonObject();
			c.addProperty("comment_id", StubServer.state().nextId("comments", "comment_id"));
			c.addProperty("article_id", "3");
			c.addProperty("uid", "2");
			c.addProperty("content", "第" + i + "楼");
			c.addProperty("parent_comment_id", "0");
			c.addProperty("add_time", String.valueOf(1717200000 + i));
			StubServer.state().table("comments").add(c);
			added.add(c);
		}
		try {
			ArticalDetailActivity a = open("3", "第13楼");
			ListView list = (ListView) a.findViewById(R.id.commentlist);
			// Rows in the list's adapter on the first page; the last one is taken to be the
			// load-more row.
			int shown = list.getAdapter().getCount();
			View more = list.getAdapter().getView(shown - 1, null, list);
			more.performClick();
			// Tapping load more adds exactly three rows, a shorter page, and the row's text then
			// turns into the no-more-comments string.
			Screens.until(() -> list.getAdapter().getCount() == shown + 3, 20000);
			assertEquals(a.getString(R.string.nomore_comment), ((TextView) more.findViewById(R.id.loadmore_text)).getText().toString());
		} finally {
			// Removes all 13 added rows so article 3 has its seed comments again.
			StubServer.state().table("comments").removeAll(added);
		}
	}

	@Test
	public void theFriendSearchListsOnlyTheNamesThatMatch() throws Exception {
		// Logged in as uid 2, whose friend list in the stub has two entries.
		Screens.prefs("login_userid=2");
		MentionFriendActivity friends = Screens.start(MentionFriendActivity.class, new Intent());
		ListView list = (ListView) friends.findViewById(R.id.friend_lstView);
		Screens.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 20000);
		((EditText) friends.findViewById(R.id.search_autoCompleteTextView)).setText("小米");
		assertEquals(1, list.getAdapter().getCount());
		// Adapter items are UserFansBean objects, so the match is checked by nickname.
		assertEquals("小米", ((UserFansBean) list.getAdapter().getItem(0)).nickname);
	}

	@Test
	public void aCommenterWhoseNicknameHasASpaceTakesAReply() throws Exception {
		// Gives uid 2 a nickname with a space, which must not break the link that targets a reply.
		JsonObject anna = row("users", "uid", "2");
		String nickname = Store.s(anna, "nickname");
		anna.addProperty("nickname", "安 娜");
		try {
			Screens.prefs("login_userid=1");
			ArticalDetailActivity a = open("1", "安 娜:不客气～");
			a.findViewById(R.id.bottom_comment).performClick();
			tapName(a, "安 娜:不客气～", "安 娜");
			send(a, "好的谢谢");
			Screens.until(() -> row("comments", "content", "好的谢谢") != null, 20000);
			// reply_comment_id 2 shows the tap on the spaced name picked the reply it belongs to.
			assertEquals("2", Store.s(row("comments", "content", "好的谢谢"), "reply_comment_id"));

			// Repeats the same check on the all-comments screen.
			AllArticalComment all = Screens.start(AllArticalComment.class, new Intent().putExtra("answer_id", "1").putExtra("aid", "1"));
			Screens.until(() -> Screens.texts(all).contains("安 娜:不客气～"), 20000);
			tapName(all, "安 娜:不客气～", "安 娜");
			((EditText) all.findViewById(R.id.input_et)).setText("我也想知道");
			all.findViewById(R.id.btn_send).performClick();
			Screens.until(() -> row("comments", "content", "我也想知道") != null, 20000);
			assertEquals("2", Store.s(row("comments", "content", "我也想知道"), "reply_comment_id"));
		} finally {
			// Restores the nickname and removes both replies; a missing row makes row return null
			// and the remove a no-op.
			anna.addProperty("nickname", nickname);
			StubServer.state().table("comments").remove(row("comments", "content", "好的谢谢"));
			StubServer.state().table("comments").remove(row("comments", "content", "我也想知道"));
		}
	}
}
