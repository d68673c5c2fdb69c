/*
 * Gson model of one city entry that maps the JSON keys city_name and city_content onto read-only
 * fields; keys missing from the JSON leave them null.
 */
package com.zalnelix.phone.android.makeupsecond.activity.entity;

import com.google.gson.annotations.SerializedName;

public class ActivityCityInfoEntity {
	@SerializedName("city_name")
	private String cityName;
	@SerializedName("city_content")
	private String cityContent;

	public String getCityName() {
		return cityName;
	}

	public String getCityContent() {
		return cityContent;
	}
}
