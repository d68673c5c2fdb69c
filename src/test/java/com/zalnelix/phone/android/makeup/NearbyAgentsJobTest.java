/*
 * Sets a GPS last-known fix through the LocationManager shadow and opens AgentList from the hub
 * using BookShelfJobTest.openFromHub. It checks that only the shops within range are listed,
 * nearest first, that a category narrows them, and that the opened detail shows the shop and its
 * distance.
 */
package com.zalnelix.phone.android.makeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.Spinner;

import com.zalnelix.phone.android.makeupsecond.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Nearby shops from the older version's start: the shops within the range around the device, by category, one opened. */
@RunWith(RobolectricTestRunner.class)
public class NearbyAgentsJobTest {

	@Before
	public void startServer() {
		StubServer.start();
	}

	@Test
	public void shopsAroundTheDeviceAreListedNearestFirstAndOpen() throws Exception {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The provider and fix are in place before the hub walk begins, so they are already set
		// whenever the list asks for the device's position.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.92);
		here.setLongitude(116.46);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// Seeded before Welcome starts, since the hub walk begins there.
		Screens.prefs("first_install_1=false");
		AgentList list = (AgentList) BookShelfJobTest.openFromHub("周边");
		// Of the stored shops, two lie in range of the fix; 雅姿专柜 must not be among them.
		Screens.until(() -> AgentList.getItems(list).size() == 2, 20000);
		String texts = Screens.texts(list);
		// Index order in the joined texts checks the listing order, nearest first.
		assertTrue(texts, texts.indexOf("花颜美妆店") < texts.indexOf("蜜语美容院") && !texts.contains("雅姿专柜"));

		Screens.until(() -> AgentList.getCateList(list).contains("护肤"), 20000);
		((Spinner) list.findViewById(R.id.agent_cate_sp)).setSelection(AgentList.getCateList(list).indexOf("护肤"));
		Screens.until(() -> AgentList.getItems(list).size() == 1, 20000);
		shadowOf((ListView) list.findViewById(R.id.agent_list)).performItemClick(0);
		AgentDetail detail = (AgentDetail) Screens.follow(5000);
		String shop = Screens.texts(detail);
		// 1.58Km is the distance shown for this shop from the fix, in Km because it is above one
		// kilometre.
		assertTrue(shop, shop.contains("蜜语美容院") && shop.contains("距离：1.58Km"));
		// The chosen category travels in the shop's ticket_remark.
		assertEquals("护肤", AgentDetail.getAgentInfo(detail).ticket_remark);
	}
}
