/*
 * Serializable advertisement record: id, jump type, jump target and picture URL.
 */
package com.zalnelix.phone.android.makeupsecond.index.bean;

import java.io.Serializable;

public class AdBean implements Serializable{
	public String adv_id;
	public String jump_type;
	public String jump_obj;
	public String pic_url;
}
