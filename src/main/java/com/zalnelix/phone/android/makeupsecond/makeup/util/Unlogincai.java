/*
 * Holds aid, an int iscai flag and count_unlike as a string.
 */
package com.zalnelix.phone.android.makeupsecond.makeup.util;

public class Unlogincai {
	public String aid;
	public int iscai;
	public String count_unlike;
}
