/*
 * Checks that addUrlVersion appends the version parameter and picks the separator from the URL:
 * "?" when there is no query and "&" after an existing one. A trailing "?" or "&" is reused rather
 * than doubled.
 */
package com.zalnelix.phone.android.makeupsecond.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every request URL carries the app's version; the separator depends on whether the URL has a query. */
@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {

	@Test
	public void addUrlVersionAppendsTheVersionToAnyUrl() {
		Context ctx = RuntimeEnvironment.getApplication();
		assertEquals("http://api.example/a?version=1.0", StringUtil.addUrlVersion(ctx, "http://api.example/a"));
		assertEquals("http://api.example/a?start=0&version=1.0", StringUtil.addUrlVersion(ctx, "http://api.example/a?start=0"));
		assertEquals("http://api.example/a?version=1.0", StringUtil.addUrlVersion(ctx, "http://api.example/a?"));
		assertEquals("http://api.example/a?uid=1&version=1.0", StringUtil.addUrlVersion(ctx, "http://api.example/a?uid=1&"));
	}
}
