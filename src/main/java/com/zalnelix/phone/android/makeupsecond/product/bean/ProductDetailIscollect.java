/*
 * Holds a single private is_favor string, with no getter or setter.
 */
package com.zalnelix.phone.android.makeupsecond.product.bean;

public class ProductDetailIscollect {
	private String is_favor;
}
