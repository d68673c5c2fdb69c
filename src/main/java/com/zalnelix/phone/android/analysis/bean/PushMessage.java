/*
 * One push message as QueryUtil returns it and as a push_message row; every field is text, msg_id
 * included.
 */
package com.zalnelix.phone.android.analysis.bean;

/**
 * 推送消息。unreaded 为 "1" 表示未读
 */
public class PushMessage {
	public String msg_id;
	public String app_id;
	public String msg_title;
	public String msg_content;
	public String msg_url;
	public String moudle;
	public String type;
	public String expiration_time;
	public String unreaded;
}
