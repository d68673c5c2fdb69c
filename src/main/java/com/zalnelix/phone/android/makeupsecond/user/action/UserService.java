/*
 * Lazily created singleton that defines the SharedPreferences key names used across the app and
 * reads the stored login and city values through PreferenceUtil. Every getter passes "" as the
 * default, so a key never written reads back as an empty string rather than null.
 */
package com.zalnelix.phone.android.makeupsecond.user.action;

import android.content.Context;

import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;

public class UserService {

	private static UserService service;

	private UserService() {

	}

	/**
	 * Builds the instance on the first call and returns that same instance on every later call.
	 */
	public static UserService getService() {

		if (service == null) {
			service = new UserService();
		}

		return service;
	}

	public static final String PREF_FIRST_INSTALL = "first_install_1";

	public static final String PREF_FIRST_INSTALL_BEAUTY = "first_install_beauty";

	public static final String PREF_FIRST_INSTALL_JINGLING = "first_install_jingling";

	public static final String PREF_LOGIN_USERNAME = "login_username";

	public static final String PREF_LOGIN_PASSWORD = "login_password";

	public static final String PREF_LOGIN_NICKNAME = "login_nickname";

	/**
	 * Same string that AddressManager reads directly to get the logged-in user id.
	 */
	public static final String PREF_LOGIN_USERID = "login_userid";

	/**
	 * Holds the located city id, as read by getCurrentCityId; the city's name is kept separately
	 * under PREF_LOCATION_NAME.
	 */
	public static final String PREF_LOCATION = "location_city";

	// 定位城市
	public static final String PREF_LOCATION_LONGITUDE = "location_city_longitude";
	public static final String PREF_LOCATION_LATITUDE = "location_city_latitude";
	public static final String PREF_LOCATION_NAME = "location_city_name";

	// 切换城市
	public static final String CHANGE_CURRENT_CITY = "change_current_city";
	public static final String CHANGE_CURRENT_CITYID = "change_current_city_id";
	/**
	 * 记住用户名
	 */
	public static final String REM_LOGIN_USERNAME = "rem_login_username";

	public static final String PREF_FIRST_WRITE_ARTICAL = "first_write_artical";

	public static final String PREF_USER_CODE = "user_random_code";

	public static final String PREF_USER_NOTICE_MAIN = "user_notice_set";
	public static final String PREF_USER_NOTICE_MAIN1 = "user_notice_set1";
	public static final String PREF_USER_NOTICE_MAIN2 = "user_notice_set2";
	public static final String PREF_USER_NOTICE_MAIN3 = "user_notice_set3";

	public static final String PREF_USER_NOTICE_TIME = "user_notice_time";

	// 首页图片
	public static final String PREF_INDEX_IMG = "index_img";
	// 首页底部图片
	public static final String PREF_INDEX_BOTTOM_IMG = "index_bottom_img";

	/**
	 * 获取记录的userid
	 */
	public String getCurrentUid(Context context) {
		return PreferenceUtil.getAgency(context).getShared(context,
				UserService.PREF_LOGIN_USERID, "");
	}

	/**
	 * 获取记录的username
	 */
	public String getCurrentUsername(Context context) {
		return PreferenceUtil.getAgency(context).getShared(context,
				UserService.PREF_LOGIN_USERNAME, "");
	}

	/**
	 * Login state is derived only from the stored user id: a non-empty login_userid counts as
	 * logged in, so removing or blanking that value makes this return false.
	 */
	public boolean isLogin(Context context) {
		String uid = getCurrentUid(context);
		return (uid != null && !"".equals(uid));
	}

	/**
	 * 获取定位cityId
	 */
	public String getCurrentCityId(Context context) {
		return PreferenceUtil.getAgency(context).getShared(context,
				UserService.PREF_LOCATION, "");
	}

	/**
	 * 切换城市对应的cityId
	 */
	public String getChangeCityId(Context context) {
		return PreferenceUtil.getAgency(context).getShared(context,
				UserService.CHANGE_CURRENT_CITYID, "");
	}

	/**
	 * 切换城市对应的cityName
	 */
	public String getChangeCityName(Context context) {
		return PreferenceUtil.getAgency(context).getShared(context,
				UserService.CHANGE_CURRENT_CITY, "");
	}

	/**
	 * 定位城市名
	 */
	public String getCurrentCityName(Context context) {
		return PreferenceUtil.getAgency(context).getShared(context,
				UserService.PREF_LOCATION_NAME, "");
	}

	/**
	 * 获取当前城市的 经度
	 */
	public String getCurrentCitylongitude(Context context) {
		// Coordinates are stored and returned as strings, and callers must parse them themselves;
		// an unset value comes back as "".
		return PreferenceUtil.getAgency(context).getShared(context,
				UserService.PREF_LOCATION_LONGITUDE, "");
	}

	/**
	 * 获取当前城市的纬度
	 */
	public String getCurrentCitylatitude(Context context) {
		return PreferenceUtil.getAgency(context).getShared(context,
				UserService.PREF_LOCATION_LATITUDE, "");
	}

}
