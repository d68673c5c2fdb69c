/*
 * Reads one string from the private preferences file "useraccount", returning def when the key is
 * absent.
 */
package com.zalnelix.phone.android.makeup.util;

import android.content.Context;

/**
 * Reads the account preferences "useraccount", where UserUtils keeps the logged-in "uid" and
 * "uname".
 */
public class PreferenceHelper {

	public static final String NAME = "useraccount";

	public static String getString(Context context, String key, String def) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, def);
	}
}
