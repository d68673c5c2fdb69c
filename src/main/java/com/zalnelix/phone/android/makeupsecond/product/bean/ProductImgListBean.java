/*
 * Holds one product image's id, product id, url and sort order as public strings.
 */
package com.zalnelix.phone.android.makeupsecond.product.bean;

import java.io.Serializable;

public class ProductImgListBean implements Serializable {
	public String img_id;
	public String prod_id;
	public String img_url;
	public String img_sort;
}
