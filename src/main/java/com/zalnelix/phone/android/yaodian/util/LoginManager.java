/*
 * Posts a username and password to a login or register url, and either fills the given UserInfo
 * and returns null or returns a message to show; MessageFormat puts the action word into the url's
 * {0}.
 */
package com.zalnelix.phone.android.yaodian.util;

import com.zalnelix.phone.android.makeup.bean.UserInfo;

import java.text.MessageFormat;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The shop's log in and register against its member server (url_login with "login" or "register"); a reply is
 * {"uid":..,"uname":..} on success or a negative number, and a successful one fills the user of AppContext.
 */
public class LoginManager {
	private static LoginManager instance;

	public static synchronized LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	/** Logs in; null on success, else the reason to show. */
	public String login(String url, String username, String password, UserInfo userInfo) {
		return send(MessageFormat.format(url, "login"), username, password, userInfo);
	}

	/** Registers a new user and logs it in; null on success, else the reason to show. */
	public String register(String url, String username, String password, UserInfo userInfo) {
		return send(MessageFormat.format(url, "register"), username, password, userInfo);
	}

	private String send(String url, String username, String password, UserInfo userInfo) {
		HashMap data = new HashMap();
		data.put("username", username);
		data.put("password", password);
		String resp = HttpUtil.post(url, data);
		// A null body (no reply or a non-200 status) is shown as a network failure.
		if (resp == null) {
			return "网络连接失败";
		}
		try {
			JSONObject json = new JSONObject(resp.trim());
			// Any JSON object counts as success; a missing uid becomes empty, and a missing uname
			// becomes the typed name.
			userInfo.uid = json.optString("uid", "");
			userInfo.uname = json.optString("uname", username);
			userInfo.login = true;
			return null;
		} catch (Exception e) {
			// A bare number such as -2 fails to parse; only -2 means the name is taken.
			return "-2".equals(resp.trim()) ? "用户名已存在" : "用户名或密码错误";
		}
	}
}
