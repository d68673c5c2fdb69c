/*
 * Registers shadow classes with empty bodies for TabHost, TabSpec and TabActivity that extend only
 * the generic ViewGroup and ActivityGroup shadows, if any. The framework code of these classes
 * then runs as written, in place of Robolectric's own tab handling.
 */
package com.zalnelix.phone.android.makeup;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabActivity, TabHost and its TabSpec run as on a device: Robolectric's own shadows keep the tabs in a list and
 * put no indicator views in the TabWidget, which the old version's tab screens (e.g. MakeupGroupBuyDetail) style one by
 * one. Listed in robolectric.properties.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/**
	 * With no base shadow and no methods, every TabSpec method runs as written.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/**
	 * Keeps ShadowActivityGroup's handling, while TabActivity's own methods run as written.
	 */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}
}
