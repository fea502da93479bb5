package com.soltenix.ameendistribution.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the device location for the current activity through the GPS and network providers
 * while connected, keeping the last fix and telling the listener of each new one.
 */
public class GPSHelper implements LocationListener {
    private static final long UPDATE_INTERVAL_MS = 10000;

    /**
     * Request code of the location settings screen, opened when no provider is enabled. On return
     * the activity connects again.
     */
    public final int GPS_REQUST_ACTIVITY = 2001;
    /**
     * Request code kept for the activities' results; this helper uses no Play services, so it
     * never starts a request with it.
     */
    public final int GOOGLE_PLAY_REQUEST = 2002;

    private Activity activity;
    private LocationManager locationManager;
    private Location mLastLocation;
    private OnLocationChangedListener mOnLocationChangedListener;

    public interface OnLocationChangedListener {
        void onLocationChanged();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setmOnLocationChangedListener(OnLocationChangedListener listener) {
        mOnLocationChangedListener = listener;
    }

    public Location getmLastLocation() {
        return mLastLocation;
    }

    /**
     * Starts updates from the enabled providers and takes their last known fix. Without the
     * location permission it does nothing; the activity asks for it and connects again.
     */
    public void connect() {
        if (activity == null) {
            return;
        }
        locationManager = (LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = new ArrayList<>();
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                providers.add(provider);
            }
        }
        if (providers.isEmpty()) {
            activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), GPS_REQUST_ACTIVITY);
            return;
        }
        try {
            for (String provider : providers) {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && (mLastLocation == null || last.getTime() > mLastLocation.getTime())) {
                    mLastLocation = last;
                }
                locationManager.requestLocationUpdates(provider, UPDATE_INTERVAL_MS, 0, this, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            locationManager.removeUpdates(this);
        }
    }

    public void disConnect() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        mLastLocation = location;
        if (mOnLocationChangedListener != null) {
            mOnLocationChangedListener.onLocationChanged();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
