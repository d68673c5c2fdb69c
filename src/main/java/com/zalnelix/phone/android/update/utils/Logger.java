/*
 * Wraps android.util.Log so every level writes under one fixed tag; String.valueOf turns a null
 * message into the text "null" rather than passing null on.
 */
package com.zalnelix.phone.android.update.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class Logger {
	private static final String TAG = "Logger";

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String msg, Throwable t) {
		Log.e(TAG, String.valueOf(msg), t);
	}

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void v(String msg) {
		Log.v(TAG, String.valueOf(msg));
	}

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}
}
