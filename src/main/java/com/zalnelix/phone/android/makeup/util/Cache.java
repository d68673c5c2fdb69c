/*
 * Map that drops its eldest entry, in insertion order, whenever a put brings its size up to the
 * limit, which defaults to 256.
 */
package com.zalnelix.phone.android.makeup.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 缓存用的Map类
 */
public class Cache extends LinkedHashMap
{
	private static final long serialVersionUID = 452655735323066106L;
	/** 缓存的限定容量 */
	private int limit = 256;
	/**
	 * 构造函数，默认容量256
	 */
	public Cache()
	{
		this(256);
	}
	/**
	 * 构造函数，设置容量
	 * @param limit
	 */
	public Cache(int limit)
	{
		this.limit = limit;
	}
	
	@Override
	protected boolean removeEldestEntry(Map.Entry entry)
	{
		return size() >= limit;
	}
}
