/*
 * Declares four callbacks a listener implements; only the post callback receives a value, an error
 * code.
 */
package com.zalnelix.phone.android.makeup.util;

public interface CallBack {
	public void afterLogin();

	public void afterPostMessage(String errorcode);

	public void afterLogout();

	public void afterReg();
}
