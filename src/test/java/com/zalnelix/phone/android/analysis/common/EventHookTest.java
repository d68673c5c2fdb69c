/*
 * Drives EventHook against the stub server in three steps. An event the server counts leaves
 * CollectedInfoUtil's store empty, and one it refuses is saved there. One sent with no active
 * network is saved without reaching the server. Each step polls, since the send finishes after
 * sendEventMsg returns.
 */
package com.zalnelix.phone.android.analysis.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.zalnelix.phone.android.analysis.utils.CollectedInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** An event the server takes is not kept; one it refuses, or one sent with no network, is kept on the device. */
@RunWith(RobolectricTestRunner.class)
public class EventHookTest {

	@Test
	public void eventsTheServerDoesNotTakeAreKeptLocally() throws Exception {
		StubServer.start();
		Context ctx = RuntimeEnvironment.getApplication();
		CollectedInfoUtil collected = CollectedInfoUtil.getInstance(ctx);
		collected.clearCollectedInfo();
		EventHook hook = EventHook.getInstance(ctx);

		hook.sendEventMsg("open_article", "click", "aid=1");
		// Polls up to 500 times 10 ms, about five seconds, until the server has counted the event.
		for (int i = 0; i < 500 && StubServer.state().counted("event:open_article") == 0; i++) {
			Thread.sleep(10);
		}
		assertEquals(1, StubServer.state().counted("event:open_article"));
		// The extra pause gives a wrongly kept event time to be written before the store is
		// checked empty.
		Thread.sleep(200);
		assertEquals("", collected.readCollectedInfo());

		hook.sendEventMsg("", "click", "refused");
		waitForSaved(collected);
		assertTrue(collected.readCollectedInfo().contains("refused"));

		collected.clearCollectedInfo();
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// The server's events count is taken before the offline send and must not change.
		int events = StubServer.state().counted("events");
		hook.sendEventMsg("share", "click", "offline");
		waitForSaved(collected);
		assertTrue(collected.readCollectedInfo().contains("offline"));
		assertEquals(events, StubServer.state().counted("events"));
	}

	private static void waitForSaved(CollectedInfoUtil collected) throws InterruptedException {
		for (int i = 0; i < 500 && collected.readCollectedInfo().isEmpty(); i++) {
			Thread.sleep(10);
		}
	}
}
