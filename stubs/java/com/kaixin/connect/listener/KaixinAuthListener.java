// Stand-in for the Kaixin SDK's sign-in listener: the stand-in only ever reports failure.
package com.kaixin.connect.listener;

import com.kaixin.connect.exception.KaixinError;

public interface KaixinAuthListener {

	void onAuthError(KaixinError error);
}
