/*
 * Serializable reply record of seven String fields, held in PostInfo.replylist, so it must stay
 * Serializable for PostInfo to serialize.
 */
package com.zalnelix.phone.android.makeup.bean;

import java.io.Serializable;

@SuppressWarnings("serial")
public class ReplyInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String title;
	public String content;
	public String post_time;
	public String post_type;
	public String author_name;
	public String author_id;
}
