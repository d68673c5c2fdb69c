/*
 * One shared lock object for the process; StartupHook holds it across reading, posting and
 * clearing saved events.
 */
package com.zalnelix.phone.android.analysis.utils;

public class GlobalCache {
	private static GlobalCache instance = null;

	/**
	 * 本进程内读写本地事件记录时共用的锁
	 */
	private final Object lock = new Object();

	private GlobalCache() {
	}

	public static synchronized GlobalCache getInstance() {
		if (instance == null) {
			instance = new GlobalCache();
		}
		return instance;
	}

	public Object getLock() {
		return lock;
	}
}
