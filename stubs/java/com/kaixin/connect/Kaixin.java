// Stand-in for the Kaixin connect SDK: no account is ever bound, sign-in always fails, and so does posting a record.
package com.kaixin.connect;

import android.app.Activity;
import android.content.Context;

import java.io.InputStream;

import com.kaixin.connect.exception.KaixinError;
import com.kaixin.connect.listener.KaixinAuthListener;

public class Kaixin {
	private static Kaixin instance;

	private String accessToken;

	public static synchronized Kaixin getInstance() {
		if (instance == null) {
			instance = new Kaixin();
		}
		return instance;
	}

	public void loadStorage(Context context) {
	}

	public void clearStorage(Context context) {
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public boolean isSessionValid() {
		return accessToken != null;
	}

	public String getAccessUsername() {
		return null;
	}

	public void authorize(Activity activity, String[] permissions, KaixinAuthListener listener) {
		// This stub reports failure at once and opens no sign-in page, unlike the Kaixin SDK,
		// whose authorize shows its authorization dialog.
		listener.onAuthError(new KaixinError("开心网登录不可用"));
	}

	public void createRecord(Context context, String content, InputStream picture) throws KaixinError {
		throw new KaixinError(isSessionValid() ? "开心网分享不可用" : "尚未绑定开心网账号");
	}
}
