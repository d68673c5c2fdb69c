/*
 * Holds four string fields that describe one discount entry, each set and read through an
 * unchecked setter and getter; because the class is Serializable, instances can be written with
 * Java serialization.
 */
package com.zalnelix.phone.android.makeupsecond.product.bean;

import java.io.Serializable;

public class DiscountBean implements Serializable{
	/**
	 * 兑换价格
	 */
	private String exchange_value;
	/**
	 * 团购ID
	 */
	private String  grupn_id;
	/**
	 * 团购价格
	 */
	private String  grupn_price;
	/**
	 * 团购名称
	 */
	private String grupn_title;
	public void setExchange_value(String exchange_value) {
		this.exchange_value = exchange_value;
	}
	public String getExchange_value() {
		return exchange_value;
	}
	public String getGrupn_id() {
		return grupn_id;
	}
	/**
	 * The price is text, not a number, so any arithmetic on it needs parsing by the caller.
	 */
	public String getGrupn_price() {
		return grupn_price;
	}
	public String getGrupn_title() {
		return grupn_title;
	}
	public void setGrupn_id(String grupn_id) {
		this.grupn_id = grupn_id;
	}
	public void setGrupn_price(String grupn_price) {
		this.grupn_price = grupn_price;
	}
	public void setGrupn_title(String grupn_title) {
		this.grupn_title = grupn_title;
	}
	
	
	
}
