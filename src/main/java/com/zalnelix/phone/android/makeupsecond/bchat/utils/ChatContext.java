/*
 * Static holder for a shared Context and app string, both null until something assigns them.
 */
package com.zalnelix.phone.android.makeupsecond.bchat.utils;

import android.content.Context;

public class ChatContext {
	public  static Context context  = null;
	public static String app = null;
}
