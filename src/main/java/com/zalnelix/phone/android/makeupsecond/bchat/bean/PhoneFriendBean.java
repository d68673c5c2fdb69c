/*
 * Serializable record pairing a uid with a contact's mobile number, name and status.
 */
package com.zalnelix.phone.android.makeupsecond.bchat.bean;

import java.io.Serializable;

public class PhoneFriendBean implements Serializable {
	public String uid;
	public String contact_mobile;
	public String contact_name;
	public String status;
	
	
}
