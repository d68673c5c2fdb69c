package com.zalnelix.phone.android.makeupsecond.message.bean;

import com.zalnelix.phone.android.makeupsecond.ask.bean.AuthorInfoBean;

import java.io.Serializable;

@SuppressWarnings("serial")
public class MessageBean implements Serializable {
	/*** 评论ID **/
	public String comment_id;
	/*** 父评论ID，如果评论文章，则为0 **/
	public String parent_comment_id;
	/*** 父评论内容 **/
	public String parent_comment_content;
	/*** 类型，comment_my_comment （评论的我评论） comment_my_article（评论我发布过的文章）,
		 d、评论 比如：xxx评论了你发表的文章 e、回复 比如：xxx回复了您的文章/回复 **/
	public String comment_type;
	/*** 发布评论的用户对象 **/
	public AuthorInfoBean comment_author_info;
	/*** 评论中被AT的昵称 |分隔 **/
	public String mention_nicknames;
	/*** 评论中被AT的UID |分隔 **/
	public String mention_uids;
	/*** 文章ID，如果父评论ID是0，则为评论文章的ID;如果父评论ID不是0（表示评论父评论），为父评论所在的文章ID **/
	public String article_id;
	/*** 文章标题，父评论或文章的标题 **/
	public String article_title;
	/*** 评论内容 **/
	public String comment_content;
	/***消息的发出时间**/
	public String comment_time;
	/***文章图片地址***/
	public String img_full;
	/***是否删除***/
	public String del_flag;
}
