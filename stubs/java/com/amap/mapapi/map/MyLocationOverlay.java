// Stand-in for the old AMap my-location overlay: there is no location or compass device, so no fix comes.
package com.amap.mapapi.map;

import android.content.Context;

public class MyLocationOverlay extends Overlay {

	public MyLocationOverlay(Context context, MapView mapView) {
	}

	public boolean enableMyLocation() {
		return false;
	}

	public void disableMyLocation() {
	}

	public boolean enableCompass() {
		return false;
	}

	public void disableCompass() {
	}

	/**
	 * Never runs it; AMap runs it at first fix.
	 */
	public boolean runOnFirstFix(Runnable runnable) {
		return false;
	}
}
