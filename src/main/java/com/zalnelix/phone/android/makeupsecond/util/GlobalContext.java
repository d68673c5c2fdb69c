package com.zalnelix.phone.android.makeupsecond.util;

import com.zalnelix.phone.android.analysis.service.makeup.ServiceManager;

/**
 * 应用内共享的对象：推送服务的管理者
 */
public class GlobalContext {

	private static GlobalContext instance;

	private ServiceManager pullServiceManager;

	private GlobalContext() {
	}

	public static synchronized GlobalContext getInstance() {
		if (instance == null) {
			instance = new GlobalContext();
		}
		return instance;
	}

	public ServiceManager getPullServiceManager() {
		return pullServiceManager;
	}

	public void setPullServiceManager(ServiceManager pullServiceManager) {
		this.pullServiceManager = pullServiceManager;
	}
}
