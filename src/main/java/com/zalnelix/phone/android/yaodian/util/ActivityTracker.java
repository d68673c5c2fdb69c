/*
 * Keeps one shared list of activities behind a lazily created instance. register adds an activity
 * at most once, and unregister takes it out.
 */
package com.zalnelix.phone.android.yaodian.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The shop's open screens, so that they can be closed together.
 */
public class ActivityTracker {
	private static ActivityTracker instance;
	private final List<Activity> activities = new ArrayList<Activity>();

	public static synchronized ActivityTracker getInstance() {
		if (instance == null) {
			instance = new ActivityTracker();
		}
		return instance;
	}

	public void register(Activity activity) {
		// contains compares with equals, so registering the same activity twice leaves one entry,
		// and a single unregister then removes it.
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public void unregister(Activity activity) {
		activities.remove(activity);
	}
}
