/*
 * Holds one ranked article entry: stats type, keyword, sequence id, user id and times.
 */
package com.zalnelix.phone.android.makeupsecond.activity.entity;

/**
 * 精华帖、推荐帖
 */
public class ArticalBean {
	public String stats_type;
	public String stats_keyword;
	public String seq_id;
	public String stats_uid;
	public String stats_times;
}
