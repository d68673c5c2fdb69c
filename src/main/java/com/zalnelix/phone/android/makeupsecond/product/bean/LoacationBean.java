/*
 * Holds a city name with a longitude and a latitude, all kept as strings and set and read without
 * checks.
 */
package com.zalnelix.phone.android.makeupsecond.product.bean;

public class LoacationBean {
	private String cityname;
	private String Longitude;
	private String Latitude;
	
	public String getCityname() {
		return cityname;
	}
	public String getLongitude() {
		return Longitude;
	}
	public String getLatitude() {
		return Latitude;
	}
	public void setCityname(String cityname) {
		this.cityname = cityname;
	}
	/**
	 * Assigns without this because the capitalized field name differs from the parameter name.
	 */
	public void setLongitude(String longitude) {
		Longitude = longitude;
	}
	public void setLatitude(String latitude) {
		Latitude = latitude;
	}
	
}
