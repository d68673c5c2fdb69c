// Stand-in for the QQ connect SDK's user info request: always answers with an error.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {

	public UserInfo(Context context, QQToken token) {
	}

	public void getUserInfo(IUiListener listener) {
		// Calls onError at once with an empty UiError; the SDK sends a request and answers later.
		listener.onError(new UiError());
	}
}
