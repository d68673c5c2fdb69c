/*
 * Serializable bean that Gson fills from promotion records; MakeupRequest copies its fields into a
 * map, each one a nullable String.
 */
package com.zalnelix.phone.android.makeupsecond.beauty.bean;

import java.io.Serializable;

public class SecondAvd implements Serializable {
	public String id;
	public String module;
	public String avd_img;
	public String bg_img;
	public String url;
	public String is_open;

	public SecondAvd() {

		id = null;
		module=null;
		avd_img = null;
		bg_img = null;
		url = null;
		is_open=null;
	}
}
