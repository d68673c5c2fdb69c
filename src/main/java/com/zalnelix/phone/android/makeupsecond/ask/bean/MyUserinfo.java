/*
 * Same user fields as AuthorInfoBean, but this class is not Serializable.
 */
package com.zalnelix.phone.android.makeupsecond.ask.bean;

public class MyUserinfo {
	public String id;
	public String imie;
	public String username;
	public String nickname;
	public String city;
	public String avatar;
	public String valid;
}
