/*
 * Plain Serializable record for one comment on an answer, carrying the answer, the comment, its
 * parent comment if any, and two user records.
 */
package com.zalnelix.phone.android.makeupsecond.ask.bean;

import java.io.Serializable;

public class AnswerMe  implements Serializable{
	public String question_id;
	public String answer_id;
	public MyUserinfo my_user_info;
	public AuthorInfoBean comment_author_info;
	public String answer_content;
	public String answer_add_time;
	public String comment_content;
	public String parent_comment_content;
	public String parent_comment_add_time;
	public String add_time;
	public String comment_type;
	public String comment_id;
}
