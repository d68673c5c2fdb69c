/*
 * Bundles a PostInfo array, null until set, with start, num and an empty flag.
 */
package com.zalnelix.phone.android.makeup.bean;

public class PostInfoAndNum {
	public boolean empty = false;
	public int start;
	public PostInfo[] postlist = null;
	public int num = 0;
}
