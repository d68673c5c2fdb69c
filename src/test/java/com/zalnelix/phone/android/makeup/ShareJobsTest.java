/*
 * Robolectric tests that walk the two share galleries from Welcome, with StubServer started before
 * each test. fromHub opens a category's gallery, tap and find reach views by their text, and ids,
 * comments and loadMoreTwice read or drive what the screens show. Waits use Screens.until on a
 * condition with a time limit, and Screens.follow picks up the next screen. One test turns the
 * server's down flag on, and up() turns it back off after every test so that the others get
 * answers.
 */
package com.zalnelix.phone.android.makeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zalnelix.phone.android.makeup.bean.ColonelInfo;
import com.zalnelix.phone.android.makeup.bean.GlobalContext;
import com.zalnelix.phone.android.makeupsecond.Screens;

import java.util.ArrayList;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The two share galleries from makeup's own start: Welcome, the hub HomeNew, the gallery, a share's detail, its favourite. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ShareJobsTest {

	@Before
	public void setUp() {
		// Every test begins with the server running. The failing-server test relies on the @After
		// method to undo its down flag.
		StubServer.start();
	}

	@After
	public void up() {
		// Undoes setDown(true) from aGalleryTheServerDoesNotAnswerSaysSoAndStaysEmpty, so a later
		// test's gallery still gets answers.
		StubServer.setDown(false);
	}

	/** Welcome, then the hub's cell of the given category. */
	static Activity fromHub(String category) throws Exception {
		Screens.start(Welcome.class, new Intent());
		// The hub gets the long wait. The category's own screen gets 5000 ms below.
		Activity hub = Screens.follow(20000);
		assertTrue(hub instanceof HomeNew);
		// Asserted so that a cell not found fails here, not later as a wrong or missing screen.
		assertTrue(tap(hub.getWindow().getDecorView(), category));
		return Screens.follow(5000);
	}

	/** Taps the view showing the text, or the cell of a grid or list that holds it. */
	static boolean tap(View root, String text) {
		View v = find(root, text);
		// Climbs from the matching text view toward the root and clicks the first view on the way
		// that has a click listener. It stops when the parent is an AdapterView, because grid and
		// list cells are clicked through their adapter instead. For example, a tab's label inside
		// a clickable layout clicks the layout, while text inside a grid cell climbs to the cell
		// whose parent is the grid.
		while (v != null && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
			if (v.hasOnClickListeners()) {
				return v.performClick();
			}
			v = (View) v.getParent();
		}
		// Reached when the text was not found, or when the climb hit the top of the tree without
		// any listener. Both return false.
		if (v == null || !(v.getParent() instanceof AdapterView)) {
			return false;
		}
		AdapterView<?> grid = (AdapterView<?>) v.getParent();
		// The cell's adapter position and id go to performItemClick, which calls the grid's
		// item-click listener as a real tap on the cell would.
		int position = grid.getPositionForView(v);
		return grid.performItemClick(v, position, grid.getItemIdAtPosition(position));
	}

	static View find(View v, String text) {
		// Depth-first and pre-order, so the first view in layout order whose whole text equals the
		// given string wins. Partial matches do not count.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		// The instanceof test sits in the loop condition, so a leaf view runs the loop zero times
		// and falls through to null.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static ArrayList<String> ids(ArrayList list) {
		ArrayList<String> ids = new ArrayList<String>();
		// Each element is cast to ColonelInfo, so a list of anything else throws
		// ClassCastException. Tests compare the result as a string such as "[c2, c3, c1]".
		for (Object o : list) {
			ids.add(((ColonelInfo) o).id);
		}
		return ids;
	}

	/** The commenters a share detail's comment list shows once it has been scrolled to its end. */
	static String comments(Activity detail, int listId) throws Exception {
		final ListView list = (ListView) detail.findViewById(listId);
		// Sends an idle scroll state straight to the list's scroll listener, as if scrolling had
		// just stopped. This is what asks the detail for its comments.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// More than one entry means at least one comment row has come.
		Screens.until(() -> list.getCount() > 1, 20000);
		ArrayList<Object> names = new ArrayList<Object>();
		// Stops one short of getCount, so the list's last entry is not read as a comment. Every
		// other entry is a Map with a "name" key.
		for (int i = 0; i < list.getCount() - 1; i++) {
			names.add(((Map) list.getItemAtPosition(i)).get("name"));
		}
		return names.toString();
	}

	@Test
	public void lookGalleryOpensALookAndKeepsItAsAFavourite() throws Exception {
		final ShareGridView gallery = (ShareGridView) fromHub("分享");
		// The shelf list fills from the server, so the assertions wait until all three shares are
		// in it.
		Screens.until(() -> ShareGridView.getShelfList(gallery).size() == 3, 20000);
		// 最新 is the first order, the newest look first; 最热 puts the best graded first
		assertEquals("[c2, c3, c1]", ids(ShareGridView.getShelfList(gallery)).toString());
		// Switches the order to 最热, which reloads the list. The expected order changes from [c2,
		// c3, c1] to [c2, c1, c3].
		assertTrue(tap(gallery.getWindow().getDecorView(), "最热"));
		Screens.until(() -> ShareGridView.getShelfList(gallery).size() == 3, 20000);
		assertEquals("[c2, c1, c3]", ids(ShareGridView.getShelfList(gallery)).toString());
		// Waits until c2's image is in the shared soft image cache before tapping the first cell.
		Screens.until(() -> GlobalContext.getInstance().getsoftImageCache().containsKey("c2"), 20000);

		// Opens the detail from the image of the first cell in the first column.
		ShareGridView.getColumnLayout1(gallery).getChildAt(0).findViewById(R.id.page_one_eleleft_img).performClick();
		Activity detail = Screens.follow(5000);
		assertEquals("259元", ((TextView) detail.findViewById(R.id.type_text)).getText().toString());
		assertEquals("春天的碎花裙，外搭一件短款针织开衫。", ((TextView) detail.findViewById(R.id.content_text)).getText().toString());
		// grade 95 of 100: five stars; its comments come when the list is scrolled to its end
		assertEquals(5f, ((RatingBar) detail.findViewById(R.id.share_rating_bar)).getRating(), 0);
		// Reads the commenters' names, skipping the list's last entry.
		assertEquals("[anna, mia]", comments(detail, R.id.comment_list));
		detail.findViewById(R.id.titlebar_favorite).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// sharing it goes through the Kaixin stand-in, which refuses the sign-in
		detail.findViewById(R.id.share_layout).performClick();
		Activity form = Screens.follow(5000);
		assertEquals("春天的碎花裙，外搭一件短款针织开衫。", ((TextView) form.findViewById(R.id.share_txt_content)).getText().toString());
		// Sending starts a sign-in that is refused. Running the looper for 300 ms lets that
		// refusal reach a toast before it is read.
		form.findViewById(R.id.send_image).performClick();
		Screens.run(300);
		assertEquals("开心网授权失败：开心网登录不可用", ShadowToast.getTextOfLatestToast());
		form.finish();
		detail.finish();

		// Tab 1 shows the favourites. After the favourite above, it holds c2 alone, with one view
		// in the second column.
		gallery.getTabHost().setCurrentTab(1);
		assertEquals("[c2]", ids(ShareGridView.getBookMarkList(gallery)).toString());
		assertEquals(1, ShareGridView.getSecondColumnLayout2(gallery).getChildCount());
	}

	@Test
	public void makeupGalleryNarrowsToACategoryAndOpensTheShare() throws Exception {
		final Share_MakeUp gallery = (Share_MakeUp) fromHub("化妆分享");
		Screens.until(() -> Share_MakeUp.getColonelListA(gallery).size() == 3, 20000);
		assertTrue(tap(gallery.getWindow().getDecorView(), "最热"));
		Screens.until(() -> Share_MakeUp.getColonelListA(gallery).size() == 3, 20000);
		// Under 最热 the makeup gallery orders its shares m1, m3, m2.
		assertEquals("[m1, m3, m2]", ids(Share_MakeUp.getColonelListA(gallery)).toString());

		// Opens the category picker, whose names load from the server before they can be tapped.
		gallery.findViewById(R.id.book_mark_select).performClick();
		final Activity cates = Screens.follow(5000);
		Screens.until(() -> Screens.texts(cates).contains("口红"), 20000);
		// Screens.texts joins the texts with newlines, so this checks both the names and their
		// order.
		assertTrue(Screens.texts(cates).contains("彩妆\n口红\n眼影\n护肤\n面霜"));
		assertTrue(tap(cates.getWindow().getDecorView(), "口红"));
		final Share_MakeUp lipsticks = (Share_MakeUp) Screens.follow(5000);
		Screens.until(() -> Share_MakeUp.getColonelListA(lipsticks).size() > 0, 20000);
		// Only m1 belongs to the 口红 category.
		assertEquals("[m1]", ids(Share_MakeUp.getColonelListA(lipsticks)).toString());

		Share_MakeUp.getColumnLayoutD(lipsticks).getChildAt(0).findViewById(R.id.colonel_layout).performClick();
		Activity detail = Screens.follow(5000);
		assertTrue(Screens.texts(detail).contains("化妆分享\n"));
		assertEquals("89元", ((TextView) detail.findViewById(R.id.typeText)).getText().toString());
		assertEquals(4.5f, ((RatingBar) detail.findViewById(R.id.ratingBar)).getRating(), 0);
		assertEquals("[yuki]", comments(detail, R.id.listView));
		detail.findViewById(R.id.favoriteIcon).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.shareLayout).performClick();
		// This detail's share layout starts a screen with a buy link for m1 in its "url" extra.
		// The intent is read without following the screen.
		Intent buy = org.robolectric.Shadows.shadowOf(detail).getNextStartedActivity();
		assertEquals("http://api.makeup.example/v1/colonel.php?mod=buy&id=m1", buy.getStringExtra("url"));
	}

	/** Taps a comment list's load-more button twice, the second before the page has come, and waits for the page. */
	private static void loadMoreTwice(ListView list, int button) throws Exception {
		// Both taps come before the looper runs, so the second lands while the first page is still
		// on its way.
		list.findViewById(button).performClick();
		list.findViewById(button).performClick();
		Screens.until(() -> list.getCount() > 1, 20000);
		// Runs one more second after the first page arrives, so a page requested twice would show
		// in the count asserted afterwards.
		Screens.run(1000);
	}

	@Test
	public void aLooksLoadMoreButtonBringsItsComments() throws Exception {
		final ShareGridView gallery = (ShareGridView) fromHub("分享");
		Screens.until(() -> ShareGridView.getShelfList(gallery).size() == 3, 20000);
		Screens.until(() -> GlobalContext.getInstance().getsoftImageCache().containsKey("c2"), 20000);
		ShareGridView.getColumnLayout1(gallery).getChildAt(0).findViewById(R.id.page_one_eleleft_img).performClick();
		// Opens the detail of the first cell and takes its comment list before any scroll has
		// asked for comments.
		final ListView list = (ListView) Screens.follow(5000).findViewById(R.id.comment_list);
		loadMoreTwice(list, R.id.load_more);
		assertEquals(3, list.getCount());
	}

	@Test
	public void aMakeupSharesLoadMoreButtonBringsItsComments() throws Exception {
		final Share_MakeUp gallery = (Share_MakeUp) fromHub("化妆分享");
		Screens.until(() -> Share_MakeUp.getColonelListA(gallery).size() == 3, 20000);
		assertTrue(tap(gallery.getWindow().getDecorView(), "最热"));
		// The list already held three shares before the tap, so the wait checks the 最热 order
		// rather than the size. Otherwise it could pass before the reload arrives.
		Screens.until(() -> ids(Share_MakeUp.getColonelListA(gallery)).toString().equals("[m1, m3, m2]"), 20000);
		Share_MakeUp.getColumnLayoutD(gallery).getChildAt(0).findViewById(R.id.colonel_layout).performClick();
		final ListView list = (ListView) Screens.follow(5000).findViewById(R.id.listView);
		loadMoreTwice(list, R.id.loadMoreListItemButton);
		assertEquals(2, list.getCount());
		// The first entry of the loaded page is the commenter yuki.
		assertEquals("yuki", ((Map) list.getItemAtPosition(0)).get("name"));
	}

	@Test
	public void aGalleryTheServerDoesNotAnswerSaysSoAndStaysEmpty() throws Exception {
		// The server is down before the gallery is even created, and the gallery is started on its
		// own rather than through the hub.
		StubServer.setDown(true);
		ShareGridView gallery = Screens.start(ShareGridView.class, new Intent());
		Screens.until(() -> "加载失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()), 20000);
		assertEquals("加载失败，请稍后再试", ShadowToast.getTextOfLatestToast());
		// No cell is laid out when the load fails.
		assertEquals(0, ShareGridView.getColumnLayout1(gallery).getChildCount());
	}

	@Test
	public void aLookSwipedToShowsItsOwnRating() throws Exception {
		final ShareGridView gallery = (ShareGridView) fromHub("分享");
		Screens.until(() -> ShareGridView.getShelfList(gallery).size() == 3, 20000);
		Screens.until(() -> GlobalContext.getInstance().getsoftImageCache().containsKey("c2"), 20000);
		ShareGridView.getColumnLayout1(gallery).getChildAt(0).findViewById(R.id.page_one_eleleft_img).performClick();
		ShareDetail detail = (ShareDetail) Screens.follow(5000);
		assertEquals(5f, ((RatingBar) detail.findViewById(R.id.share_rating_bar)).getRating(), 0);
		// Calls the detail's onFling directly: down at x 300, up at x 100, and a velocity of
		// -1000. That is a leftward swipe, after which the detail shows the next share at 159元
		// with three stars.
		detail.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0), MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 100, 0), -1000, 0);
		assertEquals("159元", ((TextView) detail.findViewById(R.id.type_text)).getText().toString());
		assertEquals(3f, ((RatingBar) detail.findViewById(R.id.share_rating_bar)).getRating(), 0);
	}
}
