/*
 * Runs Welcome, then opens Home itself and checks its search, the screen type each of four tab
 * buttons starts, and the topics screen's search. The topic cache is cleared before each test so
 * the topics screen loads from the stub server again.
 */
package com.zalnelix.phone.android.makeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AutoCompleteTextView;

import com.zalnelix.phone.android.makeup.util.GlobalCache;
import com.zalnelix.phone.android.makeupsecond.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The older version's Home after its start (Welcome): its search box, its tab row, and the topics' search that 专题 opens. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {

	@Before
	public void startServer() {
		StubServer.start();
		GlobalCache.getInstance().getTopicList().clear();
	}

	@Test
	public void theSearchListsTheLooksOfTheWordsAndTheTabsOpenTheirScreens() throws Exception {
		Screens.start(Welcome.class, new Intent());
		// Welcome's next screen is followed and then set aside; Home is started directly.
		Screens.follow(20000);
		Home home = Screens.start(Home.class, new Intent());
		((AutoCompleteTextView) home.findViewById(R.id.search_input)).setText("针织");
		home.findViewById(R.id.search_button).performClick();
		// SearchJobTest's helper lists the looks the search screen shows, here c2 and c3.
		assertEquals("[c2, c3]", SearchJobTest.search((MakeUp_Search) Screens.follow(5000)));

		home.findViewById(R.id.tab_second).performClick();
		assertTrue(Screens.follow(5000) instanceof ShareGridView);
		home.findViewById(R.id.tab_third).performClick();
		assertTrue(Screens.follow(5000) instanceof Share_MakeUp);
		home.findViewById(R.id.tab_fourth).performClick();
		assertTrue(Screens.follow(5000) instanceof MakeupGroupBuyList);
		home.findViewById(R.id.tab_fifth).performClick();
		final MakeupTopic topics = (MakeupTopic) Screens.follow(5000);
		// Waiting for both topics before filtering means the count of 1 below shows the search
		// narrowed the list.
		Screens.until(() -> MakeupTopic.getTopics(topics).size() == 2, 20000);
		((AutoCompleteTextView) topics.findViewById(R.id.search_input)).setText("职场");
		topics.findViewById(R.id.search_button).performClick();
		assertTrue(Screens.texts(topics).contains("职场妆容"));
		assertEquals(1, MakeupTopic.getTopics(topics).size());
	}
}
