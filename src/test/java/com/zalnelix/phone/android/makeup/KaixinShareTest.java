/*
 * Three checks that a failed Kaixin share keeps its page open. Without a token, ShareKaiXin's
 * submit asks for sign-in, which is refused with a toast. With a token set, the status page and
 * the nearby page's share both fail with another toast, and the status page keeps its text.
 */
package com.zalnelix.phone.android.makeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.TextView;

import com.kaixin.connect.Kaixin;
import com.zalnelix.phone.android.makeup.util.GlobalCache;
import com.zalnelix.phone.android.makeupsecond.Screens;

import java.lang.ref.SoftReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sharing to Kaixin goes through the Kaixin stand-in, which refuses the sign-in and the post: the page says so and keeps the text. */
@RunWith(RobolectricTestRunner.class)
public class KaixinShareTest {

	@After
	public void unbind() {
		// Clearing the token after each test keeps a bound account from reaching the next one.
		Kaixin.getInstance().setAccessToken(null);
	}

	@Test
	public void shareAsksForKaixinSignInWhichIsRefused() throws Exception {
		// A 4 by 4 bitmap is put in the view image cache before the page starts.
		GlobalCache.getInstance().getViewImageCache().add(new SoftReference<Bitmap>(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
		ShareKaiXin page = Screens.start(ShareKaiXin.class, new Intent().putExtra("content", "今天的妆容").putExtra("img", "http://images.example/img/pink.png"));
		EditText content = (EditText) page.findViewById(R.id.content);
		assertEquals("今天的妆容", content.getText().toString());
		content.setText("今天的妆容，推荐给大家");
		page.findViewById(R.id.btn_submit).performClick();
		Screens.run(300);
		assertEquals("开心网授权失败：开心网登录不可用", ShadowToast.getTextOfLatestToast());
		assertFalse(page.isFinishing());
	}

	@Test
	public void aBoundAccountsPostFailsAndTheStatusStaysUnsent() throws Exception {
		Kaixin.getInstance().setAccessToken("token");
		UpdateStatus4KaixinActivity page = Screens.start(UpdateStatus4KaixinActivity.class, new Intent().putExtra("status", "新的口红"));
		// With only a token set, the page shows the account as unknown.
		assertEquals("当前账号：未知", ((TextView) page.findViewById(R.id.updatestatus_appView)).getText().toString());
		page.findViewById(R.id.updatestatus_send).performClick();
		// Polls for up to 5 s because the post fails after the click returns.
		Screens.until(() -> "开心网分享不可用".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals("开心网分享不可用", ShadowToast.getTextOfLatestToast());
		assertFalse(page.isFinishing());
		// The status field still holds the text given in the intent.
		assertTrue(((EditText) page.findViewById(R.id.updatestatus_content)).getText().toString().contains("新的口红"));
	}

	@Test
	public void aBoundAccountsShareOfTheNearbyPageFailsAndThePageStays() throws Exception {
		Kaixin.getInstance().setAccessToken("token");
		ShareKaiXin_around page = Screens.start(ShareKaiXin_around.class, new Intent().putExtra("content", "附近的美妆店").putExtra("img", "http://images.example/img/pink.png"));
		page.findViewById(R.id.btn_submit).performClick();
		Screens.until(() -> "开心网分享不可用".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals("开心网分享不可用", ShadowToast.getTextOfLatestToast());
		// isFinishing false shows the failure did not close the page.
		assertFalse(page.isFinishing());
	}
}
