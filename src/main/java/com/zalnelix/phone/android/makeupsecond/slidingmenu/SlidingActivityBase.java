/*
 * Declares what an activity hosting a SlidingMenu offers: setting the behind view from a layout id
 * or a view, switching among content and menus, and access to the SlidingMenu itself.
 */
package com.zalnelix.phone.android.makeupsecond.slidingmenu;

import android.view.View;
import android.view.ViewGroup;

public interface SlidingActivityBase {
	public void setBehindContentView(int id);

	public void setBehindContentView(View v);

	public void setBehindContentView(View v, ViewGroup.LayoutParams params);

	public void setSlidingActionBarEnabled(boolean enabled);

	public void showContent();

	public void showMenu();

	public void showSecondaryMenu();

	public void toggle();

	public SlidingMenu getSlidingMenu();
}
