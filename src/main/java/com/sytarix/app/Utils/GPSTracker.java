/*
 * Reads the device position once, in the constructor, as the newest last known location of the GPS
 * and network providers; the getters only read what it stored. canGetLocation turns true as soon
 * as either provider is enabled, even when neither has a stored location, and then latitude and
 * longitude read as 0. A SecurityException from a missing permission is printed and that provider
 * is skipped.
 */
package com.sytarix.app.Utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the device position from Android's LocationManager: the newest last known fix of the
 * enabled GPS and network providers.
 */
public class GPSTracker {
    boolean canGetLocation;
    Location location;

    public GPSTracker(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                canGetLocation = true;
                try {
                    Location last = locationManager.getLastKnownLocation(provider);
                    // Keeps the newer reading by timestamp: with GPS at time 1000 and network at
                    // 2000, the network reading wins, and a null reading never replaces one
                    // already found.
                    if (last != null && (location == null || last.getTime() > location.getTime())) {
                        location = last;
                    }
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }
}
