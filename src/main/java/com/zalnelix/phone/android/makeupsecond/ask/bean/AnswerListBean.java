/*
 * One answer as a plain Serializable record: its text fields, the author, a flag bean and a nested
 * array of its comments, all of which are Serializable too.
 */
package com.zalnelix.phone.android.makeupsecond.ask.bean;

import java.io.Serializable;

public class AnswerListBean implements Serializable {
	public String answer_id;
	public String uid;
	public String answer_content;
	public String add_time;
	public String count_favor;
	public String count_comment;
	public AuthorInfoBean author_info;
	public String attach_pics;
	public UserFlagBean user_flag;
	public String mention_uids;
	public String mention_nicknames;
	public CommentList []comment_list;
}
