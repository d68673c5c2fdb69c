/*
 * Thin subclass of android.util.LruCache that only forwards maxSize; all caching behavior is
 * inherited.
 */
package com.zalnelix.phone.android.makeupsecond.bchat.utils;

/**
 * 按条数计的LRU缓存
 */
public class LruCache<K, V> extends android.util.LruCache<K, V> {

	public LruCache(int maxSize) {
		super(maxSize);
	}
}
