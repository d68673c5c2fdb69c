/*
 * Serializable post record whose fields, counts and times included, are all Strings, with its
 * replies held as a ReplyInfo array; ReplyInfo is itself Serializable, so the array serializes
 * with the post.
 */
package com.zalnelix.phone.android.makeup.bean;

import java.io.Serializable;

@SuppressWarnings("serial")
public class PostInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String title;
	public String post_time;
	public String reply_time;
	public String reply_num;
	public String author_name;
	public String author_id;
	public String url;
	public String wap_url;
	public String content;
	public String view_num;
	public String post_type;
	public String topic_type;
	public String joined;
	public ReplyInfo[] replylist;
}
