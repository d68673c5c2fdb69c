/*
 * Serializable product list entry. Gson fills its fields from prod_-prefixed JSON keys through the
 * SerializedName annotations, and each field has a getter and a setter. Two entries are equal when
 * their ids match. Sets and list lookups therefore treat entries with the same id as one item,
 * whatever their name, price or other fields.
 */
package com.zalnelix.phone.android.makeupsecond.product.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProductListItemBean implements Serializable {
	@SerializedName("prod_id")
	private String id;
	@SerializedName("prod_name")
	private String name;
	@SerializedName("prod_pic")
	private String pic;
	@SerializedName("prod_price")
	private String price;
	@SerializedName("prod_func")
	private String function;
	@SerializedName("total_stars")
	private String totalStarCount;
	@SerializedName("star_times")
	private String starTimes;
	/**
	 * This field has no annotation, so Gson reads it from a key named exactly buy_url.
	 */
	private String buy_url;
	/**
	 * Only set here; no getter reads it back.
	 */
	private boolean state;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getFunction() {
		return function;
	}

	public void setFunction(String function) {
		this.function = function;
	}

	public String getTotalStarCount() {
		return totalStarCount;
	}

	public void setTotalStarCount(String totalStarCount) {
		this.totalStarCount = totalStarCount;
	}

	public String getStarTimes() {
		return starTimes;
	}

	public void setStarTimes(String starTimes) {
		this.starTimes = starTimes;
	}

	public String getBuy_url() {
		return buy_url;
	}

	public void setBuy_url(String buy_url) {
		this.buy_url = buy_url;
	}

	public void setState(boolean state) {
		this.state = state;
	}

	/**
	 * Compares ids only. Two entries with null ids are equal, and anything that is not a
	 * ProductListItemBean, including null, is unequal.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ProductListItemBean)) {
			return false;
		}
		String other = ((ProductListItemBean) o).id;
		return id == null ? other == null : id.equals(other);
	}

	/**
	 * Kept in step with equals: hashes the id alone, and gives 0 for a null id.
	 */
	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
