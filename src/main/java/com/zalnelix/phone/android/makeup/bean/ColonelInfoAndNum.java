/*
 * Bundles a ColonelInfo array, null until set, with start, num and an empty flag.
 */
package com.zalnelix.phone.android.makeup.bean;

public class ColonelInfoAndNum {
	public int start;
	public boolean empty = false;
	public ColonelInfo[] colonellist = null;
	public int num = 0;
}
