/*
 * Builds an AgentInfo by hand and starts AgentDetail with it as the "AgentInfo" extra. It checks
 * the distance text, then replays the map button's intent into AroundMap, which pins one shop and
 * toasts its name and address.
 */
package com.zalnelix.phone.android.makeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalnelix.phone.android.makeup.bean.AgentInfo;
import com.zalnelix.phone.android.makeupsecond.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NearbyAgentsTest {

	@Test
	public void agentDetailShowsTheShopAndPinsItOnTheMap() throws Exception {
		AgentInfo a = new AgentInfo();
		a.id = "1";
		a.ticket_name = "花颜美妆店";
		a.ticket_address = "北京市朝阳区光华路1号";
		a.ticket_time = "";
		a.coords = "39.9200,116.4600";
		// The distance is shown in metres below one kilometre: 0.4567 × 1000 gives "456.7m".
		a.bbdtek_distance = "0.4567";
		AgentDetail detail = Screens.start(AgentDetail.class,
				new Intent(RuntimeEnvironment.getApplication(), AgentDetail.class).putExtra("AgentInfo", a));
		String texts = Screens.texts(detail);
		assertTrue(texts, texts.contains("距离：456.7m"));
		detail.findViewById(R.id.map_button).performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		// The intent AgentDetail started is replayed into AroundMap, so the map gets the same
		// extras.
		AroundMap map = Screens.start(AroundMap.class, next);
		assertEquals(1, map.poiOverlay.size());
		// The toast joins the shop's name and address with a newline.
		assertEquals("花颜美妆店\n北京市朝阳区光华路1号", ShadowToast.getTextOfLatestToast());
	}
}
