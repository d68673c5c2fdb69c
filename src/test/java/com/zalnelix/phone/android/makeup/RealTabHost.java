package com.zalnelix.phone.android.makeup;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run as Android's own: Robolectric's default shadows of TabHost, its TabSpec and TabActivity keep
 * the tabs in a list and put no indicator in the TabWidget, where the old screens style each tab
 * (tabWidget.getChildAt(i)). A test of such a screen names SHADOWS in its @Config.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}
}
