/*
 * Looks each number up through Resources to check its type and entry name. It then uses the number
 * as its caller does: reading a string or a colour, inflating a menu or a layout, or loading an
 * animation.
 */
package com.zalnelix.phone.android.makeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The numbers that makeup and yaodian code writes in place of R names resolve, through public.xml, to resources of the kind each use needs. */
@RunWith(RobolectricTestRunner.class)
public class RawIdsTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final Resources res = context.getResources();

	private void assertKind(int id, String type, String name) {
		// Both lookups throw NotFoundException for a number with no resource, so an unmapped
		// number fails here.
		assertEquals(type, res.getResourceTypeName(id));
		assertEquals(name, res.getResourceEntryName(id));
	}

	@Test
	public void rawIdsResolveToResourcesOfTheirUse() {
		// Home's back button, ShareContent's toast for code -6, BuymedBuyNow's option colour, MakeupClothe's menu and icon
		assertKind(2131165200, "id", "makeup_back");
		assertKind(2131296616, "string", "kx_share_not_recordurl_alert");
		// Reading the string by name and by number must give the same text.
		assertEquals(res.getString(R.string.kx_share_not_recordurl_alert), res.getString(2131296616));
		assertKind(2131230727, "color", "buy_now_option_text");
		// The colour is opaque, in ARGB form.
		assertEquals(0xFF333333, res.getColor(2131230727));
		assertKind(2131558401, "menu", "main_menu");
		// The PopupMenu only supplies a Menu to inflate into; the menu item's number must then be
		// found in it.
		PopupMenu popup = new PopupMenu(context, new View(context));
		new MenuInflater(context).inflate(2131558401, popup.getMenu());
		assertNotNull(popup.getMenu().findItem(2131165833));
		assertKind(2130837744, "drawable", "home_icon_groupbuy");
		assertNotNull(res.getDrawable(2130837744));
	}

	@Test
	public void rawLayoutsHoldTheRawViewIds() {
		// A layout inflated by number must hold a TextView under that number.
		View item = LayoutInflater.from(context).inflate(2130903152, null);
		assertTrue(item.findViewById(2131165404) instanceof TextView);
		// A layout named through R must hold an EditText under a raw view number.
		View goods = LayoutInflater.from(context).inflate(R.layout.buy_now_item, null);
		assertTrue(goods.findViewById(2131165350) instanceof EditText);
	}

	@Test
	public void shareDetailFlipAnimationsLoadFromLayoutNumbers() {
		// 0x7f03006b is a layout-type number, yet ShareDetail loads it as an animation.
		assertKind(2130903147, "layout", "share_detail_next_in");
		// loadAnimation parses the resource XML whatever its type, so a translate root loads as a
		// TranslateAnimation.
		assertTrue(AnimationUtils.loadAnimation(context, 2130903147) instanceof TranslateAnimation);
	}
}
