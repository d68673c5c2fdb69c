// Stand-in for the old AMap activity: a plain Activity; the map mode is kept and nothing else.
package com.amap.mapapi.map;

import android.app.Activity;

public class MapActivity extends Activity {
	public static final int MAP_MODE_VECTOR = 1;

	private int mapMode;

	/**
	 * Stored only; AMap switches rendering.
	 */
	public void setMapMode(int mode) {
		mapMode = mode;
	}
}
