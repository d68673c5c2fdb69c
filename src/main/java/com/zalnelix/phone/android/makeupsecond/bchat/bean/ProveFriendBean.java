/*
 * Serializable record of a user's id, nickname and avatar with follow_time and follow_flag
 * strings.
 */
package com.zalnelix.phone.android.makeupsecond.bchat.bean;

import java.io.Serializable;

public class ProveFriendBean implements Serializable {
	public String id;
	public String nickname;
	public String avatar;
	public String follow_time;
	public String follow_flag;
	
	
	

}
