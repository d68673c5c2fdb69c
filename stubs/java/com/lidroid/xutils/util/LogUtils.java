// Replacement for xUtils 2.x: log lines under one tag.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
	/**
	 * Every line goes under this fixed tag in this stub, unlike xUtils, whose LogUtils builds the
	 * tag from the calling class, method and line.
	 */
	private static final String TAG = "LogUtils";

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}
}
