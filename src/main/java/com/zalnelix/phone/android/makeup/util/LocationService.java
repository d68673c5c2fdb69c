/*
 * Wraps the system LocationManager in a per-application singleton. getInstance builds it from the
 * application context, and the static getLastLocation reads the newest last-known fix across the
 * enabled providers through that instance.
 */
package com.zalnelix.phone.android.makeup.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's location for the nearby screens (AgentList, AroundMap).
 */
public class LocationService {

	private static LocationService instance;
	private final Context app;
	private LocationManager manager;

	private LocationService(Context context) {
		// The application context is kept rather than the caller's context, so the singleton keeps
		// no screen alive.
		app = context.getApplicationContext();
		manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	}

	/** The service of the running application (a new one when the application was started again). */
	public static LocationService getInstance(Context context) {
		if (instance == null || instance.app != context.getApplicationContext()) {
			instance = new LocationService(context);
		}
		return instance;
	}

	/**
	 * True when the network or the GPS provider is switched on.
	 */
	public boolean isProviderAvailable() {
		return manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
				|| manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * The newest fix any provider knows; a fix at 0,0 when none is known yet, or before getInstance
	 * was called.
	 */
	public static Location getLastLocation() {
		Location best = null;
		if (instance != null) {
			// getProviders(true) lists only enabled providers, so a provider that is switched off
			// is never asked.
			for (String provider : instance.manager.getProviders(true)) {
				Location l = instance.manager.getLastKnownLocation(provider);
				// The fix with the later getTime wins: a network fix from 10 s ago beats a GPS fix
				// from 5 minutes ago.
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
		}
		return best != null ? best : new Location(LocationManager.PASSIVE_PROVIDER);
	}
}
