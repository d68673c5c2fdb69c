// Stand-in for the old AMap controller: keeps the centre and zoom it is given.
package com.amap.mapapi.map;

import com.amap.mapapi.core.GeoPoint;

public class MapController {
	private GeoPoint center;
	private int zoom;

	public void setCenter(GeoPoint point) {
		center = point;
	}

	public void animateTo(GeoPoint point) {
		center = point;
	}

	public void setZoom(int level) {
		zoom = level;
	}

	/**
	 * Always true; AMap refuses past maximum zoom.
	 */
	public boolean zoomIn() {
		zoom++;
		return true;
	}

	public boolean zoomOut() {
		zoom--;
		return true;
	}
}
