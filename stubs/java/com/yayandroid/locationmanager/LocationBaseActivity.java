// Stand-in for the location manager library's base activity: subclasses configure it and receive fixes or failures.
package com.yayandroid.locationmanager;

import android.location.Location;
import android.support.v7.app.AppCompatActivity;

public abstract class LocationBaseActivity extends AppCompatActivity {

    private LocationManager locationManager;

    public abstract LocationConfiguration getLocationConfiguration();

    public abstract void onLocationChanged(Location location);

    public abstract void onLocationFailed(int failType);

    public LocationManager getLocationManager() {
        if (locationManager == null) {
            locationManager = new LocationManager(this);
        }
        return locationManager;
    }

    public void getLocation() {
        getLocationManager().get();
    }

    /**
     * This only stops location updates; unlike the library's base activity, this stub passes no
     * permission or activity results on to its manager.
     */
    @Override
    protected void onDestroy() {
        if (locationManager != null) {
            locationManager.stop();
        }
        super.onDestroy();
    }
}
