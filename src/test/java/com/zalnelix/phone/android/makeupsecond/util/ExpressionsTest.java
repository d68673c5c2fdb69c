/*
 * Checks the two ways of turning emoji codes in comment text into images, using the shared pattern
 * ActivityUtil.biaoqing_zhengze. One way rewrites each known code as an img tag whose src is the
 * drawable's resource id. The other lays ImageSpans over the codes while leaving the text itself
 * unchanged.
 */
package com.zalnelix.phone.android.makeupsecond.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.zalnelix.phone.android.makeup.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Emoji codes in comments become pictures; text that only looks like a code stays text. */
@RunWith(RobolectricTestRunner.class)
public class ExpressionsTest {

	@Test
	public void emojiCodesBecomeImages() {
		Context ctx = RuntimeEnvironment.getApplication();
		// [a01] and [f19] have drawables while [a99] has none, so only the first two are replaced
		// and [a99] stays as typed.
		String text = "好看[a01]真的[f19]不是[a99]";
		assertEquals("好看<img src=\"" + R.drawable.a01 + "\"/>真的<img src=\"" + R.drawable.f19 + "\"/>不是[a99]",
				BitmapUtil.replaceFaceImg(ctx, text, ActivityUtil.biaoqing_zhengze));

		SpannableString spans = ExpressionUtil.getExpressionString(ctx, text, ActivityUtil.biaoqing_zhengze);
		ImageSpan[] images = spans.getSpans(0, spans.length(), ImageSpan.class);
		assertEquals(2, images.length);
		// The first span starts at index 2 because the two characters before it occupy indices 0
		// and 1.
		assertEquals(2, spans.getSpanStart(images[0]));
		// The span covers the code itself, so the original code text is still in the string
		// beneath the image.
		assertEquals("[f19]", spans.subSequence(spans.getSpanStart(images[1]), spans.getSpanEnd(images[1])).toString());
	}
}
