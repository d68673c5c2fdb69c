package com.zalnelix.phone.android.makeupsecond.message.bean;

import java.io.Serializable;

@SuppressWarnings("serial")
public class AboutMeBean implements Serializable{
	/** 消息ID **/
	public String seq_id;
	/** @时间 **/
	public String mention_time;
	/** @提到所在文章ID **/
	public String article_id;
	/** 文章标题 (评论文章或者转发文章或者原文题目) **/
	public String article_title;
	/** 文章封面小缩略图（评论文章或者转发文章或者原文大图） **/
	public String article_img;
	/** 文章类型 1 （评论文章） 被at或者回复某条评论 2（问题） 被at或者回复某条评论 3（转发的文章） 被at或者回复某条评论 **/
	public String mention_type;
	/** 评论ID **/
	public String comment_id;
	/** 被AT人评论内容 **/
	public String comment_content; 
	/** 评论中被AT的昵称 |分隔 **/
	public String comment_mention_nicknames; 
	/** 评论中被AT的UID |分隔 **/
	public String comment_mention_uids; 
	/** 父回复ID **/
	public String parent_comment_id;
	/** 父回复内容 **/
	public String parent_comment_content;
	/** 父回复中被AT的昵称 **/
	public String parent_comment_mention_nicknames;
	/** 父回复中被AT的UID **/
	public String parent_comment_mention_uids;
	/** 来源用户头像 **/
	public String from_avatar;
	/** 来源用户昵称 **/
	public String from_nickname;
	/** 来源用户ID **/
	public String from_uid;
	
	/** 被AT人转发内容 **/
	public String fwd_comment; 
	/** 转发内容中被AT的昵称 |分隔 **/
	public String fwd_mention_nicknames; 
	/** 转发内容中被AT的UID |分隔 **/
	public String fwd_mention_uids;
	/** 父转发ID **/
	public String fwd_article_id;
}
