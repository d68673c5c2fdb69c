/*
 * Gson model for one article comment, read by JSON name into private fields with getters and
 * setters. It also has public reply and mention fields that keep their JSON names.
 * getFormatedAddTime turns the add_time value, in seconds, into a display string.
 */
package com.zalnelix.phone.android.makeupsecond.activity;

import com.google.gson.annotations.SerializedName;
import com.zalnelix.phone.android.makeupsecond.bean.AuthorInfoBean;
import com.zalnelix.phone.android.makeupsecond.bean.BaseModel;
import com.zalnelix.phone.android.makeupsecond.util.DateUtils;
import com.zalnelix.phone.android.update.utils.Logger;

import java.util.Date;

public class ArticalSubbean extends BaseModel {

	private static final long serialVersionUID = -6635812463647692809L;

	@SerializedName("comment_id")
	private String commentId;

	@SerializedName("parent_comment_id")
	private String parentCommentId;
	
	@SerializedName("article_id")
	private String articalId;
	
	@SerializedName("add_time")
	private String addTime;

	@SerializedName("author_info")
	private AuthorInfoBean author;
	
	@SerializedName("comment_content")
	private String content;
	
	public String reply_comment_id;
	public String reply_comment_nickname;
	public String reply_comment_uid;
	public String mention_uids;
	public String mention_nicknames;

	
	

	public String getParentCommentId() {
		return parentCommentId;
	}

	public void setParentCommentId(String parentCommentId) {
		this.parentCommentId = parentCommentId;
	}

	public AuthorInfoBean getAuthor() {
		return author;
	}

	public void setAuthor(AuthorInfoBean author) {
		this.author = author;
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getArticalId() {
		return articalId;
	}

	public void setArticalId(String articalId) {
		this.articalId = articalId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
	
	/**
	 * Parses addTime as epoch seconds and multiplies by 1000 for the Date, e.g. "1500" becomes
	 * 1500000 ms. If parsing or formatting throws, including on a null value, it logs the error
	 * and returns the raw addTime unchanged.
	 */
	public String getFormatedAddTime() {
		String result = getAddTime();
		try {
			result = DateUtils.getFormattedTimeInterval(new Date(Long.parseLong(getAddTime())*1000), false);
		} catch (Exception e) {
			Logger.e("格式化时间出错, addTime=" + addTime, e);
		}
		return result;
	}
	
}
