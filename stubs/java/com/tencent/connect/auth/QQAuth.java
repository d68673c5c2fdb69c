// Stand-in for the QQ connect SDK's session: never valid.
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {
	private final QQToken token = new QQToken();

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth();
	}

	public boolean isSessionValid() {
		// Fixed false here; in the SDK the answer depends on its stored token.
		return false;
	}

	public QQToken getQQToken() {
		return token;
	}

	public void logout(Context context) {
	}
}
