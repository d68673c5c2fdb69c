/*
 * One feedback message, both the body SendFeedback posts as JSON and the row PullServerDb keeps in
 * feedback_message; deviceInfo goes only into the posted form, never into the table.
 */
package com.zalnelix.phone.android.analysis.bean;

import java.io.Serializable;

/**
 * 反馈会话中的一条消息。msgType 为 "devReply"（开发者回复）或 "userReply"（用户发送），
 * timestamp 以秒计，unreaded 为 1 表示未读
 */
public class FeedbackMessageRequest implements Serializable {
	private static final long serialVersionUID = 1L;

	public DeviceInfo deviceInfo;
	public String deviceUid;
	public long feedbackId;
	public long msgId;
	public String msgType;
	public String msgContent;
	public long timestamp;
	public int unreaded;
}
