/*
 * Serializable article category record: id, name, status, sort value and logo, all strings.
 */
package com.zalnelix.phone.android.makeupsecond.index.bean;

import java.io.Serializable;

public class ArticalCate implements Serializable{
	public String cate_id;
	public String cate_name;
	public String cate_status;
	public String cate_sort;
	public String cate_logo;
}
