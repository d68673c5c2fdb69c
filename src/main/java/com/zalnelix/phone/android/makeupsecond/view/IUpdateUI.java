/*
 * Callback the loading views call once a reveal run completes; they pass an empty string.
 */
package com.zalnelix.phone.android.makeupsecond.view;

public interface IUpdateUI {

	public void Event(String result);
}
