/*
 * Robolectric tests of the message screens, logged in as user 1 against the stub server. Tests
 * first edit stub rows, for example by marking letters isnew, setting mention_uids or clearing
 * hidden lists, and then drive the screens. They check both what the screens show and what the
 * stub stores. poll fakes MainActivity as the top task and runs one start command of
 * MessageService, whose results count reads back from MessageDb per flag. row finds visible rows
 * by nickname, pullUp simulates a drag, and opened taps a row and the 查看文章 item of its popup.
 */
package com.zalnelix.phone.android.makeupsecond.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bbdtek.android.common.views.pulltorefresh.PullToRefreshListView;
import com.google.gson.JsonObject;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.Screens;
import com.zalnelix.phone.android.makeupsecond.activity.MainActivity;
import com.zalnelix.phone.android.makeupsecond.activity.MessageService;
import com.zalnelix.phone.android.makeupsecond.ask.activity.HotMentionActivity;
import com.zalnelix.phone.android.makeupsecond.ask.activity.MyAskActivity;
import com.zalnelix.phone.android.makeupsecond.message.activity.AboutMeActivity;
import com.zalnelix.phone.android.makeupsecond.message.bean.NotificationBean;
import com.zalnelix.phone.android.makeupsecond.message.util.MessageDb;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;
import stubserver.StubServer;

/** Messages: letters with anna (uid 2) as lily (uid 1), the lists of what is addressed to lily, the unread counts. */
@RunWith(RobolectricTestRunner.class)
public class MyAllMessageTest {

	@Before
	public void logIn() {
		// Runs before each test: the stub server is started and user 1 is logged in, so the
		// screens load lily's messages.
		StubServer.start();
		Screens.prefs("login_userid=1,first_install_1=false");
	}

	/** The notice poll of MessageService, as while the app is in front. */
	private static void poll(Activity front) {
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		// MessageService receives a task list whose top activity is MainActivity, which is how the
		// app appears to be in front for this poll.
		top.topActivity = new ComponentName(front, MainActivity.class);
		shadowOf((ActivityManager) front.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
		// Creates the service and delivers one start command, with flags 0 and start id 1, which
		// runs one poll.
		Robolectric.buildService(MessageService.class, new Intent(front, MessageService.class)).create().startCommand(0, 1);
	}

	private static int count(String flag) {
		Context app = RuntimeEnvironment.getApplication();
		NotificationBean bean = MessageDb.getInstance(app).getInfo(app, flag);
		// A flag MessageDb has never stored counts as 0.
		return bean == null ? 0 : bean.num;
	}

	/** The row of a list that shows the text. */
	private static View row(ListView list, String text) {
		// Only the children currently drawn are searched. Rows without a tv_nickname are skipped,
		// and the method returns null when no drawn row shows the text.
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			if (child.findViewById(R.id.tv_nickname) != null && text.equals(((TextView) child.findViewById(R.id.tv_nickname)).getText().toString())) {
				return child;
			}
		}
		return null;
	}

	@Test
	public void aLetterFromAnnaIsReadAndAnswered() throws Exception {
		// Letters 1 and 3 are marked unread, and two of them belong to anna, as the badge of 2
		// below shows.
		StubServer.state().find("messages", "id", "1").addProperty("isnew", "1");
		StubServer.state().find("messages", "id", "3").addProperty("isnew", "1");
		MainActivity main = Screens.start(MainActivity.class, new Intent());
		poll(main);
		// Waits until the poll has stored at least 3 unread letters.
		Screens.until(() -> count("mail_flag") >= 3, 20000);
		main.findViewById(R.id.main_member_tab).performClick();
		Screens.run(500);
		ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewpager_all);
		View entry = null;
		// The pager keeps several pages as children, so each is searched for message_linear until
		// the member page's entry is found.
		for (int i = 0; i < pager.getChildCount() && entry == null; i++) {
			entry = pager.getChildAt(i).findViewById(R.id.message_linear);
		}
		entry.performClick();
		Activity all = Screens.follow(2000);
		ListView mails = (ListView) all.findViewById(R.id.mail_lv);
		Screens.until(() -> row(mails, "安娜") != null, 20000);
		View anna = row(mails, "安娜");
		assertEquals("2", ((TextView) anna.findViewById(R.id.user_mail_new)).getText().toString());
		// Opens anna's thread with the adapter position of her row, not its child index.
		mails.performItemClick(anna, mails.getPositionForView(anna), 0);

		Activity mail = Screens.follow(2000);
		assertTrue(mail instanceof MailDetailActivity);
		ListView thread = (ListView) mail.findViewById(R.id.mail_detail_listview);
		Screens.until(() -> thread.getChildCount() == 3, 20000);
		assertTrue(Screens.texts(mail).contains("你的淡妆教程很实用！"));
		// The second letter is drawn with the left-side avatar visible.
		assertEquals(View.VISIBLE, thread.getChildAt(1).findViewById(R.id.msg_img_fleft).getVisibility());
		((EditText) mail.findViewById(R.id.input_et)).setText("好的，下次再聊");
		mail.findViewById(R.id.btn_send).performClick();
		Screens.until(() -> thread.getChildCount() == 4, 20000);
		// A sent letter joins the thread at once as a fourth row. Its text ends in a newline and
		// its time reads 刚刚.
		assertTrue(Screens.texts(mail).contains("好的，下次再聊\n"));
		assertTrue(Screens.texts(mail).contains("刚刚"));
		JsonObject sent = StubServer.state().table("messages").get(StubServer.state().table("messages").size() - 1);
		// The last row of the stub's messages is the reply, sent from 1 to 2.
		assertEquals("1>2 好的，下次再聊", Store.s(sent, "from_uid") + ">" + Store.s(sent, "to_uid") + " " + Store.s(sent, "content"));

		// back on the list, anna's letters are read; after the next poll only mia's letter counts
		mail.finish();
		// Resuming the list by hand after the thread closes makes it reload, which is when anna's
		// badge should disappear.
		new Instrumentation().callActivityOnResume(all);
		Screens.run(300);
		assertEquals(View.GONE, row(mails, "安娜").findViewById(R.id.user_mail_new).getVisibility());
		assertEquals(0, count("mail_flag"));
		poll(main);
		Screens.until(() -> count("mail_flag") > 0, 20000);
		// The next poll must count only the one unread letter left, so reading anna's letters has
		// reached the server.
		assertEquals(1, count("mail_flag"));
	}

	@Test
	public void anEmptyReplyIsRefused() throws Exception {
		MailDetailActivity mail = Screens.start(MailDetailActivity.class, new Intent().putExtra("from_uid", "2").putExtra("title", "安娜"));
		ListView thread = (ListView) mail.findViewById(R.id.mail_detail_listview);
		Screens.until(() -> thread.getChildCount() >= 3, 20000);
		int letters = StubServer.state().table("messages").size();
		((EditText) mail.findViewById(R.id.input_et)).setText("   ");
		mail.findViewById(R.id.btn_send).performClick();
		Screens.run(500);
		assertEquals("请输入评论内容", Screens.toast());
		assertEquals(View.VISIBLE, mail.findViewById(R.id.input_layout).getVisibility());
		assertEquals(letters, StubServer.state().table("messages").size());
	}

	@Test
	public void aDeletedAnswerLeavesTheList() throws Exception {
		JsonObject lily = StubServer.state().find("users", "uid", "1");
		// With no hidden answers stored, both of lily's replies show.
		lily.remove("hidden_qna_answered");
		MyAskActivity ask = Screens.start(MyAskActivity.class, new Intent());
		ask.findViewById(R.id.reply_me_tv).performClick();
		ListView replies = ((PullToRefreshListView) ask.findViewById(R.id.reply_me_lv)).getRefreshableView();
		Screens.until(() -> replies.getCount() == 2, 20000);
		assertTrue(Screens.texts(ask).contains("早晚各一次。"));
		// Row 1 is tapped, then popup item poptv2, then the dialog's OK.
		replies.performItemClick(replies.getChildAt(1), 1, 1);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.poptv2).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		// The row leaves the list at once, before the stub has recorded the hide.
		assertEquals(1, replies.getCount());
		// The hide then reaches the stub as answer "3" in hidden_qna_answered.
		Screens.until(() -> Store.has(lily, "hidden_qna_answered", "3"), 20000);
		assertTrue(Store.has(lily, "hidden_qna_answered", "3"));
		Screens.run(500);
		assertFalse(Screens.texts(ask).contains("早晚各一次。"));
	}

	/** A finger dragged up over a list that shows its end, to load the next page. */
	private static void pullUp(View list) {
		long t = SystemClock.uptimeMillis();
		// Sends 12 events 10 ms apart: DOWN, ten MOVEs and UP. Each is at x = 10, and y starts at
		// mid-height and rises 50 px per step. With a height of 800, y runs from 400 to -150.
		for (int i = 0; i <= 11; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, 10, list.getHeight() / 2 - i * 50, 0));
		}
	}

	@Test
	public void aPullUpWhileAnotherListLoadsEndsAtOnce() throws Exception {
		MyAskActivity ask = Screens.start(MyAskActivity.class, new Intent());
		ask.findViewById(R.id.answer_me_tv).performClick();
		// Each tab is shown for 1000 ms first, so both lists have loaded their first page.
		Screens.run(1000);
		ask.findViewById(R.id.reply_me_tv).performClick();
		Screens.run(1000);
		// the replies' next page is on its way when the user turns to the answers and pulls up there too
		pullUp(ask.findViewById(R.id.reply_me_lv));
		ask.findViewById(R.id.answer_me_tv).performClick();
		pullUp(ask.findViewById(R.id.answer_me_lv));
		// The answers' pull must end at once rather than leave 正在加载... showing.
		assertFalse(Screens.texts(ask).contains("正在加载..."));
	}

	/** Taps the row at the position and the 查看文章 of its popup: that extra of the screen it starts. */
	private static String opened(ListView list, int position, String extra) {
		// getChildAt counts from the first visible row, so the child index is the position minus
		// getFirstVisiblePosition.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.poptv2).performClick();
		// The started screen is read from the application's queue of started activities.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra(extra);
	}

	@Test
	public void aTappedMentionOpensThatMentionUpToTheLastRow() throws Exception {
		// lily is mentioned in mia's comment on article 2 and anna's on article 1, in mia's question 1 and anna's question 3 (newest first)
		for (String[] row : new String[][] {{"comments", "comment_id", "3"}, {"comments", "comment_id", "2"}, {"questions", "question_id", "1"}, {"questions", "question_id", "3"}}) {
			StubServer.state().find(row[0], row[1], row[2]).addProperty("mention_uids", "1");
		}
		HotMentionActivity asks = Screens.start(HotMentionActivity.class, new Intent());
		ListView qna = ((PullToRefreshListView) asks.findViewById(R.id.hotlistview)).getRefreshableView();
		// Header views are left out of the count, and the positions 1 and 2 used below count them.
		Screens.until(() -> qna.getCount() - qna.getHeaderViewsCount() == 2, 20000);
		assertEquals("1", opened(qna, 1, "question_id"));
		assertEquals("3", opened(qna, 2, "question_id"));

		AboutMeActivity articles = Screens.start(AboutMeActivity.class, new Intent().putExtra("uid", "1"));
		ListView list = (ListView) articles.findViewById(R.id.hotlistview);
		// Footer views are left out of the count, so the two articles sit at positions 0 and 1.
		Screens.until(() -> list.getCount() - list.getFooterViewsCount() == 2, 20000);
		assertEquals("2", opened(list, 0, "aid"));
		assertEquals("1", opened(list, 1, "aid"));
		// 删除 on the last row takes that row away, here and on the server
		list.performItemClick(list.getChildAt(1), 1, 1);
		// popbt1 is 删除, and the dialog's OK confirms it.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popbt1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		Screens.until(() -> list.getCount() - list.getFooterViewsCount() == 1, 20000);
		// The hidden row is stored by its comment id, 2, which is anna's comment on article 1.
		assertTrue(Store.has(StubServer.state().find("users", "uid", "1"), "hidden_mentioned", "2"));
		// Only mia's comment on article 2 is left, at position 0.
		assertEquals("2", opened(list, 0, "aid"));
	}

	@Test
	public void theCountsClearAsTheUserReads() throws Exception {
		StubServer.state().find("comments", "comment_id", "3").addProperty("isnew", "1");
		StubServer.state().find("messages", "id", "4").addProperty("isnew", "1");
		// With likes_seen gone, the likes count as new.
		StubServer.state().find("users", "uid", "1").remove("likes_seen");
		MainActivity main = Screens.start(MainActivity.class, new Intent());
		poll(main);
		// comment_flag and faver_lag are the stored counts for new comments and new likes.
		Screens.until(() -> count("comment_flag") > 0 && count("faver_lag") > 0, 20000);
		MyAllMessage all = Screens.start(MyAllMessage.class, new Intent());
		// The message screen opened after the poll shows a badge for each.
		assertEquals(View.VISIBLE, all.findViewById(R.id.comment_new).getVisibility());
		assertEquals(View.VISIBLE, all.findViewById(R.id.zan_new).getVisibility());

		all.findViewById(R.id.comment_layout).performClick();
		Activity comments = Screens.follow(2000);
		Screens.until(() -> Screens.texts(comments).contains("我也是敏感肌，很有用。"), 20000);
		assertTrue(Screens.texts(comments).contains("我也是敏感肌，很有用。"));
		all.findViewById(R.id.zan_layout).performClick();
		Activity likes = Screens.follow(2000);
		Screens.until(() -> Screens.texts(likes).contains("安娜"), 20000);
		// Opening the comments list and the likes list clears both counts.
		assertEquals(0, count("comment_flag"));
		assertEquals(0, count("faver_lag"));

		// the next poll brings mia's unread letter again, but not what was read
		MessageDb.getInstance(all).updateInfo(all, "mail_flag");
		poll(main);
		Screens.until(() -> count("mail_flag") > 0, 20000);
		assertEquals(1, count("mail_flag"));
		assertEquals(0, count("comment_flag"));
		assertEquals(0, count("faver_lag"));
		// The message screen, still open, has hidden both badges without being restarted.
		assertEquals(View.GONE, all.findViewById(R.id.comment_new).getVisibility());
		assertEquals(View.GONE, all.findViewById(R.id.zan_new).getVisibility());
	}

	@Test
	public void aReplyTheServerRefusesLeavesTheInputOpen() throws Exception {
		// a letter to an account that has been closed
		MailDetailActivity mail = Screens.start(MailDetailActivity.class, new Intent().putExtra("from_uid", "99").putExtra("title", "安娜"));
		Screens.run(500);
		((EditText) mail.findViewById(R.id.input_et)).setText("你还在吗？");
		mail.findViewById(R.id.btn_send).performClick();
		Screens.until(() -> "评论发表失败".equals(Screens.toast()), 20000);
		assertEquals(View.VISIBLE, mail.findViewById(R.id.input_layout).getVisibility());
	}
}
