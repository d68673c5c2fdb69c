// Stand-in for the Baidu location SDK's options: keeps what it is given.
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		/**
		 * Baidu also offers Battery_Saving and Device_Sensors.
		 */
		Hight_Accuracy
	}

	private LocationMode locationMode;
	private String coorType;
	private boolean isNeedAddress;

	public void setLocationMode(LocationMode mode) {
		locationMode = mode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}
}
