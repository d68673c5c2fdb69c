/*
 * Serializable friend record with id, avatar, names and star_flag, plus an isSelect flag that
 * starts false.
 */
package com.zalnelix.phone.android.makeupsecond.bchat.bean;

import java.io.Serializable;

public class FriendBean  implements Serializable{
	public String id;
	public String avatar;
	public String nickname;
	public String star_flag;
	public String username;
	public boolean isSelect=false;
}
