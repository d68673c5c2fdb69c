/*
 * Serializable comment record with the same fields as Comment, except that the display flag is
 * named showflag rather than show_flag.
 */
package com.zalnelix.phone.android.makeupsecond.ask.bean;

import java.io.Serializable;

public class CommentList implements Serializable{
	public String comment_id;
	public String answer_id;
	public String comment_content;
	public String uid;
	public String add_time;
	public String parent_comment_id;
			
	public String parent_comment_uid;
	public String showflag;
	public String nickname;
	public String parent_comment_nickname;		
}
