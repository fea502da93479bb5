package com.soltenix.ameendistribution.core;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Takes the newest last-known fix of the GPS and network providers once, at construction. It
 * waits for nothing, so it works on threads without a Looper. Without a fix or without the
 * location permission the location is null and the coordinates are 0.
 */
public class GPSTracker {
    private Location location;

    public GPSTracker(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            }
        } catch (SecurityException e) {
            // the permission is not granted yet
        }
    }

    public Location getLocation() {
        return location;
    }

    public double getLatitude() {
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }
}
