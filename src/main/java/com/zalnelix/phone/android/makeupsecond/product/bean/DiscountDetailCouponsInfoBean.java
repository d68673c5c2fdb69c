/*
 * Holds the detail of one coupon as twelve string fields with plain getters and setters. Counts,
 * limits, times and status are all kept as text, so nothing here checks that the exchanged count
 * stays under the maximum or that the start time comes before the end time.
 */
package com.zalnelix.phone.android.makeupsecond.product.bean;

import java.io.Serializable;

public class DiscountDetailCouponsInfoBean implements Serializable{
	/**
	 * 优惠卷名称
	 */
	private String coupons_name;
	/**
	 * 优惠卷ID
	 */
	private String coupons_id;
	/**
	 * 优惠卷图片的注释
	 */
	private String coupons_pic_value;
	/**
	 * 优惠卷开始时间
	 */
	private String coupons_start_time;
	/**
	 * 优惠卷结束时间
	 */
	private String coupons_end_time;
	/**
	 * 兑换美币
	 */
	private String exchange_value;
	/**
	 * 兑换最大限额
	 */
	private String exchange_max;
	/**
	 * 优惠卷兑换的数量
	 */
	private String exchange_num;
	/**
	 * 优惠卷状态
	 */
	private String status;
	/**
	 * 用户账户
	 */
	private String elf_coin;
	/**
	 * 已定数量
	 */
	private String already_order_num;
	
	/**
	 * Held as raw text; this class never reads or checks it.
	 */
	private String ex_flag;
	public String getCoupons_name() {
		return coupons_name;
	}
	public String getCoupons_id() {
		return coupons_id;
	}
	public String getCoupons_pic_value() {
		return coupons_pic_value;
	}
	public String getCoupons_start_time() {
		return coupons_start_time;
	}
	public String getCoupons_end_time() {
		return coupons_end_time;
	}
	public String getExchange_value() {
		return exchange_value;
	}
	/**
	 * Returned as stored; comparing it with getExchange_num or getAlready_order_num means parsing
	 * both strings, and the caller must handle a null or non-numeric value.
	 */
	public String getExchange_max() {
		return exchange_max;
	}
	public String getExchange_num() {
		return exchange_num;
	}
	public String getStatus() {
		return status;
	}
	public String getElf_coin() {
		return elf_coin;
	}
	public String getAlready_order_num() {
		return already_order_num;
	}
	public String getEx_flag() {
		return ex_flag;
	}
	public void setCoupons_name(String coupons_name) {
		this.coupons_name = coupons_name;
	}
	public void setCoupons_id(String coupons_id) {
		this.coupons_id = coupons_id;
	}
	public void setCoupons_pic_value(String coupons_pic_value) {
		this.coupons_pic_value = coupons_pic_value;
	}
	/**
	 * Stored unparsed, so any date format is accepted and no order against the end time is
	 * enforced.
	 */
	public void setCoupons_start_time(String coupons_start_time) {
		this.coupons_start_time = coupons_start_time;
	}
	public void setCoupons_end_time(String coupons_end_time) {
		this.coupons_end_time = coupons_end_time;
	}
	public void setExchange_value(String exchange_value) {
		this.exchange_value = exchange_value;
	}
	public void setExchange_max(String exchange_max) {
		this.exchange_max = exchange_max;
	}
	public void setExchange_num(String exchange_num) {
		this.exchange_num = exchange_num;
	}
	/**
	 * Any string is accepted; no set of allowed status values is enforced.
	 */
	public void setStatus(String status) {
		this.status = status;
	}
	public void setElf_coin(String elf_coin) {
		this.elf_coin = elf_coin;
	}
	public void setAlready_order_num(String already_order_num) {
		this.already_order_num = already_order_num;
	}
	public void setEx_flag(String ex_flag) {
		this.ex_flag = ex_flag;
	}
	
	
}
