/*
 * Robolectric tests of the product detail screen run against an in-process stub server. Each test
 * sets the login through Screens.prefs and starts ProductDetail with a product_id extra. It waits
 * with Screens.until, which polls with a time limit in milliseconds, and then checks views,
 * toasts, started activities and the stub's product_comments table. The stub's state is shared
 * across tests, so a test that adds rows removes them in a finally block, and a test that takes
 * the server down brings it back up.
 */
package com.zalnelix.phone.android.makeupsecond.product.activity;

import static com.zalnelix.phone.android.makeupsecond.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.Screens;
import com.zalnelix.phone.android.makeupsecond.makeup.util.MyDBHelper;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** A product's comments: what a written comment needs, and likes of comments with and without a login. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailTest {

	@Before
	public void startServer() {
		// Runs before each test, so every screen started below talks to a running stub.
		StubServer.start();
	}

	/** The detail of the lipstick (product 2), once its data and comments are in. */
	private static ProductDetail lipstick() throws Exception {
		ProductDetail detail = Screens.start(ProductDetail.class, new Intent().putExtra("product_id", "2"));
		// Returns only once the lipstick's name is on screen, which means the product data has
		// arrived; it waits at most 20000 ms.
		Screens.until(() -> Screens.texts(detail).contains("丝绒口红"), 20000);
		return detail;
	}

	private static int comments() {
		// Counts the stored comments in the stub, so a test can tell whether a post reached the
		// server.
		return StubServer.state().table("product_comments").size();
	}

	@Test
	public void aCommentWithoutTextOrStarsIsRefused() throws Exception {
		// An empty login_userid means nobody is logged in, so the first tap on ask_button must
		// open the login screen instead of the comment form.
		Screens.prefs("login_userid=,first_install_1=false");
		lipstick().findViewById(R.id.ask_button).performClick();
		assertEquals(UserLoginActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		Screens.prefs("login_userid=1");
		// A new detail is started under user 1, and this tap opens ProductWriteComment, which
		// Screens.follow returns.
		lipstick().findViewById(R.id.ask_button).performClick();
		ProductWriteComment write = (ProductWriteComment) Screens.follow(5000);
		int before = comments();
		// With no text the post is refused on the device, with a toast and no request.
		write.findViewById(R.id.right_btn).performClick();
		assertEquals("请输入内容", toast());
		((TextView) write.findViewById(R.id.ask_AutoCompleteTextView)).setText("颜色很正");
		// There is text now but no stars, so the post fails with 发表失败, the form stays open and no
		// row is added.
		write.findViewById(R.id.right_btn).performClick();
		Screens.until(() -> "发表失败".equals(toast()), 20000);
		assertEquals("发表失败", toast());
		assertFalse(write.isFinishing());
		assertEquals(before, comments());

		((RatingBar) write.findViewById(R.id.room_ratingbar)).setRating(5);
		// With 5 stars the post succeeds and the form closes. The stub gains exactly one row, and
		// the result intent carries pro_new = "new".
		write.findViewById(R.id.right_btn).performClick();
		Screens.until(write::isFinishing, 20000);
		assertEquals(before + 1, comments());
		assertEquals("new", shadowOf(write).getResultIntent().getStringExtra("pro_new"));
	}

	/** Taps the like of the first comment shown and waits for the count it shows to change. */
	private static String like(ProductDetail detail) throws Exception {
		// Takes the like count of the first visible row, child 0 of the comment list, and returns
		// its new text once it differs from the old.
		TextView count = (TextView) ((ListView) detail.findViewById(R.id.commentlist)).getChildAt(0).findViewById(R.id.zan_textView);
		String was = count.getText().toString();
		count.performClick();
		Screens.until(() -> !was.contentEquals(count.getText()), 20000);
		return count.getText().toString();
	}

	@Test
	public void commentLikesCountWithOrWithoutALogin() throws Exception {
		Screens.prefs("login_userid=2,first_install_1=false");
		ProductDetail detail = Screens.start(ProductDetail.class, new Intent().putExtra("product_id", "1"));
		ListView list = (ListView) detail.findViewById(R.id.commentlist);
		// More than one child means the comments have been drawn.
		Screens.until(() -> list.getChildCount() > 1, 20000);
		// the newest comment on the foundation, shown first
		JsonObject comment = StubServer.state().find("product_comments", "comment_id", "2");
		// base is the number of uids in the comment's favors. With base = 3, the first like shows
		// 4 and adds "2" to favors, and the second like takes it back to 3.
		int base = comment.getAsJsonArray("favors").size();
		assertEquals(String.valueOf(base + 1), like(detail));
		assertTrue(comment.getAsJsonArray("favors").toString().contains("\"2\""));
		assertEquals(String.valueOf(base), like(detail));

		// The login is cleared without restarting the screen, so the next likes count as a
		// guest's. guest_favors goes to "1" and back to "0", and the shown count follows base + 1
		// and base.
		Screens.prefs("login_userid=");
		assertEquals(String.valueOf(base + 1), like(detail));
		assertEquals("1", comment.get("guest_favors").getAsString());
		assertEquals(String.valueOf(base), like(detail));
		assertEquals("0", comment.get("guest_favors").getAsString());
	}

	/** A logged-in user sees each comment's own like count, also where this device keeps likes made without a login. */
	@Test
	public void loggedInCountsDespiteLocalLikes() throws Exception {
		// Stores a local guest like (count 7) in the device's unloginzan table. A logged-in user's
		// list must not show it in place of the server count.
		new MyDBHelper(RuntimeEnvironment.getApplication(), "mydb", null, 1).getWritableDatabase()
				.execSQL("insert into unloginzan(artical_id,isZan,count_like) values('9',1,'7')");
		Screens.prefs("login_userid=2,first_install_1=false");
		ListView list = (ListView) Screens.start(ProductDetail.class, new Intent().putExtra("product_id", "1")).findViewById(R.id.commentlist);
		Screens.until(() -> list.getChildCount() > 1, 20000);
		int favors = StubServer.state().find("product_comments", "comment_id", "1").getAsJsonArray("favors").size();
		// Row 1 shows comment 1, and its text must equal the size of that comment's favors on the
		// server.
		assertEquals(String.valueOf(favors), ((TextView) list.getChildAt(1).findViewById(R.id.zan_textView)).getText().toString());
	}

	/** A like on a comment further down, after the list has scrolled, shows its new count on that comment. */
	@Test
	public void aLikeFurtherDownTheScrolledListCountsOnItsOwnRow() throws Exception {
		List<JsonObject> added = new ArrayList<>();
		for (int i = 1; i <= 8; i++) {
			JsonObject c = new JsonObject();
			// Eight comments on product 2 with no favors. add_time drops by one per comment, so
			// comment 1 of the eight is the newest of them.
			c.addProperty("comment_id", StubServer.state().nextId("product_comments", "comment_id"));
			c.addProperty("prod_id", "2");
			c.addProperty("uid", "2");
			c.addProperty("comment_content", "第" + i + "条");
			c.addProperty("attach_pics", "");
			c.addProperty("star", "4");
			c.addProperty("add_time", String.valueOf(1717200000 - i));
			c.add("favors", new JsonArray());
			StubServer.state().table("product_comments").add(c);
			added.add(c);
		}
		// The finally block removes the added comments, so tests that run later see the stub's
		// comment table without them.
		try {
			Screens.prefs("login_userid=1,first_install_1=false");
			ListView list = (ListView) lipstick().findViewById(R.id.commentlist);
			Screens.until(() -> list.getCount() > 4, 20000);
			// Clicks the view built for the last position, and the list is then expected to grow
			// past 8 rows.
			list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
			Screens.until(() -> list.getCount() > 8, 20000);
			list.setSelection(5);
			Screens.run(300);
			// After setSelection(5) the visible rows begin later in the list, so a row's adapter
			// position is at least the child count. A row looked up by its position as a child
			// index would not be the row that was tapped.
			int position = list.getFirstVisiblePosition() + 1;
			assertTrue(position >= list.getChildCount());
			TextView count = (TextView) list.getChildAt(1).findViewById(R.id.zan_textView);
			count.performClick();
			// The tapped row is expected to go from no likes to "1".
			Screens.until(() -> "1".contentEquals(count.getText()), 20000);
			assertEquals("1", count.getText().toString());
		} finally {
			StubServer.state().table("product_comments").removeAll(added);
		}
	}

	/** On a detail that could not load, the favourite and write-a-comment do nothing and back returns to the results with the product's id and its choice. */
	@Test
	public void backFromADetailThatDidNotLoadReturnsItsProduct() throws Exception {
		Screens.prefs("login_userid=1,first_install_1=false");
		StubServer.setDown(true);
		try {
			ProductDetail detail = Screens.start(ProductDetail.class,
					new Intent().putExtra("product_id", "2").putExtra("checkflag", true));
			// Gives the failed load 1000 ms to settle.
			Screens.run(1000);
			detail.findViewById(R.id.ll_product_detail_collect).performClick();
			detail.findViewById(R.id.ask_button).performClick();
			// Neither the favourite nor the write-a-comment tap may start a screen while the
			// detail has no data.
			assertEquals(null, shadowOf(detail).getNextStartedActivity());
			detail.findViewById(R.id.main_reload).performClick();
			assertTrue(detail.isFinishing());
			assertEquals(ProductDetail.RETURNSTATE, shadowOf(detail).getResultCode());
			assertEquals("2", shadowOf(detail).getResultIntent().getStringExtra("id"));
			// state mirrors the checkflag extra, true here.
			assertTrue(shadowOf(detail).getResultIntent().getBooleanExtra("state", false));
		} finally {
			// Restores the server even if an assertion fails, because the down flag lives in
			// shared stub state.
			StubServer.setDown(false);
		}
	}
}
