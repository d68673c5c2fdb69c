/*
 * Holds one product's detail as public string fields, such as its price, buy_url and exchange
 * counts, plus arrays of ProductImgListBean images and ProductTagListBean tags.
 */
package com.zalnelix.phone.android.makeupsecond.product.bean;

import java.io.Serializable;

public class ProductDetailBean implements Serializable {
	public String prod_id;
	public String cate_id;
	public String brand_id;
	public String prod_name;
	public String prod_nickname;
	public String prod_spec;
	public String prod_func;
	public String prod_usage;
	public String prod_comp;
	public String prod_price;
	public String buy_url;
	public String prod_pic;
	public String add_time;
	public String last_modify_time;
	public String star_times;
	public String total_stars;
	public String exchange_value;
	public String exchange_max;
	public String exchange_num;
	public String already_order_num;
	/**
	 * Null until assigned, so check it before iterating.
	 */
	public ProductImgListBean[] prod_img_list;
	public ProductTagListBean[] prod_tag_list;
	public String prodiscollect;

}
