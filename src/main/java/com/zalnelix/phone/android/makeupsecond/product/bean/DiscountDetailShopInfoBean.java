/*
 * Holds one shop's name, branch id, address, phone and a count, all as strings with plain getters
 * and setters and no checks.
 */
package com.zalnelix.phone.android.makeupsecond.product.bean;

import java.io.Serializable;

public class DiscountDetailShopInfoBean implements Serializable{

	/**
	 * 门店名字
	 */
	private String shop_name;
	/**
	 * 门店id
	 */
	private String branch_id;
	/**
	 * 门店地址
	 */
	private String shop_address;
	/**
	 * 电话
	 */
	private String phone;
	
	/**
	 * Kept as text, so any numeric use of it needs parsing; null until setCount runs.
	 */
	private String count;

	public void setCount(String count) {
		this.count = count;
	}
	public String getCount() {
		return count;
	}
	public String getShop_name() {
		return shop_name;
	}
	public String getBranch_id() {
		return branch_id;
	}
	public String getShop_address() {
		return shop_address;
	}
	/**
	 * The phone is returned as stored, with no format check.
	 */
	public String getPhone() {
		return phone;
	}
	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}
	public void setBranch_id(String branch_id) {
		this.branch_id = branch_id;
	}
	public void setShop_address(String shop_address) {
		this.shop_address = shop_address;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	
}
