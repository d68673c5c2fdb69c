/*
 * Serializable address record with public snake_case fields, so it can be put whole into a Bundle.
 * Setters cover the id, name, region, address and mobile fields. uid, add_time and default_flag
 * can only be set directly.
 */
package com.zalnelix.phone.android.makeupsecond.user.bean;

import java.io.Serializable;

public class AddressBean implements Serializable {
	public String address_id;
	public String uid;
	public String true_name;
	public String province;
	public String city;
	public String district;
	public String address;
	public String mobile;
	public String add_time;
	public String default_flag;

	public void setAddress_id(String address_id) {
		this.address_id = address_id;
	}

	public void setTrue_name(String true_name) {
		this.true_name = true_name;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
