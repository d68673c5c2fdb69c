/*
 * Lazily created process-wide singleton that keeps the application context rather than the
 * caller's, so holding it does not retain an Activity. The getter is synchronized, so concurrent
 * first calls create only one instance.
 */
package com.zalnelix.phone.android.makeupsecond.bchat.utils;

import android.content.Context;

public class GlobalUtils {

	private static GlobalUtils globalUtils;

	private final Context context;

	private GlobalUtils(Context context) {
		this.context = context;
	}

	public static synchronized GlobalUtils getGlobalUtils(Context context) {
		if (globalUtils == null) {
			globalUtils = new GlobalUtils(context.getApplicationContext());
		}
		return globalUtils;
	}

	/**
	 * 按类型和名字取资源id，没有时为0
	 */
	public int getResid(String type, String name) {
		// Always resolves against the application context stored at creation.
		return ResourceUtil.getResid(context, type, name);
	}
}
