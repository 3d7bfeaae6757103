// Stand-in for the location manager library's manager: gets fixes from the platform's gps/network providers.
package com.yayandroid.locationmanager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LocationManager implements LocationListener {

    static final int FAIL_PERMISSION = 1;
    static final int FAIL_NO_PROVIDER = 7;
    private static int logType;

    private final LocationBaseActivity activity;
    private final LocationConfiguration configuration;
    private final android.location.LocationManager system;
    private boolean waiting;

    LocationManager(LocationBaseActivity activity) {
        this.activity = activity;
        configuration = activity.getLocationConfiguration();
        system = (android.location.LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    public static void setLogType(int type) {
        logType = type;
    }

    public boolean isWaitingForLocation() {
        return waiting;
    }

    // This stand-in never opens a dialog (no permission rationale, GPS or settings prompts).
    public boolean isAnyDialogShowing() {
        return false;
    }

    void get() {
        // Without either location permission this stub fails at once with FAIL_PERMISSION, unlike
        // the library, which first requests the permission and can show the rationale message.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            fail(FAIL_PERMISSION);
            return;
        }
        List<String> providers = new ArrayList<>();
        for (String provider : new String[]{android.location.LocationManager.GPS_PROVIDER, android.location.LocationManager.NETWORK_PROVIDER}) {
            if (system.isProviderEnabled(provider)) {
                providers.add(provider);
            }
        }
        if (providers.isEmpty()) {
            fail(FAIL_NO_PROVIDER);
            return;
        }
        Location last = null;
        for (String provider : providers) {
            Location location = system.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        if (last != null && System.currentTimeMillis() - last.getTime() < configuration.withinTimePeriod) {
            log("last known location from " + last.getProvider());
            activity.onLocationChanged(last);
            if (!configuration.keepTracking) {
                return;
            }
        }
        // No timeout is set in this stub, so if no fix arrives, waiting stays true until stop();
        // the library instead fails with a timeout after its wait periods.
        waiting = true;
        for (String provider : providers) {
            system.requestLocationUpdates(provider, configuration.timeInterval, 0, this);
        }
    }

    void stop() {
        waiting = false;
        system.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        log("location from " + location.getProvider());
        waiting = false;
        if (!configuration.keepTracking) {
            system.removeUpdates(this);
        }
        activity.onLocationChanged(location);
    }

    private void fail(int failType) {
        log("failed: " + failType);
        activity.onLocationFailed(failType);
    }

    private static void log(String message) {
        if (logType > 0) {
            Log.d("LocationManager", message);
        }
    }
}
