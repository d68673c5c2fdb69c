/*
 * Serializable record of one question with its counters, top and recommend flags, author and a
 * nested AnswerListBean array; the counts are held as strings, not numbers.
 */
package com.zalnelix.phone.android.makeupsecond.ask.bean;

import java.io.Serializable;

public class QuestionListBean implements Serializable {
	public String question_id;
	public String uid;
	public String question_content;
	public String count_answer;
	public String count_view;
	public String top_flag;
	public String recommend_answer;
	public String add_time;
	public AuthorInfoBean author_info;
	public String attach_pics;
	public String mention_uids;
	public String mention_nicknames;
	public AnswerListBean []answer_list;
}
