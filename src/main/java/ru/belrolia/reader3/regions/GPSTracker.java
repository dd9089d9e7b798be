/*
 * Reads the last known fix once, at construction, and never updates it. Check canGetLocation
 * before the getters, which dereference the fix.
 */
package ru.belrolia.reader3.regions;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The last known fix: GPS when it has one, otherwise the network's.
 */
public class GPSTracker {

	Location location;

	public GPSTracker(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null)
			location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	}

	public boolean canGetLocation() {
		return location != null;
	}

	public double getLatitude() {
		return location.getLatitude();
	}

	public double getLongitude() {
		return location.getLongitude();
	}
}
