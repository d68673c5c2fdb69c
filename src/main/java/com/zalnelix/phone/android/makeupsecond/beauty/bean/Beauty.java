/*
 * Serializable bean that Gson fills from the server's data arrays, each field a nullable String
 * named after its JSON key. MakeupRequest returns it whole for detail lookups or copies selected
 * fields into maps. Keys absent from the JSON leave their field null.
 */
package com.zalnelix.phone.android.makeupsecond.beauty.bean;

import java.io.Serializable;

public class Beauty implements Serializable {
	public String id;
	public String name;
	public String img;
	public String click_img;
	public String contents;
	public String content;
	public String url;
	public String times;
	public String zan;
	public String atitle;
	public String count;
	public String shoucang;
	public String comment_count;
	public String zan_count;
	public String fenxiang_count;
	public String shoucang_count;
	public String share_content;
	public Beauty() {

		id = null;
		name = null;
		img = null;
		click_img = null;
		contents = null;
		content = null;
		url = null;
		times=null;
		zan=null;
		atitle=null;
		count=null;
		shoucang=null;
		comment_count=null;
		zan_count=null;
		fenxiang_count=null;
		shoucang_count=null;
		share_content=null;
	}
}
