package com.zalnelix.phone.android.makeupsecond.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One city from the area list, with area_id, area_name and hot_flag mapped onto cityId, cityName
 * and hotFlag by Gson.
 */
public class CityBean implements Serializable{
	@SerializedName("area_id")
	public String cityId;
	@SerializedName("area_name")
	public String cityName;
	@SerializedName("hot_flag")
	public String hotFlag;
}
