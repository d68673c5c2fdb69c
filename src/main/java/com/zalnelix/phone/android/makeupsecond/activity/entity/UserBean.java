/*
 * Holds one ranked user entry's stats fields plus the nested Userinfo profile.
 */
package com.zalnelix.phone.android.makeupsecond.activity.entity;

/**
 * 排行榜单
 */
public class UserBean {
	public String stats_type;
	public String stats_keyword;
	public String seq_id;
	public String stats_uid;
	public String stats_times;
	public Userinfo info;
}
