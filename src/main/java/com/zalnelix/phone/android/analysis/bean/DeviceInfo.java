/*
 * Serializable holder for the device identifier that DeviceInfoUtil.getDeviceInfo fills in.
 */
package com.zalnelix.phone.android.analysis.bean;

import java.io.Serializable;

/**
 * 设备信息
 */
public class DeviceInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String uid;
}
