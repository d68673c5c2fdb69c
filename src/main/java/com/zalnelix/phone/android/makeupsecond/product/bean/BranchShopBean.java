/*
 * Holds one shop record as sixteen string fields and one string array, each reachable only through
 * its own getter and setter, which copy nothing and check nothing. NearShopBean has the same
 * fields except shop_sort and show_flag, but this class is not Serializable, so it cannot be
 * written with Java serialization as it stands.
 */
package com.zalnelix.phone.android.makeupsecond.product.bean;

public class BranchShopBean {
	private String _id;
	private String _location;
	private String _name;
	private String _address;
	private String shop_city;
	private String shop_id;
	private String consumption;
	private String discount_title;
	/**
	 * Kept as a string like every other field here, so ordering by it as a number needs parsing
	 * first.
	 */
	private String shop_sort;
	private String main_pic;
	private String shop_intro;
	/**
	 * Stored as raw text; no value is checked here or turned into a boolean.
	 */
	private String show_flag;
	private String branch_id;
	private String _createtime;
	private String _updatetime;
	/**
	 * Distance is held as text, so callers that sort or compare by it must parse it first; an
	 * unset value is null.
	 */
	private String _distance;
	/**
	 * The getter and setter hand over this array reference itself, so a change made through one
	 * holder shows in the other.
	 */
	private String[] _image;
	
	public String get_id() {
		return _id;
	}
	public String get_location() {
		return _location;
	}
	public String get_name() {
		return _name;
	}
	public String get_address() {
		return _address;
	}
	public String getShop_city() {
		return shop_city;
	}
	public String getShop_id() {
		return shop_id;
	}
	public String getConsumption() {
		return consumption;
	}
	public String getDiscount_title() {
		return discount_title;
	}
	public String getShop_sort() {
		return shop_sort;
	}
	public String getMain_pic() {
		return main_pic;
	}
	public String getShop_intro() {
		return shop_intro;
	}
	public String getShow_flag() {
		return show_flag;
	}
	public String getBranch_id() {
		return branch_id;
	}
	public String get_createtime() {
		return _createtime;
	}
	public String get_updatetime() {
		return _updatetime;
	}
	public String get_distance() {
		return _distance;
	}
	public String[] get_image() {
		return _image;
	}
	public void set_id(String _id) {
		this._id = _id;
	}
	public void set_location(String _location) {
		this._location = _location;
	}
	public void set_name(String _name) {
		this._name = _name;
	}
	public void set_address(String _address) {
		this._address = _address;
	}
	public void setShop_city(String shop_city) {
		this.shop_city = shop_city;
	}
	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}
	public void setConsumption(String consumption) {
		this.consumption = consumption;
	}
	public void setDiscount_title(String discount_title) {
		this.discount_title = discount_title;
	}
	public void setShop_sort(String shop_sort) {
		this.shop_sort = shop_sort;
	}
	public void setMain_pic(String main_pic) {
		this.main_pic = main_pic;
	}
	public void setShop_intro(String shop_intro) {
		this.shop_intro = shop_intro;
	}
	public void setShow_flag(String show_flag) {
		this.show_flag = show_flag;
	}
	public void setBranch_id(String branch_id) {
		this.branch_id = branch_id;
	}
	public void set_createtime(String _createtime) {
		this._createtime = _createtime;
	}
	public void set_updatetime(String _updatetime) {
		this._updatetime = _updatetime;
	}
	public void set_distance(String _distance) {
		this._distance = _distance;
	}
	public void set_image(String[] _image) {
		this._image = _image;
	}
	
}
