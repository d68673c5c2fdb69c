package com.zalnelix.phone.android.makeup;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabActivity, TabHost and its TabSpec run its own code under Robolectric, whose stock shadow keeps the tabs in a list and puts no
 * indicator in the TabWidget, which the old version's tab screens style one by one.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/** The tab's own indicator and content, as TabHost builds them. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** The activity sets up the TabHost of its own layout, as TabActivity does. */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}
}
