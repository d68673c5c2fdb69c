/*
 * Fills PullServerDb from Robolectric's application context with five messages, one a repeat, then
 * checks listing, order, the unread flag and both deletes.
 */
package com.zalnelix.phone.android.analysis.utils;

import static org.junit.Assert.assertEquals;

import com.zalnelix.phone.android.analysis.bean.PushMessage;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The push-message store behind the notice list: unread filter, numeric order, read flag, deletes. */
@RunWith(RobolectricTestRunner.class)
public class PullServerDbTest {

	private static PushMessage msg(String appId, String id, String unreaded) {
		PushMessage m = new PushMessage();
		m.app_id = appId;
		m.msg_id = id;
		m.msg_title = "title " + id;
		m.unreaded = unreaded;
		return m;
	}

	/**
	 * Joins the ids with spaces so a list compares as one string; an empty list gives "".
	 */
	private static String ids(ArrayList<PushMessage> list) {
		StringBuilder s = new StringBuilder();
		for (PushMessage m : list) {
			s.append(m.msg_id).append(' ');
		}
		return s.toString().trim();
	}

	@Test
	public void keepsOrdersAndClearsPushMessages() {
		PullServerDb db = new PullServerDb(RuntimeEnvironment.getApplication());
		db.addPushMessage(msg("1001", "9", "1"));
		db.addPushMessage(msg("1001", "10", "1"));
		db.addPushMessage(msg("1001", "8", "0"));
		db.addPushMessage(msg("2002", "11", "1"));
		// Id 9 added again still appears once below.
		db.addPushMessage(msg("1001", "9", "1"));

		// The order is numeric; a text order would give 9 8 11 10.
		assertEquals("11 10 9 8", ids(db.getPushMessageList("all", "desc")));
		// Unread means unreaded "1", so 8 is left out while the ids of both apps are listed.
		assertEquals("9 10 11", ids(db.getPushMessageList("unreaded", "asc")));

		db.cleanMsgUnreadedFlag("10");
		assertEquals("11 9", ids(db.getPushMessageList("unreaded", "desc")));

		db.delPushMessage("1001", "9");
		assertEquals("11 10 8", ids(db.getPushMessageList("all", "desc")));
		// A null id deletes all of app 1001's messages, leaving 2002's 11.
		db.delPushMessage("1001", null);
		assertEquals("11", ids(db.getPushMessageList("all", "desc")));

		db.CleanALLPushMsg();
		assertEquals("", ids(db.getPushMessageList("all", "desc")));
		db.closeDB();
	}
}
