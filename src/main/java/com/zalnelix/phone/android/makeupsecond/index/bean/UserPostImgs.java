/*
 * Serializable wrapper for the URL of one image a user posted.
 */
package com.zalnelix.phone.android.makeupsecond.index.bean;

import java.io.Serializable;

public class UserPostImgs implements Serializable {
	public String img_url;
}
