/*
 * One index list article with its title, date, content, picture path and counters as strings. Gson
 * matches the capitalised Module field only to a key spelled the same way.
 */
package com.zalnelix.phone.android.makeupsecond.bean;

import java.io.Serializable;

public class IndexListBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String title;
	public String date_s;
	public String content;
	public String is_open ;
	public String picpath_s ;
	public String Module;
	public String fenxiang_count;
	public String zan_count;
	public String pinglun_count;
	public String shoucang_count;

}
