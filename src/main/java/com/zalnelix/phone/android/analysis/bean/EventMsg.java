/*
 * One user event; StartupHook fills it, and CollectedInfoUtil appends it to the saved JSON array
 * when the server does not acknowledge it.
 */
package com.zalnelix.phone.android.analysis.bean;

/**
 * 一条用户行为事件，整条由 Gson 转成 JSON 提交
 */
public class EventMsg {
	public String app_id;
	public String app_name;
	public String app_version;
	public String channel_name;
	public String uid;
	public String event_name;
	public String event_type;
	public String event_detail;
	public String timestamp;
}
