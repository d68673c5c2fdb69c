/*
 * Three static methods that log at info, debug and error level under the fixed tag "makeup".
 */
package com.zalnelix.phone.android.makeup.util;

import android.util.Log;

/**
 * The older version's log lines, under one tag.
 */
public class Logger {

	public static final String TAG = "makeup";

	public static void log(String msg) {
		Log.i(TAG, msg);
	}

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}

	/**
	 * The throwable's stack trace is logged along with msg.
	 */
	public static void error(String msg, Throwable e) {
		Log.e(TAG, msg, e);
	}
}
