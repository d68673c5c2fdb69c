/*
 * One recorded screen switch, as a row of PullServerDb's activity_track table.
 */
package com.zalnelix.phone.android.analysis.bean;

/**
 * 一次界面切换：界面名、onResume 或 onPause、毫秒时间
 */
public class ActivityTrack {
	public String name;
	public String status;
	public String timestamp;
}
