/*
 * Read-only pair of an id and a name; no setters exist.
 */
package com.zalnelix.phone.android.makeupsecond.product.bean;

public class ProductFunctionBean {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
