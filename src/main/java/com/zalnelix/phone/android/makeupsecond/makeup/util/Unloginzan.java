/*
 * Holds aid, an int iszan flag and count_like as a string.
 */
package com.zalnelix.phone.android.makeupsecond.makeup.util;

public class Unloginzan {
	public String aid;
	public int iszan;
	public String count_like;
}
