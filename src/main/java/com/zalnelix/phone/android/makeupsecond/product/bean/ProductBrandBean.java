/*
 * Holds a brand id and three name strings in public fields; only id, zhName and enName have
 * getters.
 */
package com.zalnelix.phone.android.makeupsecond.product.bean;

public class ProductBrandBean {
	public String id;
	public String zhName;
	public String enName;
	public String pyName;

	public String getId() {
		return id;
	}

	public String getZhName() {
		return zhName;
	}

	public String getEnName() {
		return enName;
	}
}
