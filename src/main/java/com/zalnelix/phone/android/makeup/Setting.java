/*
 * Shows the app's preference screen, built from the preferences XML resource when the activity is
 * created.
 */
package com.zalnelix.phone.android.makeup;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class Setting extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preferences);
	}

}
