/*
 * Holds the detail of one grupn offer as eleven string fields with plain getters and setters: its
 * prices, shop_id and coupons_id, two image fields, start and end times, and its tips. Nothing is
 * parsed or checked, so prices and times stay text and may be null.
 */
package com.zalnelix.phone.android.makeupsecond.product.bean;

import java.io.Serializable;

public class DiscountDetailGrupnInfoBean implements Serializable{
	  /**
	 * 团购名称
	 */
	private String grupn_title;
	  /**
	 *  价格
	 */
	private String  regular_price;
	  /**
	 *  商店ID
	 */
	private String shop_id;
	  /**
	 *   团购价格
	 */
	private String grupn_price;
	  /**
	 *   优惠卷ID
	 */
	private String coupons_id;
	  /**
	 *  介绍
	 */
	private String grupn_profile;
	/**
	 * Separate from grupn_main_img below; the two are stored and returned independently, and
	 * neither falls back to the other.
	 */
	private String grupn_image;
	  /**
	 *   图片
	 */
	private String grupn_main_img;
	  /**
	 *     开始时间
	 */
	private String grupn_start;
	  /**
	 *  结束时间
	 */
	private String grupn_end;
	  /**
	 *    提示
	 */
	private String grupn_tips;
	public String getGrupn_title() {
		return grupn_title;
	}
	public String getRegular_price() {
		return regular_price;
	}
	public String getShop_id() {
		return shop_id;
	}
	/**
	 * This and getRegular_price both return text, so working out a saving means parsing both and
	 * handling null.
	 */
	public String getGrupn_price() {
		return grupn_price;
	}
	/**
	 * Holds only the id as text; no coupon lookup happens here.
	 */
	public String getCoupons_id() {
		return coupons_id;
	}
	public String getGrupn_profile() {
		return grupn_profile;
	}
	public String getGrupn_image() {
		return grupn_image;
	}
	public String getGrupn_main_img() {
		return grupn_main_img;
	}
	public String getGrupn_start() {
		return grupn_start;
	}
	public String getGrupn_end() {
		return grupn_end;
	}
	public String getGrupn_tips() {
		return grupn_tips;
	}
	public void setGrupn_title(String grupn_title) {
		this.grupn_title = grupn_title;
	}
	public void setRegular_price(String regular_price) {
		this.regular_price = regular_price;
	}
	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}
	public void setGrupn_price(String grupn_price) {
		this.grupn_price = grupn_price;
	}
	public void setCoupons_id(String coupons_id) {
		this.coupons_id = coupons_id;
	}
	public void setGrupn_profile(String grupn_profile) {
		this.grupn_profile = grupn_profile;
	}
	public void setGrupn_image(String grupn_image) {
		this.grupn_image = grupn_image;
	}
	public void setGrupn_main_img(String grupn_main_img) {
		this.grupn_main_img = grupn_main_img;
	}
	/**
	 * Stored unparsed, so nothing ensures it comes before grupn_end.
	 */
	public void setGrupn_start(String grupn_start) {
		this.grupn_start = grupn_start;
	}
	public void setGrupn_end(String grupn_end) {
		this.grupn_end = grupn_end;
	}
	public void setGrupn_tips(String grupn_tips) {
		this.grupn_tips = grupn_tips;
	}
	
}
