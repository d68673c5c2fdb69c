/*
 * Serializable shop record in which every value, coordinates and prices included, is kept as a
 * String or a String array, all null until set.
 */
package com.zalnelix.phone.android.makeup.bean;

import java.io.Serializable;

@SuppressWarnings("serial")
public class ShopInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String id;
	public String name;
	public String contact;
	public String address;
	public String price;
	public String popularity;
	public String comments;
	public String class1;
	public String class2;
	public String menu;
	public String lastmodified;
	public String list_image;
	public String latitude;//纬度
	public String longitude;// 经度
	public String status;
	public String source;//来源
	public String opentime;
	/**
	 * Brackets after the name still make this an ordinary String array, like the five fields below
	 * it.
	 */
	public String landmarks[];
	public String field_indexed_cat[];
	public String field_minconsume[];
	public String field_diliver_range[];
	public String field_diliver_fee[];
	public String field_indexed_dish[];
	
	public String bbdtek_distance;	//距离
	public String coords;			//坐标
	public String country;
	public String city;
	public String district;
	public String bussdist;
	public String lookups;
	public String valid;
}
