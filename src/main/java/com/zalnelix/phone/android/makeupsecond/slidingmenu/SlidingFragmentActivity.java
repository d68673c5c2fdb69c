/*
 * onCreate creates the SlidingMenu and installs it once as the window content. Every
 * setContentView and setBehindContentView call forwards to that menu, so none of them may run
 * before onCreate. After that, each content call replaces the sliding layer and each behind call
 * replaces the menu. The show and toggle calls pass straight through to the menu.
 */
package com.zalnelix.phone.android.makeupsecond.slidingmenu;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A FragmentActivity whose window holds a SlidingMenu: setContentView fills the sliding content,
 * setBehindContentView the menu.
 */
public class SlidingFragmentActivity extends FragmentActivity implements SlidingActivityBase {

	private SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
		// Calls super so the SlidingMenu itself becomes the window content; the override below
		// would instead put it inside itself.
		super.setContentView(slidingMenu);
	}

	@Override
	public void setContentView(int id) {
		// Inflating with slidingMenu as parent but without attaching gives the root layout params
		// from the XML without adding it twice.
		setContentView(LayoutInflater.from(this).inflate(id, slidingMenu, false));
	}

	@Override
	public void setContentView(View v) {
		slidingMenu.setContent(v);
	}

	@Override
	public void setContentView(View v, ViewGroup.LayoutParams params) {
		// The given params are set on the view before it is handed to the menu.
		v.setLayoutParams(params);
		slidingMenu.setContent(v);
	}

	@Override
	public void setBehindContentView(int id) {
		slidingMenu.setMenu(id);
	}

	@Override
	public void setBehindContentView(View v) {
		slidingMenu.setMenu(v);
	}

	@Override
	public void setBehindContentView(View v, ViewGroup.LayoutParams params) {
		v.setLayoutParams(params);
		slidingMenu.setMenu(v);
	}

	@Override
	public void setSlidingActionBarEnabled(boolean enabled) {
		// The menu slides inside the content area only, so the action bar always stays in place.
	}

	@Override
	public void showContent() {
		slidingMenu.showContent();
	}

	@Override
	public void showMenu() {
		slidingMenu.showMenu();
	}

	@Override
	public void showSecondaryMenu() {
		// Does nothing unless the menu's mode is 2, which is the only mode with a secondary menu.
		slidingMenu.showSecondaryMenu();
	}

	@Override
	public void toggle() {
		slidingMenu.toggle();
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}
}
