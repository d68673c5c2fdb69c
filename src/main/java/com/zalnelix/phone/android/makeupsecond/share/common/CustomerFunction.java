/*
 * Wraps follow-related Weibo web API calls, sent through ShareSDK's customerProtocol: checking
 * whether a user is followed and unfollowing a user on Sina or Tencent Weibo. A single instance
 * holds the context used to initialise ShareSDK. Each method sets the caller's listener on the
 * platform before sending the request, so the result arrives asynchronously on that listener. The
 * check methods take a platform from the caller, while the destroy methods look up their own.
 */
package com.zalnelix.phone.android.makeupsecond.share.common;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import java.util.HashMap;

/**
 * 
 * Title: CustomerFunction
 * 
 * Description: 将各平台微博的查询关注、解除关注等功能封装
 */
public class CustomerFunction {
	private Context context;
	/**
	 * Lazily created singleton. It keeps the context from the first getInstance call, and later
	 * contexts are ignored.
	 */
	private static CustomerFunction customerFunction;
	/**
	 * These action codes go to customerProtocol, so one listener shared across calls can tell
	 * which request completed.
	 */
	public final static short ACTION_SINAWEIBO_IS_FOLLOW = 1;// 查看是否关注新浪微博用户操作
	public final static short ACTION_TENCENTWEIBO_IS_FOLLOW = 2;// 查看是否关注腾讯微博用户操作
	public final static short ACTION_SINAWEIBO_DESTROY_FRIEDNSHIP = 3;// 解除与新浪微博用户的关注操作
	public final static short ACTION_TENCENTWEIBO_DESTROY_FRIEDNSHIP = 4;// 解除与腾讯微博用户的关注操作

	private CustomerFunction(Context context) {
		this.context = context;
	}

	/**
	 * 获取单例化对象
	 * 
	 * @param context
	 *            上下文对象
	 * @return CustomerFunction
	 */
	public synchronized static CustomerFunction getInstance(Context context) {
		if (customerFunction == null) {
			customerFunction = new CustomerFunction(context);
		}
		return customerFunction;
	}

	public void isFollowFreindAtSinaWeibo(Platform sinaWeibo, String userName,
			PlatformActionListener listener) {
		// Each method initialises ShareSDK first, so a call works even if nothing else has
		// initialised the SDK yet.
		ShareSDK.initSDK(context);
		sinaWeibo.SSOSetting(true);
		String url = "https://api.weibo.com/2/friendships/show.json";
		String method = "GET";
		short action = ACTION_SINAWEIBO_IS_FOLLOW;

		HashMap<String, Object> params = new HashMap<String, Object>();
		// The source id is read from the platform's stored account data, so it depends on the Sina
		// account having been authorised already.
		params.put("source_id", sinaWeibo.getDb().getUserId());
		params.put("target_screen_name", userName);

		// The listener is set on the platform object, so a later call on the same platform
		// replaces it.
		sinaWeibo.setPlatformActionListener(listener);
		sinaWeibo.customerProtocol(url, method, action, params, null);
	}

	public void isFollowFriendAtTencentWeibo(Platform tencentWeibo, String userName,
			PlatformActionListener listener) {
		ShareSDK.initSDK(context);
		String url = "http://open.t.qq.com/api/friends/check";
		String method = "GET";
		short action = ACTION_TENCENTWEIBO_IS_FOLLOW;

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("names", userName);
		params.put("flag", 1);

		tencentWeibo.setPlatformActionListener(listener);
		tencentWeibo.customerProtocol(url, method, action, params, null);
	}

	public void destroyFriendShipAtSinaWeibo(String screeName,
			PlatformActionListener listener) {
		ShareSDK.initSDK(context);
		// Unlike the check methods, this fetches the platform from ShareSDK instead of taking one
		// from the caller.
		Platform sinaweibo = ShareSDK.getPlatform(context, SinaWeibo.NAME);
		sinaweibo.SSOSetting(true);
		String url = "https://api.weibo.com/2/friendships/destroy.json";
		String method = "POST";
		short action = ACTION_SINAWEIBO_DESTROY_FRIEDNSHIP;

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("screen_name", screeName);

		sinaweibo.setPlatformActionListener(listener);
		sinaweibo.customerProtocol(url, method, action, params, null);
	}

	public void destroyFriendShipAtTencentWeibo(String name,
			PlatformActionListener listener) {
		ShareSDK.initSDK(context);
		Platform tenccentweibo = ShareSDK.getPlatform(context,
				TencentWeibo.NAME);
		String url = "https://open.t.qq.com/api/friends/del";
		String method = "POST";
		short action = ACTION_TENCENTWEIBO_DESTROY_FRIEDNSHIP;

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("name", name);

		tenccentweibo.setPlatformActionListener(listener);
		tenccentweibo.customerProtocol(url, method, action, params, null);
	}

}
