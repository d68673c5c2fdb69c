/*
 * Drives the group-buy, try-out and topic screens end to end under Robolectric against StubServer.
 * Each screen is reached either through Welcome and HomeNew's grid or by starting it directly.
 * Each test waits with Screens.until for the asynchronous loads to reach a list's adapter, then
 * checks the rows, the marks and the pictures. It follows a row click to the next screen with
 * Screens.follow and finally checks the intent that a button starts. StubServer and the
 * GlobalCache singleton outlive a test, so the @Before resets both, and request counts read from
 * StubServer prove that a detail screen fetched its deal.
 */
package com.zalnelix.phone.android.makeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zalnelix.phone.android.makeup.util.GlobalCache;
import com.zalnelix.phone.android.makeupsecond.Screens;
import com.zalnelix.phone.android.yaodian.views.DragGrid;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The older version's group buys, try-outs and topics from its own start (Welcome, then HomeNew's cells), against the v1 API. */
@RunWith(RobolectricTestRunner.class)
public class MakeupDealsTest {

	/**
	 * Runs before every test. setDown(false) undoes the outage left by
	 * topicsOfferRetryWhenTheServerIsDown, and clearing the cached topic list keeps topics from an
	 * earlier test from satisfying the next test's waits.
	 */
	@Before
	public void startServer() {
		StubServer.start();
		StubServer.setDown(false);
		GlobalCache.getInstance().getTopicList().clear();
	}

	/** Welcome loads the rules and opens HomeNew, whose cell of that name opens its screen. */
	static Activity openFromHub(String name) throws Exception {
		// The first follow gets a far larger wait than the later ones because Welcome loads the
		// rules before it starts HomeNew.
		Screens.start(Welcome.class, new Intent());
		HomeNew hub = (HomeNew) Screens.follow(20000);
		// pageItems holds one ArrayList of cell names per page, and gridList holds the DragGrid at
		// the same index. A name found at cell 2 of the second page is clicked as position 2 of
		// the second grid. The loop does not stop at a match, so every page holding the name gets
		// a click.
		for (int page = 0; page < hub.pageItems.size(); page++) {
			int cell = ((ArrayList) hub.pageItems.get(page)).indexOf(name);
			if (cell >= 0) {
				((DragGrid) hub.gridList.get(page)).performItemClick(null, cell, cell);
			}
		}
		// Returns whatever screen the cell click started; callers cast it, so a wrong cell
		// surfaces as a ClassCastException.
		return Screens.follow(3000);
	}

	/**
	 * Calls the listener directly instead of going through performItemClick, with a null view and
	 * the position doubling as the id. A list with no listener throws NullPointerException here.
	 */
	private static void click(AdapterView<?> list, int position) {
		list.getOnItemClickListener().onItemClick(list, null, position, position);
	}

	/**
	 * Fires onItemSelected at once, so the screen's filter reacts within this call. The spinner's
	 * own selected position is left unchanged.
	 */
	private static void select(AdapterView<?> spinner, int position) {
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
	}

	/** The list's rows as they stand in its adapter (name, prices, ...), one per line. */
	private static String rows(Activity screen, int id) {
		// Rows are read through getItemAtPosition, so the text is each adapter item's toString and
		// not the rendered views. Any header or footer item counted by getCount is appended too.
		AdapterView<?> list = (AdapterView<?>) screen.findViewById(id);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			s.append(list.getItemAtPosition(i)).append('\n');
		}
		return s.toString();
	}

	/** For each row (the footer has no mark), 1 where its mark view shows a picture or a background, else 0. */
	private static String marks(ListView list, int id) {
		// Each row view is built fresh with a null convertView, so no recycled view can carry a
		// mark over. A view lacking that id, such as the footer, adds nothing. "100" therefore
		// means three rows with only the first one marked.
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ImageView mark = (ImageView) list.getAdapter().getView(i, null, list).findViewById(id);
			if (mark != null) {
				s.append(mark.getDrawable() != null || mark.getBackground() != null ? 1 : 0);
			}
		}
		return s.toString();
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each call sees the next started
	 * activity once, and it returns null when none is left.
	 */
	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void groupBuyListOpensTheDealAndBuyGoesToItsPage() throws Exception {
		final MakeupGroupBuyList list = (MakeupGroupBuyList) openFromHub("团购");
		final ListView rows = (ListView) list.findViewById(R.id.groupbuy_list_view);
		Screens.until(() -> rows(list, R.id.groupbuy_list_view).contains("柔雾哑光口红"), 20000);
		String texts = rows(list, R.id.groupbuy_list_view);
		assertTrue(texts, texts.contains("玫瑰保湿面膜十片装") && texts.contains("现价:59元") && texts.contains("4.6折"));
		// This deal only turns up once the status spinner moves to position 1 in the next test, so
		// the default status must hide it.
		assertFalse(texts, texts.contains("去年的防晒喷雾"));
		assertEquals("100", marks(rows, R.id.tag)); // only the first deal is new
		// the first deal has two pictures: its row shows the first
		ImageView icon = (ImageView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.item_icon);
		// The icon shows GlobalCache's default bitmap until its download finishes, so the wait
		// compares bitmap identity. The pixel check then shows that the deal's first picture was
		// the one loaded.
		Screens.until(() -> ((BitmapDrawable) icon.getDrawable()).getBitmap() != GlobalCache.getInstance().getDefaultBitmap(), 20000);
		assertEquals(0xFFF0A0B4, ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(0, 0));

		click(rows, 0);
		// The baseline is read after the click but before follow creates the detail, whose fetch
		// raises the count. The check below expects exactly one more request, so the detail
		// fetches the deal once.
		int before = StubServer.state().counted("groupbuy:http://tuan.example/deal/101");
		final MakeupGroupBuyDetail detail = (MakeupGroupBuyDetail) Screens.follow(2000);
		Screens.until(() -> StubServer.state().counted("groupbuy:http://tuan.example/deal/101") > before, 20000);
		texts = Screens.texts(detail);
		// The detail puts a space before the unit ("59 元", "4.6 折"), unlike the row's "59元", so
		// the two screens are checked with different strings.
		assertTrue(texts, texts.contains("现价:59 元") && texts.contains("69元") && texts.contains("4.6 折"));
		// Equal first and last indexes mean the current-price label appears exactly once on the
		// detail.
		assertEquals(texts, texts.indexOf("现价"), texts.lastIndexOf("现价"));
		assertEquals(4.0f, ((RatingBar) detail.findViewById(R.id.rBar)).getRating(), 0.01f);
		assertEquals(before + 1, StubServer.state().counted("groupbuy:http://tuan.example/deal/101"));

		// The browser intent must carry the same deal URL that keyed the request count above.
		detail.findViewById(R.id.cBugButton).performClick();
		Intent buy = nextStarted();
		assertEquals(Intent.ACTION_VIEW, buy.getAction());
		assertEquals("http://tuan.example/deal/101", buy.getDataString());
	}

	@Test
	public void groupBuyFiltersByStatusCityBrandAndWords() throws Exception {
		// Started directly, without the hub, so only the list's own loading is involved.
		final MakeupGroupBuyList list = Screens.start(MakeupGroupBuyList.class, new Intent());
		Screens.until(() -> rows(list, R.id.groupbuy_list_view).contains("柔雾哑光口红"), 20000);
		AdapterView<?> area = (AdapterView<?>) list.findViewById(R.id.spinner_list);
		// The area spinner fills asynchronously. Selecting from it before it holds three entries
		// would pick the wrong city.
		Screens.until(() -> area.getCount() == 3, 20000);

		// Status position 1 swaps the current deals for the ones that the default status hides.
		select((AdapterView<?>) list.findViewById(R.id.spinner_list_2), 1);
		Screens.until(() -> rows(list, R.id.groupbuy_list_view).contains("去年的防晒喷雾"), 20000);
		assertFalse(rows(list, R.id.groupbuy_list_view).contains("柔雾哑光口红"));
		// Put back to position 0 so that the status filter does not stack with the city filter
		// that follows.
		select((AdapterView<?>) list.findViewById(R.id.spinner_list_2), 0);

		// 北京 keeps its own deals and the nationwide ones
		assertEquals("北京", area.getItemAtPosition(2));
		select(area, 2);
		// The wait needs both a row present and a row gone, because the list refreshes
		// asynchronously. Waiting for presence alone could pass on the old rows.
		Screens.until(() -> rows(list, R.id.groupbuy_list_view).contains("氨基酸洁面乳") && !rows(list, R.id.groupbuy_list_view).contains("玫瑰保湿面膜十片装"), 20000);
		assertTrue(rows(list, R.id.groupbuy_list_view).contains("柔雾哑光口红"));

		// The brand filter stacks on 北京, which is still selected, so the nationwide lipstick drops
		// out while the 北京 cleanser stays.
		select((AdapterView<?>) list.findViewById(R.id.spinner_sort), 1); // 花研
		Screens.until(() -> rows(list, R.id.groupbuy_list_view).contains("氨基酸洁面乳") && !rows(list, R.id.groupbuy_list_view).contains("柔雾哑光口红"), 20000);
		assertTrue(rows(list, R.id.groupbuy_list_view).contains("氨基酸洁面乳"));

		// Both spinners go back to position 0 before the word search, so only the keyword narrows
		// the list.
		select(area, 0);
		select((AdapterView<?>) list.findViewById(R.id.spinner_sort), 0);
		((TextView) list.findViewById(R.id.search_key_autotext)).setText("口红");
		// The search button reads the keyword from search_key_autotext.
		list.findViewById(R.id.title_search_button).performClick();
		Screens.until(() -> rows(list, R.id.groupbuy_list_view).contains("柔雾哑光口红") && !rows(list, R.id.groupbuy_list_view).contains("氨基酸洁面乳"), 20000);
		assertTrue(rows(list, R.id.groupbuy_list_view).contains("柔雾哑光口红"));
	}

	@Test
	public void tryListOpensTheTryOutAndApplyGoesToItsPage() throws Exception {
		final MakeupTryList list = (MakeupTryList) openFromHub("试用");
		Screens.until(() -> rows(list, R.id.ProductList).contains("眼影盘体验装"), 20000);
		assertTrue(rows(list, R.id.ProductList).contains("价值260元"));
		assertFalse(rows(list, R.id.ProductList).contains("去年的乳液试用"));
		// Two rows with only the first marked; a footer with no TuanImageView adds no digit.
		assertEquals("10", marks((ListView) list.findViewById(R.id.ProductList), R.id.TuanImageView));

		click((ListView) list.findViewById(R.id.ProductList), 0);
		final MakeupTryDetail detail = (MakeupTryDetail) Screens.follow(2000);
		// Waits until the server has seen at least one request for this try-out's apply URL, which
		// shows the detail fetched it.
		Screens.until(() -> StubServer.state().counted("try:http://try.example/apply/201") > 0, 20000);
		String texts = Screens.texts(detail);
		// Screens.texts joins the visible texts with newlines, so these checks also fix which
		// label sits next to which value.
		assertTrue(texts, texts.contains("精华液免费试用\n申请试用") && texts.contains("260元\n人数：\n50人"));
		assertTrue(texts, texts.contains("开始:2026-01-01\n结束:2099-06-30\n") && detail.findViewById(R.id.back).isShown());
		assertEquals(4.0f, ((RatingBar) detail.findViewById(R.id.ratingbar)).getRating(), 0.01f);
		((TextView) detail.findViewById(R.id.search_input)).setText("眼影");
		detail.findViewById(R.id.search_button).performClick();
		Screens.until(() -> rows(detail, R.id.product_list).contains("眼影盘体验装"), 20000);
		assertTrue(rows(detail, R.id.product_list).contains("价值189元"));
		assertFalse(rows(detail, R.id.product_list).contains("精华液免费试用"));

		// The action button starts an intent for the same apply URL the detail fetched.
		detail.findViewById(R.id.action).performClick();
		Intent apply = nextStarted();
		assertEquals("http://try.example/apply/201", apply.getDataString());
	}

	@Test
	public void tryListFiltersAndTheShopListsTheSameTryOuts() throws Exception {
		final MakeupTryList list = Screens.start(MakeupTryList.class, new Intent());
		Screens.until(() -> rows(list, R.id.ProductList).contains("眼影盘体验装"), 20000);
		// Time position 1 lists the past try-outs in place of the current ones.
		select((AdapterView<?>) list.findViewById(R.id.TryTimeSpinner), 1);
		Screens.until(() -> rows(list, R.id.ProductList).contains("去年的乳液试用"), 20000);
		assertFalse(rows(list, R.id.ProductList).contains("眼影盘体验装"));

		// The title image opens MakeupShop, which lists the same try-outs with its own brand
		// spinner.
		list.findViewById(R.id.TitleImageView).performClick();
		final MakeupShop shop = (MakeupShop) Screens.follow(2000);
		Screens.until(() -> rows(shop, R.id.listview).contains("眼影盘体验装"), 20000);
		AdapterView<?> brands = (AdapterView<?>) shop.findViewById(R.id.categoryspinner);
		// The brand spinner also fills asynchronously, so the wait for three entries must come
		// before the selection.
		Screens.until(() -> brands.getCount() == 3, 20000);
		select(brands, 2); // 朵拉
		Screens.until(() -> rows(shop, R.id.listview).contains("眼影盘体验装") && !rows(shop, R.id.listview).contains("精华液免费试用"), 20000);
		assertTrue(rows(shop, R.id.listview).contains("眼影盘体验装"));
	}

	@Test
	public void topicOpensItsArticlesAndAnArticleReads() throws Exception {
		final MakeupTopic topic = (MakeupTopic) openFromHub("专题");
		// The topic list is looked up by a number rather than an R name, the same number in both
		// topic tests.
		Screens.until(() -> rows(topic, 2131165268).contains("职场妆容"), 20000);

		click((AdapterView<?>) topic.findViewById(2131165268), 0);
		final MakeupTopicArticleList articles = (MakeupTopicArticleList) Screens.follow(2000);
		Screens.until(() -> rows(articles, R.id.list).contains("春天的防晒"), 20000);
		String texts = rows(articles, R.id.list);
		assertTrue(Screens.texts(articles).contains("春季护肤"));
		assertTrue(texts, texts.contains("换季补水三步走") && texts.contains("清洁、补水、锁水。"));
		// 十分钟通勤妆 must be absent, so the list holds this topic's articles and not every article.
		assertFalse(texts, texts.contains("十分钟通勤妆"));

		((TextView) articles.findViewById(R.id.search_input)).setText("防晒");
		articles.findViewById(R.id.search_button).performClick();
		Screens.until(() -> rows(articles, R.id.list).contains("春天的防晒") && !rows(articles, R.id.list).contains("换季补水三步走"), 20000);
		assertTrue(rows(articles, R.id.list).contains("春天的防晒"));

		click((ListView) articles.findViewById(R.id.list), 0);
		// Clicking an article opens an AlertDialog whose message holds the article body, fetched
		// as the latest dialog.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("阴天也要涂防晒"));
	}

	@Test
	public void topicsOfferRetryWhenTheServerIsDown() throws Exception {
		// The server is down before the screen starts, so its very first load fails and the retry
		// button appears.
		StubServer.setDown(true);
		final MakeupTopic topic = Screens.start(MakeupTopic.class, new Intent());
		final View retry = topic.findViewById(R.id.button_retry);
		Screens.until(() -> retry.getVisibility() == View.VISIBLE, 20000);
		assertEquals(View.VISIBLE, retry.getVisibility());

		StubServer.setDown(false);
		// The server is back before the click, so the retry loads the topics and hides the button
		// (GONE, not INVISIBLE).
		retry.performClick();
		Screens.until(() -> rows(topic, 2131165268).contains("春季护肤"), 20000);
		assertEquals(View.GONE, retry.getVisibility());
	}
}
