/*
 * Plain Serializable record of one mention: who made it (uid, nickname, avatar), when and of what
 * type, plus the question and the answer involved, each with its text, image and mentioned uids
 * and nicknames.
 */
package com.zalnelix.phone.android.makeupsecond.ask.bean;

import java.io.Serializable;

public class AskMentionBean implements Serializable {
	public String seq_id;
	public String mention_type;
	public String mention_time;
	public String from_uid;
	public String from_nickname; 
	public String from_avatar;
	public String question_id;
	public String question_content;
	public String question_img;
	public String question_mention_uids;
	public String question_mention_nickname;
	public String answer_id;
	public String answer_content;
	public String answer_img;
	public String answer_mention_uids;
	public String answer_mention_nickname;
}
