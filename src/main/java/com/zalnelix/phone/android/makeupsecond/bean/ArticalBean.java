/*
 * Holds one post as parsed by Gson. @SerializedName maps the server's snake_case keys onto the
 * camelCase fields, and unannotated fields keep the key names as they stand. Nested objects carry
 * the author, the viewer's flags and the comment list. getFormatedAddTime turns the add_time
 * seconds string into display text, and falls back to the raw string when it can't be parsed.
 */
package com.zalnelix.phone.android.makeupsecond.bean;

import com.google.gson.annotations.SerializedName;
import com.zalnelix.phone.android.makeupsecond.index.bean.UserPostImgs;
import com.zalnelix.phone.android.makeupsecond.util.DateUtils;
import com.zalnelix.phone.android.update.utils.Logger;

import java.util.Date;

/**
 * 海报 帖子
 */

public class ArticalBean extends BaseModel{
	private static final long serialVersionUID = 5829805759057755067L;
	@SerializedName("article_content")
	public String content;		//- 原始内容
	@SerializedName("user_flag")
	public UserFlagBean userFlag;	//- 用户标识
	@SerializedName("author_info")
	public AuthorInfoBean author;	//- 作者信息
	/**
	 * article_id and id are two separate fields; getId and setId read and write article_id, not
	 * id.
	 */
	public String article_id;
	public String id;
	public String uid;
	@SerializedName("article_title")
	public String title;			//标题
	public String article_source;
	@SerializedName("img_half_left")
	public String imgHalfLeft;		//左半边导图
	@SerializedName("img_half_right")
	public String imgHalfRight;		//右半边导图
	@SerializedName("img_full")
	public String imgFull;			//全图
	@SerializedName("cate_id")
	public String cateId;			//分类ID
	@SerializedName("cate_name")
	public String cateName;				//分类名称
	public String img_full_type;	//全图
	public String video_id;
	public String video_flag;
	public String recommend_flag;
	public String fwd_article_id;
	public String fwded_article_id;
	public String fwd_times;
	public String fwd_comment;
	public String fwd_flag;
	public String fwd_uid;
	public String fwd_mention_nicknames;
	public String fwd_mention_uids;
	/**
	 * The counters are kept as strings exactly as received, so callers must parse them before
	 * doing arithmetic.
	 */
	public String count_view;
	public String count_like;
	public String count_unlike;
	public String new_flag;
	public UserPostImgs[] user_post_imgs;
	
	@SerializedName("add_time")
	public String addTime;			//发布时间
	
	@SerializedName("comment_list")
	public ArticalCommentBean[] comments;
	
	/**
	 * A public no-argument constructor lets Gson build the object through it, so field
	 * initializers such as imgStr's run.
	 */
	public ArticalBean() {
		super();
	}


	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public UserFlagBean getUserFlag() {
		return userFlag;
	}
	public void setUserFlag(UserFlagBean userFlag) {
		this.userFlag = userFlag;
	}
	public AuthorInfoBean getAuthor() {
		return author;
	}
	public void setAuthor(AuthorInfoBean author) {
		this.author = author;
	}
	public String getId() {
		return article_id;
	}
	public void setId(String id) {
		article_id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getImgFull() {
		return imgFull;
	}
	public void setImgFull(String imgFull) {
		this.imgFull = imgFull;
	}
	public String getImgHalfLeft() {
		return imgHalfLeft;
	}
	public void setImgHalfLeft(String imgHalfLeft) {
		this.imgHalfLeft = imgHalfLeft;
	}
	public String getImgHalfRight() {
		return imgHalfRight;
	}
	public void setImgHalfRight(String imgHalfRight) {
		this.imgHalfRight = imgHalfRight;
	}
	public String getFavorCount() {
		return favorCount;
	}
	public void setFavorCount(String favorCount) {
		this.favorCount = favorCount;
	}
	public String getShareCount() {
		return shareCount;
	}
	public void setShareCount(String shareCount) {
		this.shareCount = shareCount;
	}
	/**
	 * These fields are declared after their accessors. Gson binds by the annotated name, so their
	 * position in the class doesn't affect parsing.
	 */
	@SerializedName("count_favor")
	public String favorCount;		//赞
	@SerializedName("count_share")
	public String shareCount;		//分享数
	@SerializedName("count_comment")
	public String commentCount;	//评论数

	public String getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}
	public String getCateId() {
		return cateId;
	}
	public void setCateId(String cateId) {
		this.cateId = cateId;
	}
	
	public String getCateName() {
		return cateName;
	}
	public void setCateName(String cateName) {
		this.cateName = cateName;
	}
	public String getAddTime()
	{
		return addTime;
	}
	public void setAddTime(String addTime)
	{
		this.addTime = addTime;
	}
	/**
	 * Parses addTime as epoch seconds, multiplies by 1000 to get milliseconds, and passes that
	 * Date to DateUtils.getFormattedTimeInterval with true. For example, "1500000000" becomes
	 * 1500000000000 ms. If addTime is null or not a number, Long.parseLong throws; the error is
	 * then logged and the unformatted addTime, possibly null, is returned.
	 */
	public String getFormatedAddTime()
	{
		String _addTime = getAddTime();
		try
		{
			_addTime = DateUtils.getFormattedTimeInterval(new Date(Long.parseLong(getAddTime()) * 1000L), true);
		}
		catch(Exception e)
		{
			
			Logger.e("格式化时间出错, addTime=" + addTime, e);
		}
		return _addTime;
	}
	public ArticalCommentBean[] getComments() {
		return comments;
	}
	public void setComments(ArticalCommentBean[] comments) {
		this.comments = comments;
	}

	/**
	 * Not annotated, so Gson fills it only from an "imgStr" key. Otherwise it keeps the empty
	 * string rather than null.
	 */
	public String imgStr="";
}
