// Replacement for the maker's analytics helper: the device id is the system's ANDROID_ID.
package com.bbdtek.gather.common;

import android.content.Context;
import android.provider.Settings;

public class CommonUtil {

	public static String getDeviceID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id != null ? id : "0000000000000000";
	}
}
