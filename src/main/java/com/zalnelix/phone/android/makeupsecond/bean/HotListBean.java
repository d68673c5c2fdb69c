package com.zalnelix.phone.android.makeupsecond.bean;

import java.io.Serializable;

/**
 * One hot-list article with its title, date and four counters, all kept as strings, plus
 * is_shoucang for its collected state.
 */
public class HotListBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String aid;
	public String title;
	public String date_s;
	public String pinglun_count;
	public String zan_count;
	public String fenxiang_count;
	public String shoucang_count;
	public String mod1_s;

	public String is_shoucang;
}
