/*
 * Calls the user login request against the stub server and checks its result codes. A right
 * password gives code "0" with the uid and nickname, a wrong password gives "-2" with no uid, and
 * an unknown username gives "-1".
 */
package com.zalnelix.phone.android.makeupsecond.user.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Logging in: the server checks the stored password; only a right one gives the user back. */
@RunWith(RobolectricTestRunner.class)
public class UserHttpRequestTest {

	@Test
	public void loginChecksThePassword() {
		StubServer.start();
		// The request object is built from the Robolectric application context.
		UserHttpRequest request = UserHttpRequest.getAgency(RuntimeEnvironment.getApplication());
		HashMap<String, String> ok = request.login("lily", "123456");
		assertEquals("0", ok.get("code"));
		assertEquals("1", ok.get("uid"));
		assertEquals("莉莉", ok.get("nickname"));

		HashMap<String, String> wrong = request.login("lily", "654321");
		assertEquals("-2", wrong.get("code"));
		assertNull(wrong.get("uid"));
		assertEquals("-1", request.login("nobody", "123456").get("code"));
	}
}
