/*
 * Serializable holder for one activity's fields as strings, including its name, intro, validity
 * window, image sizes and active flag.
 */
package com.zalnelix.phone.android.makeupsecond.activity.activity;

import java.io.Serializable;

public class ActivityDetailBean implements Serializable{
	public String activity_id;
	public String activity_name;
	public String activity_intro;
	public String valid_begin_time;
	public String valid_end_time;
	public String activity_img;
	public String activity_img_height;
	public String activity_img_width;
	public String is_active;
	public String activity_detail_img;
}
