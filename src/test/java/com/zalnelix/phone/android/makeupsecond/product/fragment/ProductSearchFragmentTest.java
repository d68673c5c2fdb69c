/*
 * Exercises the product library from the main screen's product tab, through the brand menu in the
 * sliding menu, to search results, a product's detail and a new comment, all against the stub
 * server. productTab opens the tab, waits for its content, puts the sliding menu back to its
 * content and taps the search label. find and texts walk the view tree depth-first and skip any
 * subtree that is not VISIBLE. tap climbs from a matching text up to its list row, fires an item
 * click and returns the screen that opens.
 */
package com.zalnelix.phone.android.makeupsecond.product.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.Screens;
import com.zalnelix.phone.android.makeupsecond.activity.MainActivity;
import com.zalnelix.phone.android.makeupsecond.product.activity.ProductDetail;
import com.zalnelix.phone.android.makeupsecond.product.activity.ProductSearchResultActivity;
import com.zalnelix.phone.android.makeupsecond.product.activity.ProductWriteComment;
import com.zalnelix.phone.android.makeupsecond.product.bean.ProductCommentBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The product library: the product tab, its filter menu by brand, the results, a product's detail and its comments. */
@RunWith(RobolectricTestRunner.class)
public class ProductSearchFragmentTest {

	@Before
	public void logIn() {
		StubServer.start();
		// Every test here runs as user 1, and the stored comment is checked against that uid.
		Screens.prefs("login_userid=1,first_install_1=false");
	}

	/** The product tab, with the filter menu opened from its search button. */
	private static MainActivity productTab() throws Exception {
		MainActivity main = Screens.start(MainActivity.class, new Intent());
		main.findViewById(R.id.product_tab_iv).performClick();
		ViewPager pages = (ViewPager) main.findViewById(R.id.main_viewpager_all);
		Screens.until(() -> texts(pages).contains("敏感肌的保湿方法"), 20000);
		// slidingMenu is a static field on MainActivity. Content is shown before the search label
		// is looked up in the pager.
		MainActivity.slidingMenu.showContent();
		find(pages, "搜索").performClick();
		return main;
	}

	private static View menu(MainActivity main) {
		// The brand menu is the view of the fragment held in menu_frame_two, found through the
		// support fragment manager.
		return main.getSupportFragmentManager().findFragmentById(R.id.menu_frame_two).getView();
	}

	/** The visible view (in a menu that may be slid out of sight) whose text is the given one, or null. */
	private static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		// The match is exact, comparing the CharSequence with the whole string, and the first
		// match in depth-first order is returned.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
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

	private static String texts(View v) {
		StringBuilder s = new StringBuilder();
		// A view that is not VISIBLE adds nothing, and neither do its children.
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView) {
			// Each visible TextView adds its text plus a newline in tree order. Headers and brand
			// names therefore alternate in the expected strings below, each ending in "\n".
			s.append(((TextView) v).getText()).append('\n');
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return s.toString();
	}

	/** Taps the row of a list that shows the text, and starts the screen it opens. */
	private static Activity tap(ListView list, String text) throws Exception {
		Screens.until(() -> find(list, text) != null, 20000);
		View row = find(list, text);
		// Climbs from the matching TextView to the list's direct child, which is the row view that
		// getPositionForView accepts.
		while (row.getParent() != list) {
			row = (View) row.getParent();
		}
		list.performItemClick(row, list.getPositionForView(row), 0);
		return Screens.follow(5000);
	}

	@Test
	public void aBrandListsItsProductsWhoseDetailTakesAComment() throws Exception {
		MainActivity main = productTab();
		ViewPager pages = (ViewPager) main.findViewById(R.id.main_viewpager_all);
		assertTrue(texts(pages).contains("产品库"));
		ListView brands = (ListView) menu(main).findViewById(R.id.lstView_brand);
		Activity result = tap(brands, "Huayan 花颜");
		ListView products = (ListView) result.findViewById(R.id.lstView_search_result);
		Screens.until(() -> products.getCount() > 1, 20000);
		String shown = Screens.texts(result);
		// The screen text is passed as the assertion message, so a failure shows what was actually
		// on screen.
		assertTrue(shown, shown.contains("花颜") && shown.contains("清透粉底液") && shown.contains("舒缓保湿霜"));
		// The lipstick belongs to another brand, so it must not show among this brand's products.
		assertFalse(shown.contains("丝绒口红"));

		ProductDetail detail = (ProductDetail) tap(products, "舒缓保湿霜");
		Screens.until(() -> Screens.texts(detail).contains("50g"), 20000);
		shown = Screens.texts(detail);
		assertTrue(shown, shown.contains("价格：￥260    规格：50g") && shown.contains("保湿、舒缓"));

		detail.findViewById(R.id.ask_button).performClick();
		ProductWriteComment write = (ProductWriteComment) Screens.follow(5000);
		((TextView) write.findViewById(R.id.ask_AutoCompleteTextView)).setText("吸收很快，不油腻");
		((RatingBar) write.findViewById(R.id.room_ratingbar)).setRating(4);
		write.findViewById(R.id.right_btn).performClick();
		Screens.until(write::isFinishing, 20000);
		// The write screen's result code and intent are handed to the detail by hand. After that,
		// the new comment is expected as the first item of the comment list.
		shadowOf(detail).receiveResult(new Intent(detail, ProductWriteComment.class), shadowOf(write).getResultCode(),
				shadowOf(write).getResultIntent());
		ListView comments = (ListView) detail.findViewById(R.id.commentlist);
		// The adapter's item, a ProductCommentBean, is checked rather than the row's text.
		Screens.until(() -> comments.getItemAtPosition(0) instanceof ProductCommentBean
				&& "吸收很快，不油腻".equals(((ProductCommentBean) comments.getItemAtPosition(0)).comment_content), 20000);
		assertEquals("吸收很快，不油腻", ((ProductCommentBean) comments.getItemAtPosition(0)).comment_content);
		JsonObject stored = StubServer.state().find("product_comments", "comment_content", "吸收很快，不油腻");
		// The stored comment carries product "3", user "1" and the 4 stars set above.
		assertEquals("3", stored.get("prod_id").getAsString());
		assertEquals("1", stored.get("uid").getAsString());
		assertEquals("4", stored.get("star").getAsString());
	}

	@Test
	public void theBrandIndexGroupsByTheFirstLetterOfTheEnglishOrPinyinName() throws Exception {
		View menu = menu(productTab());
		ListView brands = (ListView) menu.findViewById(R.id.lstView_brand);
		Screens.until(() -> find(brands, "Miyu 蜜语") != null, 20000);
		// The English index puts letter headers A, H and M each above their brands.
		assertEquals("A\nAster 泽思\nH\nHuayan 花颜\nM\nMiyu 蜜语\n", texts(brands));
		menu.findViewById(R.id.layout_brand_sort_by_zh).performClick();
		ListView pinyin = (ListView) menu.findViewById(R.id.lstView_brand_py);
		Screens.until(() -> find(pinyin, "zesi 泽思") != null, 20000);
		// The pinyin index is sorted by pinyin, so the brand under Z moves to the end. Switching
		// to it hides the English list with GONE.
		assertEquals("H\nhuayan 花颜\nM\nmiyu 蜜语\nZ\nzesi 泽思\n", texts(pinyin));
		assertEquals(View.GONE, brands.getVisibility());
	}

	@Test
	public void aBrandWithNoProductShowsAnEmptyResult() throws Exception {
		ListView brands = (ListView) menu(productTab()).findViewById(R.id.lstView_brand);
		ProductSearchResultActivity result = (ProductSearchResultActivity) tap(brands, "Aster 泽思");
		ListView products = (ListView) result.findViewById(R.id.lstView_search_result);
		// the screen's own "nothing found" layout, beside its list (the menu's tabs hold layouts of that id too)
		View empty = ((View) products.getParent()).findViewById(R.id.request_error_layout);
		Screens.until(empty::isShown, 20000);
		assertTrue(empty.isShown());
		// Footer views are subtracted, so only product rows count, and there are none.
		assertEquals(0, products.getCount() - products.getFooterViewsCount());
	}
}
