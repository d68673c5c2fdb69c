// Stand-in for the QQ connect SDK: sign-in always answers with an error.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

public class Tencent {

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		// Answers onError at once; the SDK starts a QQ sign-in that answers later.
		listener.onError(new UiError());
	}
}
