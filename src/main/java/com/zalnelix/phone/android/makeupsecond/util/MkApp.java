/*
 * Keeps each Activity passed to add. On onTerminate it finishes those not already finishing and
 * then exits the process with status 0.
 */
package com.zalnelix.phone.android.makeupsecond.util;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;

public class MkApp extends Application {

	ArrayList<Activity> activitys = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		destroyApp();
		System.exit(0);
	}

	// ----Control-----------------------------------------------------------------------------------------------
	public void destroyApp() {
		finishActs();
	}

	// ----Funcs-------------------------------------------------------------------------------------------------
	protected void finishActs() {
		for (Activity s : activitys) {
			if (null != s && !s.isFinishing()) {
				s.finish();
			}
		}
	}

	public void add(Activity activity) {
		// Null activities and ones already finishing are skipped, so every stored entry was live
		// when it was added.
		if (null != activity && !activity.isFinishing()) {
			activitys.add(activity);
		}
	}
}
