/*
 * Holds one comment on a post. Its nested replies in sub_comment_list are of the same type, so a
 * comment thread forms a tree of these objects. Gson fills the private fields through
 * @SerializedName and the public ones by their own names. getFormatedAddTime turns the add_time
 * seconds string into display text.
 */
package com.zalnelix.phone.android.makeupsecond.bean;

import com.google.gson.annotations.SerializedName;
import com.zalnelix.phone.android.makeupsecond.activity.entity.User_flag;
import com.zalnelix.phone.android.makeupsecond.util.DateUtils;
import com.zalnelix.phone.android.update.utils.Logger;

import java.util.Date;

/**
 * 帖子评论
 */

public class ArticalCommentBean extends BaseModel {
	private static final long serialVersionUID = -6635812463647692809L;
	@SerializedName("comment_id")
	private String commentId;		//评论ID
	@SerializedName("article_id")
	private String articalId;		//被评论的文ID
	@SerializedName("comment_content")
	private String content;			//评论内容
	@SerializedName("add_time")
	private String addTime;		//发布时间
	/**
	 * Both mention fields are raw strings as received; no splitting is done here.
	 */
	public String mention_uids;
	public String mention_nicknames;

	/**
	 * The replies are stored in sub_comment_list; getReplies and setReplies are another name for
	 * that public field.
	 */
	public ArticalCommentBean[] getReplies() {
		return sub_comment_list;
	}
	public void setReplies(ArticalCommentBean[] replies) {
		this.sub_comment_list = replies;
	}
	@SerializedName("author_info")
	private AuthorInfoBean author;	//作者信息
	@SerializedName("parent_comment_id")
	private String parentCommentId;//父评论ID
	public ArticalCommentBean[] sub_comment_list;
	public String reply_comment_uid;
	public String reply_comment_id;
	public String reply_comment_nickname;
	public String count_favor;
	public User_flag user_flag;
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
	 * Same seconds-to-milliseconds conversion as the post's version, but passes false to
	 * DateUtils.getFormattedTimeInterval. If addTime is null or unparseable, the exception is
	 * logged and the raw value is returned.
	 */
	public String getFormatedAddTime()
	{
		String _addTime = getAddTime();
		try
		{
			_addTime = DateUtils.getFormattedTimeInterval(new Date(Long.parseLong(getAddTime()) * 1000L), false);
		}
		catch(Exception e)
		{
			
			Logger.e("格式化时间出错, addTime=" + addTime, e);
		}
		return _addTime;
	}
	
}
