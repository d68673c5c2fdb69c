/*
 * A tag record holding its id, name and logo as public fields, Serializable through Java
 * serialization.
 */
package com.zalnelix.phone.android.makeupsecond.bean;

import java.io.Serializable;

public class ArticleTagBean implements Serializable{
	private static final long serialVersionUID = -8594259591934408377L;
	public String tag_id;
	public String tag_name;
	public String tag_logo;
}
