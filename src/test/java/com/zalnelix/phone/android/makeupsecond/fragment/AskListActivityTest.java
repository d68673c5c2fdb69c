/*
 * Exercises the Q&A screens under Robolectric against StubServer, logged in as user 1: the tab's
 * new and hot lists, asking a question with two camera photos, answering, commenting and replying,
 * likes for a user and for a guest, and search. The private helpers find views by their visible
 * text and act on them the way a finger would: a list row gets an item click, a name link its
 * span's onClick, and a list a sequence of touch events. Server effects are checked by reading the
 * stub's tables after a wait with Screens.until.
 */
package com.zalnelix.phone.android.makeupsecond.fragment;

import static com.zalnelix.phone.android.makeupsecond.activity.MainActivityTest.inPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bbdtek.android.common.views.pulltorefresh.PullToRefreshListView;
import com.google.gson.JsonObject;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.Screens;
import com.zalnelix.phone.android.makeupsecond.activity.MainActivity;
import com.zalnelix.phone.android.makeupsecond.ask.activity.AskDetail;
import com.zalnelix.phone.android.makeupsecond.ask.activity.AskWriteQuestion;
import com.zalnelix.phone.android.makeupsecond.ask.bean.QuestionListBean;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserLoginActivity;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Questions and answers: the Q&A tab's lists, a question's detail, asking with a photo, answering, commenting, liking and search. */
@RunWith(RobolectricTestRunner.class)
public class AskListActivityTest {

	@Before
	public void logIn() {
		StubServer.start();
		Screens.prefs("login_userid=1,first_install_1=false");
	}

	/**
	 * Depth-first search for the first shown TextView, other than an EditText, whose text contains
	 * the words. The view itself is tested before its children, and children in index order; null
	 * comes back when nothing matches. isShown skips anything under a hidden ancestor, and
	 * EditText is left out so that typed input never matches.
	 */
	private static View find(View v, String text) {
		if (v.isShown() && v instanceof TextView && ((TextView) v).getText().toString().contains(text) && !(v instanceof EditText)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the text: the row of the list that shows it, else the view itself. */
	private static void tap(Activity activity, String text) {
		View v = find(activity.getWindow().getDecorView(), text);
		// Climbs from the found view to the first one whose parent is an AdapterView, and clicks
		// that row as an item of its list at its position; a Button, or a view in no list, gets a
		// plain click. The loop tests the found view, not the climbing one, so a Button skips the
		// climb entirely. Text that matches nothing leaves v null and fails here.
		for (View row = v; !(v instanceof Button) && row.getParent() instanceof View; row = (View) row.getParent()) {
			if (row.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) row.getParent();
				int position = list.getPositionForView(row);
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
				return;
			}
		}
		v.performClick();
	}

	/** Taps the first link (a name) in the text that shows the given words. */
	private static void tapLink(Activity activity, String text) {
		// The text must carry spans; index 0 takes the first ClickableSpan returned, and a text
		// with none throws.
		TextView v = (TextView) find(activity.getWindow().getDecorView(), text);
		((Spanned) v.getText()).getSpans(0, v.length(), ClickableSpan.class)[0].onClick(v);
	}

	/** Drags the list down past its header: a pull to refresh. */
	private static void pullDown(View list) {
		// Four events that share one time: down at y 5, a small move to 60, a long one to 700 and
		// a release there, which is a drag of 695 pixels down at x 50.
		long t = SystemClock.uptimeMillis();
		for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 5}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 700}, {MotionEvent.ACTION_UP, 700}}) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], 50, step[1], 0));
		}
	}

	/** Hands a screen the result of the one it started, as Android does when that one finishes. */
	private static void returnTo(Activity caller, Activity finished) {
		// The finished screen's own intent stands in as the request, and its result code and data
		// are read from its shadow.
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	private static boolean shows(Activity activity, String text) {
		return Screens.texts(activity).contains(text);
	}

	private static AskDetail detail(String questionId) throws Exception {
		return Screens.start(AskDetail.class, new Intent().putExtra("question_id", questionId));
	}

	@Test
	public void aQuestionAskedWithAPhotoIsListedAndItsAnswerAndCommentShow() throws Exception {
		MainActivity main = Screens.start(MainActivity.class, new Intent());
		main.findViewById(R.id.main_ask_tab).performClick();
		Screens.until(() -> shows(main, "眼霜每天要用几次？"), 20000);
		// the hot list puts the most answered question first
		inPage(main, R.id.hottxt).performClick();
		Screens.until(() -> shows(main, "油皮适合什么粉底？"), 20000);
		assertEquals("1", ((QuestionListBean) ((PullToRefreshListView) inPage(main, R.id.hotlistview)).getRefreshableView().getItemAtPosition(1)).question_id);
		inPage(main, R.id.newtxt).performClick();
		// Back on the new list, the right button opens the screen that picks a tag for the
		// question.
		inPage(main, R.id.right_btn).performClick();
		Activity release = Screens.follow(2000);
		Screens.until(() -> shows(release, "眼霜"), 20000);
		// The tag tapped here is the one the server stores as id 3, as checked below.
		tap(release, "眼霜");
		release.findViewById(R.id.release_question_next).performClick();
		Activity write = Screens.follow(2000);
		((EditText) write.findViewById(R.id.ask_AutoCompleteTextView)).setText("卸妆油怎么乳化？");
		// two photos from the camera, which saves to the phone's card
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Each pass taps the last child of the photo row and confirms the dialog. It then writes
		// an 8x8 PNG to the file that the camera intent names in EXTRA_OUTPUT and returns
		// RESULT_OK with no data, so the app reads the picture from the file it named.
		for (int i = 0; i < 2; i++) {
			ViewGroup photos = (ViewGroup) write.findViewById(R.id.photo_view_layout);
			photos.getChildAt(photos.getChildCount() - 1).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
			Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
				Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			shadowOf(write).receiveResult(camera, Activity.RESULT_OK, null);
			Screens.run(100);
		}
		write.findViewById(R.id.right_btn).performClick();
		List<JsonObject> questions = StubServer.state().table("questions");
		// Waits until the newest question row holds the text, then checks its author, its tag and
		// the two uploaded pictures joined by a bar.
		Screens.until(() -> "卸妆油怎么乳化？".equals(questions.get(questions.size() - 1).get("question_content").getAsString()), 20000);
		JsonObject asked = questions.get(questions.size() - 1);
		assertEquals("1", asked.get("uid").getAsString());
		assertEquals("3", asked.getAsJsonArray("tag_ids").get(0).getAsString());
		assertTrue(asked.get("attach_pics").getAsString().matches("http://images.example/upload/\\d+\\.png\\|http://images.example/upload/\\d+\\.png"));

		// A pull on the new list reloads it, so the question appears and can be opened.
		pullDown(inPage(main, R.id.newlistview));
		Screens.until(() -> shows(main, "卸妆油怎么乳化？"), 20000);
		tap(main, "卸妆油怎么乳化？");
		Activity detail = Screens.follow(2000);
		Screens.until(() -> shows(detail, "卸妆油怎么乳化？"), 20000);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.imageView2).getVisibility());

		detail.findViewById(R.id.askbutton).performClick();
		Activity answer = Screens.follow(2000);
		((EditText) answer.findViewById(R.id.ask_AutoCompleteTextView)).setText("先干手干脸打圈，再加水乳化。");
		answer.findViewById(R.id.right_btn).performClick();
		// Once the answer screen finishes, its result is passed to the detail by hand, and the
		// detail then shows the answer.
		Screens.until(answer::isFinishing, 20000);
		returnTo(detail, answer);
		Screens.until(() -> shows(detail, "再加水乳化"), 20000);
		assertTrue(shows(detail, "再加水乳化"));

		// The comment icon opens the input; the comment shows under user 1's name and is stored
		// against the new answer's id.
		detail.findViewById(R.id.comment_imageView).performClick();
		((EditText) detail.findViewById(R.id.input_et)).setText("学到了");
		detail.findViewById(R.id.btn_send).performClick();
		Screens.until(() -> shows(detail, "莉莉:学到了"), 20000);
		assertTrue(shows(detail, "莉莉:学到了"));
		JsonObject comment = StubServer.state().find("answer_comments", "comment_content", "学到了");
		assertEquals(StubServer.state().find("answers", "answer_content", "先干手干脸打圈，再加水乳化。").get("answer_id"), comment.get("answer_id"));
	}

	/** When the question tags can't be loaded, the ask screen says so and closes, in place of loading forever. */
	@Test
	public void theAskScreenSaysSoAndClosesWhenItsTagsCantBeLoaded() throws Exception {
		// The class has no @After, so the finally puts the server back up for the tests that
		// follow.
		StubServer.setDown(true);
		try {
			ReleaseQuestionActivity release = Screens.start(ReleaseQuestionActivity.class, new Intent());
			Screens.until(release::isFinishing, 20000);
			assertTrue(release.isFinishing());
			assertEquals("网络连接异常", Screens.toast());
		} finally {
			StubServer.setDown(false);
		}
	}

	@Test
	public void anEmptyQuestionIsNotSent() throws Exception {
		int before = StubServer.state().table("questions").size();
		// With an empty title and tag 1, sending shows a toast, read from the toast view's message
		// text, and adds no question.
		AskWriteQuestion write = Screens.start(AskWriteQuestion.class, new Intent().putExtra("title", "").putExtra("tag_id", "1"));
		write.findViewById(R.id.right_btn).performClick();
		Screens.run(1000);
		assertEquals("请输入内容", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString());
		assertEquals(before, StubServer.state().table("questions").size());
	}

	@Test
	public void aLikeFlipsForAUserAndCountsForAGuest() throws Exception {
		// lily (uid 1) has liked answer 1; her tap takes the like back, a second gives it again
		AskDetail detail = detail("1");
		Screens.until(() -> shows(detail, "选控油持妆的粉底液"), 20000);
		TextView count = (TextView) detail.findViewById(R.id.zan_textView);
		// Two likes to start with. Each tap waits for the count to change before the next one, and
		// the server's favors list of user ids is searched as JSON text for the quoted id "1".
		assertEquals("2", count.getText().toString());
		detail.findViewById(R.id.zan_imageView).performClick();
		Screens.until(() -> "1".equals(((TextView) detail.findViewById(R.id.zan_textView)).getText().toString()), 20000);
		assertFalse(StubServer.state().find("answers", "answer_id", "1").getAsJsonArray("favors").toString().contains("\"1\""));
		detail.findViewById(R.id.zan_imageView).performClick();
		Screens.until(() -> "2".equals(((TextView) detail.findViewById(R.id.zan_textView)).getText().toString()), 20000);
		assertTrue(StubServer.state().find("answers", "answer_id", "1").getAsJsonArray("favors").toString().contains("\"1\""));

		// logged out, a tap likes as a guest, a second takes it back; sending a comment asks to log in
		Screens.prefs("login_userid=");
		// An empty user id is the logged-out state; guest likes go to a separate guest_favors
		// counter, which is 1 after the tap and 0 after the second.
		AskDetail guest = detail("1");
		Screens.until(() -> shows(guest, "选控油持妆的粉底液"), 20000);
		guest.findViewById(R.id.zan_imageView).performClick();
		Screens.until(() -> "3".equals(((TextView) guest.findViewById(R.id.zan_textView)).getText().toString()), 20000);
		assertEquals("1", StubServer.state().find("answers", "answer_id", "1").get("guest_favors").getAsString());
		guest.findViewById(R.id.zan_imageView).performClick();
		Screens.until(() -> "2".equals(((TextView) guest.findViewById(R.id.zan_textView)).getText().toString()), 20000);
		assertEquals("0", StubServer.state().find("answers", "answer_id", "1").get("guest_favors").getAsString());
		// Sending while logged out starts the login screen instead of a comment.
		guest.findViewById(R.id.btn_send).performClick();
		assertEquals(UserLoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void allCommentsOfAnAnswerOpenAndTakeAReply() throws Exception {
		// Eleven top-level comments by user 2 on answer 3, with ids "90" to "910" built from the
		// index and rising add times; comment 9 gets id "99".
		for (int i = 0; i <= 10; i++) {
			JsonObject c = new JsonObject();
			c.addProperty("comment_id", "9" + i);
			c.addProperty("answer_id", "3");
			c.addProperty("uid", "2");
			c.addProperty("comment_content", "第" + i + "条");
			c.addProperty("parent_comment_id", "0");
			c.addProperty("add_time", String.valueOf(1717500000 + i));
			StubServer.state().table("answer_comments").add(c);
		}
		AskDetail detail = detail("2");
		Screens.until(() -> shows(detail, "查看全部评论"), 20000);
		// With these comments on answer 3, the detail of question 2 offers the link to all
		// comments.
		tap(detail, "查看全部评论");
		Activity all = Screens.follow(2000);
		Screens.until(() -> shows(all, "第9条"), 20000);
		// Tapping the name in comment 9's line makes the reply go to that comment, so its parent
		// id is "99" and it shows as user 1 replying to user 2.
		tapLink(all, "第9条");
		((EditText) all.findViewById(R.id.input_et)).setText("同问");
		all.findViewById(R.id.btn_send).performClick();
		Screens.until(() -> shows(all, "莉莉回复安娜:同问"), 20000);
		assertTrue(shows(all, "莉莉回复安娜:同问"));
		assertEquals("99", StubServer.state().find("answer_comments", "comment_content", "同问").get("parent_comment_id").getAsString());
	}

	@Test
	public void searchOpensTheTappedQuestionAndNoMatchListsNone() throws Exception {
		MainActivity main = Screens.start(MainActivity.class, new Intent());
		main.findViewById(R.id.main_ask_tab).performClick();
		Screens.run(500);
		inPage(main, R.id.ask_search).performClick();
		Activity search = Screens.follow(2000);
		Screens.until(() -> shows(search, "底妆"), 20000);
		// A keyword on the search screen opens a list of matching questions, and tapping one opens
		// it with its question_id.
		tap(search, "底妆");
		Activity keyword = Screens.follow(2000);
		Screens.until(() -> shows(keyword, "粉底液和气垫选哪个？"), 20000);
		tap(keyword, "油皮适合什么粉底？");
		Activity opened = Screens.follow(2000);
		assertEquals("1", opened.getIntent().getStringExtra("question_id"));

		((EditText) search.findViewById(R.id.ask_AutoCompleteTextView)).setText("眼霜");
		Screens.until(() -> shows(search, "眼霜每天要用几次？"), 20000);
		((EditText) search.findViewById(R.id.ask_AutoCompleteTextView)).setText("睫毛膏");
		Screens.run(1500);
		assertFalse(shows(search, "眼霜每天要用几次？"));
	}

	@Test
	public void aCommenterWhoseNicknameHasASpaceTakesAReply() throws Exception {
		// The users row belongs to the server itself, so the nickname with a space is set back in
		// the finally.
		JsonObject mia = StubServer.state().find("users", "uid", "3");
		mia.addProperty("nickname", "小 米");
		try {
			AskDetail detail = detail("1");
			Screens.until(() -> shows(detail, "谢谢，我去试试。"), 20000);
			// Tapping the name link on user 3's comment must still reply to that comment, parent
			// id 1, despite the space in the name.
			tapLink(detail, "谢谢，我去试试。");
			((EditText) detail.findViewById(R.id.input_et)).setText("不客气");
			detail.findViewById(R.id.btn_send).performClick();
			Screens.until(() -> StubServer.state().find("answer_comments", "comment_content", "不客气") != null, 20000);
			assertEquals("1", StubServer.state().find("answer_comments", "comment_content", "不客气").get("parent_comment_id").getAsString());
		} finally {
			mia.addProperty("nickname", "小米");
		}
	}
}
