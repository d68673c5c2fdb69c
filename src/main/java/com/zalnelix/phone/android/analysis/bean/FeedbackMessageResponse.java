/*
 * Parsed by SendFeedback, which copies msg_id and timestamp into the message it stores.
 */
package com.zalnelix.phone.android.analysis.bean;

/**
 * 发送反馈后服务器的应答，result 为 "success" 表示成功
 */
public class FeedbackMessageResponse {
	public String result;
	public long msg_id;
	public long timestamp;
}
