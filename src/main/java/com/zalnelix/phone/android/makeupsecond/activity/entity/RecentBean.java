/*
 * Holds a recent activity's title and flag as plain strings.
 */
package com.zalnelix.phone.android.makeupsecond.activity.entity;

/**
 * 近期活动
 */
public class RecentBean {
	public String title;
	public String flag;
}
