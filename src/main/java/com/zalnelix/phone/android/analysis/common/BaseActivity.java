/*
 * Activities that extend this report each resume and pause to ActivityTracker after the
 * framework's own handling has run.
 */
package com.zalnelix.phone.android.analysis.common;

import android.app.Activity;

/**
 * 记录界面切换的基类，记录在启动统计中提交
 */
public class BaseActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		ActivityTracker.onPause(this);
	}
}
