/*
 * One usage session's screen switches plus app and device fields; StartupHook turns it into JSON
 * with Gson as the startup event's detail.
 */
package com.zalnelix.phone.android.analysis.bean;

/**
 * 一次使用过程中的界面切换记录
 */
public class ActivityTrackList {
	public ActivityTrack[] activityTrackList;
	public String appId;
	public String appName;
	public String appVersion;
	public String appChannelName;
	public String deviceUid;
	public String startTimestamp;
	public String endTimestamp;
	public String endActivity;
	public String period;
}
