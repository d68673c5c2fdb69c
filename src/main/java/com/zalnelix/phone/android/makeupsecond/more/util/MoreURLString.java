/*
 * Holds the request URL templates for the service calls made by MoreHttpRequest. Their numbered
 * {n} placeholders are filled in order by MessageFormat there, while GETCODEURL ends with an open
 * mobile= that the phone number is appended to.
 */
package com.zalnelix.phone.android.makeupsecond.more.util;

/**
 * 更多模块的访问网址
 */
public class MoreURLString {

	// 获取验证码
	public static String GETCODEURL = "http://service.example/makeupnew.php?action=send_message&mobile=";// 获取验证码
	// 注册
	public static String REGISTERURL = "http://service.example/makeupnew.php?action=user_regster&username={0}&password={1}&nickname={2}&mobile={3}&birthday={4}";// 注册
	// 登陆
	public static String LOGINURL = "http://service.example/makeupnew.php?action=user_login&username={0}&password={1}";// 登陆
	// 获取用户资料
	public static String GETUSERINFOURL = "http://service.example/makeupnew.php?action=user_info_get&user_id={0}";
	// 用户头像上传
	public static String CHANGEAVA = "http://service.example/makeupnew.php?action=avatar_update";
	// 修改用户资料
	public static String CHANGEINFO = "http://service.example/makeupnew.php?action=user_info_update&user_id={0}&nickname={1}&birthday={2}&mobile={3}&gender={4}&signature={5}&skin={6}&makeup={7}&hair={8}";
	// 我的收藏和点赞
	public static String MYCONTENT = "http://service.example/makeupnew.php?action=my_action_article_get&user_id={0}&do={1}&start={2}&rows={3}&module={4}";
	// 浏览历史
	public static String MYBROWSE = "http://service.example/makeupnew.php?action=browse_history_get&user_id={0}&start={1}&rows={2}&module={3}";
	/**
	 * Slot order is user id, age, gender, content, name, contact, and feedBackSend must follow it;
	 * the fields are public and non-final, so any code can replace a template at run time.
	 */
	public static String FEED_BACK_SEND = "http://service.example/makeupnew.php?action=feed_back_send&user_id={0}&age={1}&gender={2}&content={3}&name={4}&contact={5}";
}
