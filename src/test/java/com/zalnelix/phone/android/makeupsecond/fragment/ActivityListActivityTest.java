/*
 * Starts, by intent, screens that no other screen opens, and checks what they load from StubServer
 * with user 1 logged in. The screens are the event list with its tab of works shared to events,
 * the user's own shares, views and comments, the older article writer, and the mentions page. The
 * last test drives NetworkChangeReceiver through Robolectric's ConnectivityManager shadow and a
 * connectivity broadcast, with each connect call setting both network types before the broadcast
 * so the receiver sees a full state.
 */
package com.zalnelix.phone.android.makeupsecond.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.Screens;
import com.zalnelix.phone.android.makeupsecond.activity.common.NetworkChangeReceiver;
import com.zalnelix.phone.android.makeupsecond.index.activity.IndexWriteArticleNew;
import com.zalnelix.phone.android.makeupsecond.message.activity.AboutMeActivity;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserBrowseListActivity;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserCommentListActivity;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserShareListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

/** The screens that nothing opens, started by intent: the events page with its shared works, the user's own lists, the older writer; the network receiver. */
@RunWith(RobolectricTestRunner.class)
public class ActivityListActivityTest {

	@Before
	public void logIn() {
		StubServer.start();
		Screens.prefs("login_userid=1,first_install_1=false");
	}

	@Test
	public void eventsAndTheWorksSharedToThem() throws Exception {
		ActivityListActivity page = Screens.start(ActivityListActivity.class, new Intent());
		// Waits for one event and then checks the other, so both seeded events are listed.
		Screens.until(() -> Screens.texts(page).contains("春季试妆会"), 20000);
		assertTrue(Screens.texts(page).contains("护肤讲座"));

		// Switches to the tab of works shared to events: one seeded article is listed there and an
		// unshared one is not.
		page.findViewById(R.id.layout_in_activity).performClick();
		Screens.until(() -> Screens.texts(page).contains("敏感肌的保湿方法"), 20000);
		assertTrue(Screens.texts(page).contains("敏感肌的保湿方法"));
		assertFalse(Screens.texts(page).contains("五分钟日常淡妆"));
	}

	@Test
	public void theUsersOwnListsAndTheOlderScreens() throws Exception {
		// Only the user's own shared article is listed, not the one shared to an event.
		UserShareListActivity shares = Screens.start(UserShareListActivity.class, new Intent());
		Screens.until(() -> Screens.texts(shares).contains("五分钟日常淡妆"), 20000);
		assertFalse(Screens.texts(shares).contains("敏感肌的保湿方法"));

		UserBrowseListActivity views = Screens.start(UserBrowseListActivity.class, new Intent());
		Screens.until(() -> Screens.texts(views).contains("五分钟日常淡妆"), 20000);
		// Both viewed articles appear, with 通勤穿搭小心得 directly before 五分钟日常淡妆.
		assertTrue(Screens.texts(views).contains("通勤穿搭小心得\n五分钟日常淡妆"));

		UserCommentListActivity comments = Screens.start(UserCommentListActivity.class, new Intent());
		Screens.until(() -> Screens.texts(comments).contains("学会了，谢谢分享！"), 20000);
		// The comment list shows the comment text together with the title of the article it
		// belongs to.
		assertTrue(Screens.texts(comments).contains("五分钟日常淡妆"));

		IndexWriteArticleNew writer = Screens.start(IndexWriteArticleNew.class, new Intent());
		Screens.until(() -> Screens.texts(writer).contains("同步到最in分享"), 20000);
		assertTrue(Screens.texts(writer).contains("同步到最in分享"));

		AboutMeActivity aboutMe = Screens.start(AboutMeActivity.class, new Intent().putExtra("uid", "1"));
		// The mentions page shows its heading with the uid extra alone, without waiting for the
		// server.
		assertTrue(Screens.texts(aboutMe).contains("提到我的文章"));
	}

	/** Sets the Wi-Fi and mobile connections and sends the system's broadcast of the change. */
	private static void connect(boolean wifi, boolean mobile) throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both Wi-Fi and mobile entries are set on every call, so no state is left over from an
		// earlier connect.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true,
				wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_MOBILE, 0, true,
				mobile ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		// The receiver reads the new state only when this broadcast arrives; Screens.run lets it
		// be delivered before the caller asserts.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Screens.run(100);
	}

	@Test
	public void theNetworkReceiverFollowsTheConnection() throws Exception {
		connect(true, true);
		// Net state codes as checked here: 1 when Wi-Fi is connected, even if mobile is too; 2 for
		// mobile only; 0 for neither.
		assertEquals(1, NetworkChangeReceiver.getNetState());
		connect(false, true);
		assertEquals(2, NetworkChangeReceiver.getNetState());
		connect(false, false);
		assertEquals(0, NetworkChangeReceiver.getNetState());
	}
}
