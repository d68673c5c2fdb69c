/*
 * Serializable user profile record with an id, names, city, avatar and a valid flag, all kept as
 * strings.
 */
package com.zalnelix.phone.android.makeupsecond.ask.bean;

import java.io.Serializable;

public class AuthorInfoBean implements Serializable {
	public String id;
	public String imie;
	public String username;
	public String nickname;
	public String city;
	public String avatar;
	public String valid;
}
