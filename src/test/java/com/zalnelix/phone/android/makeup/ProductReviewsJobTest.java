/*
 * Walks the product reviews from HomeNew's 点评 cell through the categories, a sub-category's
 * products, a product detail and its comments tab, where a login leads to a new comment. The same
 * search is checked from three screens and from an empty box, and a down server is checked for its
 * notice. StubServer tables and GlobalCache's login outlive a test, so @Before logs the user out
 * and the comment test removes the row it stored.
 */
package com.zalnelix.phone.android.makeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zalnelix.phone.android.makeup.util.GlobalCache;
import com.zalnelix.phone.android.makeupsecond.Screens;
import com.zalnelix.phone.android.yaodian.views.DragGrid;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The older version's product reviews from its own start: Welcome, then HomeNew's 点评 cell. */
@RunWith(RobolectricTestRunner.class)
public class ProductReviewsJobTest {

	@Before
	public void server() {
		StubServer.start();
		// A login left in the GlobalCache singleton would skip the login dialog the comment test
		// expects.
		GlobalCache.getInstance().getUserInfo().login = false;
	}

	/** Welcome opens HomeNew, whose 点评 cell opens the categories, loaded from the server. */
	static MakeupCommentsCate openReviews() throws Exception {
		Screens.start(Welcome.class, new Intent());
		HomeNew hub = (HomeNew) Screens.follow(20000);
		for (int page = 0; page < hub.pageItems.size(); page++) {
			int cell = ((ArrayList) hub.pageItems.get(page)).indexOf("点评");
			if (cell >= 0) {
				((DragGrid) hub.gridList.get(page)).performItemClick(null, cell, cell);
			}
		}
		MakeupCommentsCate cate = (MakeupCommentsCate) Screens.follow(3000);
		// The categories screen is handed back only once its expandable adapter exists, which
		// means the category load has finished.
		Screens.until(() -> MakeupCommentsCate.getExpandableAdapter(cate) != null, 20000);
		return cate;
	}

	/** Searches 口红 from the box and button of a screen: true when the products found list it. */
	static boolean searched(Activity screen, int box, int button) throws Exception {
		((AutoCompleteTextView) screen.findViewById(box)).setText("口红");
		// The button opens MakeupCommentProductClass, which loads its results asynchronously.
		screen.findViewById(button).performClick();
		MakeupCommentProductClass found = (MakeupCommentProductClass) Screens.follow(3000);
		Screens.until(() -> MakeupCommentProductClass.getItems(found).size() > 0, 20000);
		// Finishing the results screen returns the caller's screen to the front for the next
		// steps; its views can still be read afterwards.
		found.finish();
		return Screens.texts(found).contains("丝绒哑光口红");
	}

	@Test
	public void aSubCategoryLeadsToAProductItsCommentsAndANewComment() throws Exception {
		MakeupCommentsCate cate = openReviews();
		// Group labels carry the product count in brackets.
		assertTrue(Screens.texts(cate).contains("护肤(3)\n"));
		ExpandableListView categories = MakeupCommentsCate.getExpandableListView(cate);
		categories.expandGroup(0);
		// Lets queued work run so the expanded group's child rows are laid out.
		Screens.run(300);
		assertTrue(Screens.texts(cate).contains("面霜(2)\n洁面(1)\n"));
		// Child 1 of the laid-out list is the first sub-category under group 0, which sits at flat
		// position 1 after the group row.
		categories.performItemClick(categories.getChildAt(1), 1, 0);
		MakeupCommentProductClass products = (MakeupCommentProductClass) Screens.follow(3000);
		Screens.until(() -> MakeupCommentProductClass.getItems(products).size() == 2, 20000);
		assertTrue(Screens.texts(products).contains("面霜\n"));
		assertTrue(Screens.texts(products).contains("玫瑰保湿面霜\n168元\n"));

		ListView list = (ListView) products.findViewById(R.id.list);
		// only the first product is new: the second row shows no mark
		ImageView newMark = (ImageView) list.getChildAt(0).findViewById(R.id.IsNewTag), oldMark = (ImageView) list.getChildAt(1).findViewById(R.id.IsNewTag);
		// The new product's mark has a picture, while the old one has neither a picture nor a
		// background.
		assertTrue(newMark.getDrawable() != null && oldMark.getDrawable() == null && oldMark.getBackground() == null);
		list.performItemClick(list.getChildAt(0), 0, 0);
		MakeupProductDetail detail = (MakeupProductDetail) Screens.follow(3000);
		assertTrue(Screens.texts(detail).contains("花漾\n适用年龄：\n18-35岁\n查看评论(2)条"));
		// the detail's and the comments' search boxes search the products too
		assertTrue(searched(detail, R.id.inputSearch, R.id.btnSearch));
		// Tab 2 starts MakeupCommentList inside the TabHost, and follow picks that activity up.
		detail.getTabHost().setCurrentTab(2);
		MakeupCommentList comments = (MakeupCommentList) Screens.follow(3000);
		Screens.until(() -> MakeupCommentList.getItems(comments).size() == 2, 20000);
		assertTrue(Screens.texts(comments).contains("anna\n味道有点香\nlily\n很滋润，冬天必备\n"));

		comments.findViewById(R.id.commentit).performClick();
		// The user is logged out, so commenting first asks for a login; the comment dialog opens
		// only after it succeeds.
		AlertDialog login = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.login_user_editText)).setText("mia");
		((EditText) login.findViewById(R.id.login_pass_editText)).setText("mia888");
		login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.until(() -> "登陆成功！".equals(ShadowToast.getTextOfLatestToast()), 20000);
		AlertDialog post = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) post.findViewById(R.id.message_editText)).setText("保湿效果很好");
		post.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The list reloads with the new comment first.
		Screens.until(() -> MakeupCommentList.getItems(comments).size() == 3, 20000);
		assertEquals("评论成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(Screens.texts(comments).contains("mia\n保湿效果很好\nanna\n"));
		List<JsonObject> stored = StubServer.state().table("v1_comments");
		// The stored comment is removed so the shared v1_comments table is left as it was; pid "1"
		// ties it to the product opened.
		JsonObject last = stored.remove(stored.size() - 1);
		assertEquals("1", last.get("pid").getAsString());
		assertTrue(searched(comments, R.id.keyword, R.id.homesearch));
	}

	@Test
	public void theSearchFindsProductsByNameOrBrandAndNeedsAKeyword() throws Exception {
		MakeupCommentsCate cate = openReviews();
		cate.findViewById(R.id.title_search_button).performClick();
		// An empty box only toasts and opens no results screen.
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		((AutoCompleteTextView) cate.findViewById(R.id.search_key_autotext)).setText("花漾");
		cate.findViewById(R.id.title_search_button).performClick();
		MakeupCommentProductClass found = (MakeupCommentProductClass) Screens.follow(3000);
		// 花漾 matches by brand, so both of its products are found while 清润晚霜 is not.
		Screens.until(() -> MakeupCommentProductClass.getItems(found).size() == 2, 20000);
		assertTrue(Screens.texts(found).contains("玫瑰保湿面霜"));
		assertTrue(Screens.texts(found).contains("丝绒哑光口红"));
		assertFalse(Screens.texts(found).contains("清润晚霜"));
	}

	@Test
	public void unreachableServersLeaveTheCategoriesEmptyWithANotice() throws Exception {
		StubServer.setDown(true);
		try {
			// Started directly with its "name" extra, skipping Welcome, whose own loads would also
			// fail.
			MakeupCommentsCate cate = Screens.start(MakeupCommentsCate.class, new Intent().putExtra("name", "点评"));
			// Waits for the screen's own network flag to turn false, which it does once the load
			// has failed.
			Screens.until(() -> !MakeupCommentsCate.getNetworkAvailable(cate), 20000);
			assertEquals("网络连接失败，请稍后再试", ShadowToast.getTextOfLatestToast());
			assertFalse(Screens.texts(cate).contains("护肤"));
		} finally {
			StubServer.setDown(false);
		}
	}
}
