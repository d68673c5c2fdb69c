/*
 * Plain record pairing a question with one answer to it and two MyUserinfo user records.
 */
package com.zalnelix.phone.android.makeupsecond.ask.bean;

public class ReplyMe {
	public String question_id;
	public String answer_id;
	public String question_content;
	public MyUserinfo my_user_info;
	public MyUserinfo answer_author_info;
	public String answer_content;
	public String question_add_time;
	public String add_time;
}
