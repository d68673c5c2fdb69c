/*
 * Stacks the tab contents vertically and shows one at a time, pairing tabs with contents by
 * position rather than by title or tag. A Tab's TabHost2 must already hold a spec at the tab's
 * index when addTab is called, since the content is read from there. setCurrentTab then switches
 * visibility and may animate the content it shows.
 */
package com.zalnelix.phone.android.yaodian.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of titled tabs over their contents, which a TabHost2 holds in the same order: tab i shows content i, and
 * one content shows at a time (the first, until another tab is chosen).
 */
public class TabLayout extends LinearLayout {
	private final List<Tab> tabs = new ArrayList<Tab>();
	private int currentTab = 0;

	public TabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public Tab newTab(String title) {
		return new Tab(title);
	}

	public void addTab(Tab tab) {
		// The nth added tab takes spec n; a tab with no TabHost2 throws NullPointerException, and
		// too few specs throw IndexOutOfBoundsException.
		tab.content = tab.tabHost.getContent(tabs.size());
		tabs.add(tab);
		addView(tab.content, new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		// currentTab is 0 until changed, so the first tab shows and each later one starts gone.
		tab.content.setVisibility(tabs.size() - 1 == currentTab ? View.VISIBLE : View.GONE);
	}

	public int getCurrentTab() {
		return currentTab;
	}

	/** Shows the content of tab index (fading it in with anim, when given) and hides the others. */
	public void setCurrentTab(int index, Animation anim) {
		// An index out of range changes nothing, the current tab included.
		if (index < 0 || index >= tabs.size()) {
			return;
		}
		currentTab = index;
		for (int i = 0; i < tabs.size(); i++) {
			tabs.get(i).content.setVisibility(i == index ? View.VISIBLE : View.GONE);
		}
		if (anim != null) {
			tabs.get(index).content.startAnimation(anim);
		}
	}

	public static class Tab {
		private final String title;
		private TabHost2 tabHost;
		private View content;

		Tab(String title) {
			this.title = title;
		}

		public String getTitle() {
			return title;
		}

		public Tab setTabHost(TabHost2 tabHost) {
			this.tabHost = tabHost;
			return this;
		}
	}

	/** The contents of the tabs, in the order they were added. */
	public static class TabHost2 {
		private final List<TabSpec> specs = new ArrayList<TabSpec>();

		public TabHost2(Context context) {
		}

		public TabSpec newTabSpec(String tag) {
			return new TabSpec(tag);
		}

		public void addTab(TabSpec spec) {
			specs.add(spec);
		}

		/**
		 * Returns the content set on spec index, which is null if setContent was never called.
		 */
		View getContent(int index) {
			return specs.get(index).content;
		}
	}

	public static class TabSpec {
		private final String tag;
		private View content;

		TabSpec(String tag) {
			this.tag = tag;
		}

		public String getTag() {
			return tag;
		}

		public TabSpec setContent(View content) {
			this.content = content;
			return this;
		}
	}
}
