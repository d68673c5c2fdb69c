/*
 * Wrapper holding an array of feedback messages under the msgs key.
 */
package com.zalnelix.phone.android.analysis.bean;

/**
 * 服务器返回的开发者回复
 */
public class FeedbackMessages {
	public FeedbackMessageRequest[] msgs;
}
