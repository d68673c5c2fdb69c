package com.zalnelix.phone.android.makeupsecond.util;

import android.content.Intent;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * Holds the shared location client. Each fix is stored in ActivityUtil and announced with the
 * "locationsuccess" broadcast that MainActivity listens for.
 */
public class MyApplication extends MkApp {

	public LocationClient mLocationClient;

	@Override
	public void onCreate() {
		super.onCreate();
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location == null) {
					return;
				}
				ActivityUtil.location_adr = location.getCity();
				ActivityUtil.location_longitude = String.valueOf(location.getLongitude());
				ActivityUtil.location_latitude = String.valueOf(location.getLatitude());
				sendBroadcast(new Intent("locationsuccess"));
			}
		});
	}

	// A device never calls onTerminate; Robolectric calls it after each test, where MkApp's System.exit would end the JVM.
	@Override
	public void onTerminate() {
		destroyApp();
	}
}
