/*
 * Looks up one meta-data entry of this app's manifest through the PackageManager.
 */
package com.zalnelix.phone.android.makeup.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Reads the application's meta-data from the manifest.
 */
public class ManifestUtil {

	/**
	 * The value as text, or null when the manifest has no such entry.
	 */
	public static String getMetaData(Context context, String key) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares no meta-data at all.
			Object value = ai.metaData == null ? null : ai.metaData.get(key);
			// toString turns values that are not strings into text, so a number entry such as 360
			// comes back as "360".
			return value == null ? null : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
