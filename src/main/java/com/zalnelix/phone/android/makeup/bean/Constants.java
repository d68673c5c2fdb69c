/*
 * Shared constant values in an interface, where every field is implicitly public static final, so
 * implementing classes can use them unqualified. They cover display strings, paging size,
 * preference keys, result and dialog codes, gesture and location thresholds, and the text
 * encoding.
 */
package com.zalnelix.phone.android.makeup.bean;

public interface Constants {
	String LOCATION_UNKNOWN = "\u672a\u77e5\u4f4d\u951f\u65a4\u62f7";
	String AUTO_UPDATE = "\u951f\u7686\u8bb9\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7";
	String NONAUTO_UPDATE = "\u951f\u8857\u8bb9\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7";
	String ABOUT_ZALNELIX = "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7";
	String RECOMMEND_APP = "\u951f\u72e1\u7877\u62f7\u5e94\u951f\u65a4\u62f7";
	String MEDICINAL_SHOP = "\u836f\u54c1\u951f\u6559\u7b79\u62f7";
	//分页变量
	int PAGESIZE = 10;
//--------------------------------------------客户端配置相关-------------------------------------------	
	String PREF_LOGIN_USERNAME="login_username";
	/**
	 * Keys for stored preference values; each string is distinct, so the entries don't collide.
	 */
	String PREF_LOGIN_PASSWORD="login_password";
	String PREF_LOGIN_USERID="login_userid";
	String PREF_AUTO_LOADMORE="pref_auto_loadmore";
	String PREF_INDEX_ORDER = "index_order";
	String PREF_RULE_DATA = "rule_data";
	/**
	 * Failure codes are zero or negative, and each negative value names one cause; RESULT_OK and
	 * the codes after it are positive.
	 */
	int RESULT_FAILED = 0;
	int RESULT_FAILED_NETWORK_ERR = -1;
	int RESULT_FAILED_ARG_ERR = -2;
	int RESULT_FAILED_JSON_PARSE_ERR = -3;
	int RESULT_FAILED_MALFORMEDURL_ERR = -4;
	int RESULT_CLASS_CAST_ERR = -5;
	int RESULT_FAILED_ENCODER_ERR = -6;
	int RESULT_FAILED_REQUEST_ERR = -7;
	int RESULT_OK = 1;
	int RESULT_GET_FRIENDS_OK = 2;
	int RESULT_GET_USERINFO_OK = 3;
	int RESULT_POST_RECORD_OK = 4;
	int RESULT_POST_RECORD_FAILED = 5;
	
	int DIALOG_ID_DOWNLOADING = 100;
	int DIALOG_ID_UPLOADING = 101;
	int DIALOG_ID_GET_LOGGEDIN_USER = 105;
	int DIALOG_ID_SEND_NEWSFEED = 106;
	int SWIPE_THRESHOLD_VELOCITY = 200;	//滑动识别的速度，相当于两次坐标点之间的时间
	int SWIPE_MIN_DISTANCE = 120;	//滑动识别的范围。
	int SWIPE_MAX_OFF_PATH = 250;
	int LOCATION_INTERVAL = 3000;//定位时间间隔
	/**
	 * 5 * 60 * 1000 evaluates to 300000.
	 */
	int LOCATION_TIMEOUT = 5 * 60 * 1000;
	/**
	 * Charset name that GlobalContext.getUrlRespAndCache passes to new String to decode downloaded
	 * bytes.
	 */
	String ENCODING = "UTF-8";
	float LOCATION_DISTANCE_CHANGED = 10;//定位时的坐标位置改变多少米之内忽略不计
	int SCALE = 1000000;
	String packageName = "com.kaixin.demo";
}
