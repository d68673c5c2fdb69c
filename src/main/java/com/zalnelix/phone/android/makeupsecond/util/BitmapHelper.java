package com.zalnelix.phone.android.makeupsecond.util;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

public class BitmapHelper {

	private static BitmapUtils bitmapUtils;

	public static synchronized BitmapUtils getBitmapUtils(Context context) {
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(context.getApplicationContext());
		}
		return bitmapUtils;
	}
}
