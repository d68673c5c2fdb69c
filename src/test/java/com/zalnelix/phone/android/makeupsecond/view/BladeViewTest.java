package com.zalnelix.phone.android.makeupsecond.view;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zalnelix.phone.android.makeupsecond.bchat.view.BchatBladeView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The letter bar of the brand and city lists reports the letter under the finger, once per letter. */
@RunWith(RobolectricTestRunner.class)
public class BladeViewTest {

	/**
	 * Sends one touch event at x = 5 and the given y, with down and event time both set to now.
	 */
	private static void touch(View v, int action, float y) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, y, 0));
	}

	@Test
	public void reportsTheLetterUnderATouch() {
		BladeView blade = new BladeView(RuntimeEnvironment.getApplication(), null);
		// At 270 px tall, a bar holding "#" and A to Z (27 entries) gives each entry 10 px: y = 5
		// is "#", 15 and 18 are A, and 265 is Z. The expected list fits this layout.
		blade.measure(View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(270, View.MeasureSpec.EXACTLY));
		blade.layout(0, 0, 20, 270);
		final List<String> letters = new ArrayList<String>();
		// BladeView takes the listener type declared on BchatBladeView.
		blade.setOnItemClickListener(new BchatBladeView.OnItemClickListener() {
			@Override
			public void onItemClick(String s) {
				letters.add(s);
			}
		});
		touch(blade, MotionEvent.ACTION_DOWN, 5);
		touch(blade, MotionEvent.ACTION_MOVE, 15);
		// Still over A, so no second A is reported, which is why A appears once in the result.
		touch(blade, MotionEvent.ACTION_MOVE, 18);
		touch(blade, MotionEvent.ACTION_MOVE, 265);
		// The up event is at the same spot as the last move and adds no entry.
		touch(blade, MotionEvent.ACTION_UP, 265);
		assertEquals("[#, A, Z]", letters.toString());
	}
}
