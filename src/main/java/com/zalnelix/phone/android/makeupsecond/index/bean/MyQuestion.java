package com.zalnelix.phone.android.makeupsecond.index.bean;

import com.zalnelix.phone.android.makeupsecond.ask.bean.AnswerListBean;
import com.zalnelix.phone.android.makeupsecond.ask.bean.AuthorInfoBean;

import java.io.Serializable;

/**
 * Serializable record of a user's question: ids, time, content, attached pictures and counts as
 * strings, plus nested author and answer beans.
 */
public class MyQuestion implements Serializable {
	public String question_id;
	public String add_time;
	public String question_content;
	public String attach_pics;
	public String count_view;
	public String count_answer;
	public String uid;
	/**
	 * Serializing this object also writes both nested beans, so their types must be serializable
	 * too.
	 */
	public AuthorInfoBean author_info;
	public AnswerListBean answer_info;
}
