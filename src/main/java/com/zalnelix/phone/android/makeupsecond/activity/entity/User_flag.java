/*
 * Carries a single is_favor string that tells whether an activity is liked.
 */
package com.zalnelix.phone.android.makeupsecond.activity.entity;

/**
 * 活动——是否喜欢
 *
 */
public class User_flag {
	public String is_favor;
}
