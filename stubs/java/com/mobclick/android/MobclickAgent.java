// Stand-in for the old Umeng analytics agent: every call does nothing.
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onError(Context context) {
	}

	public static void onEvent(Context context, String event, String label) {
	}

	public static void update(Context context) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}
}
