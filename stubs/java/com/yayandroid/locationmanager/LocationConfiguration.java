// Stand-in for the location manager library's configuration: fluent settings read by LocationManager.
package com.yayandroid.locationmanager;

import com.google.android.gms.location.LocationRequest;

public class LocationConfiguration {

    boolean keepTracking;
    long withinTimePeriod;
    long timeInterval;

    public LocationConfiguration keepTracking(boolean keepTracking) {
        this.keepTracking = keepTracking;
        return this;
    }

    public LocationConfiguration setWithinTimePeriod(long millis) {
        withinTimePeriod = millis;
        return this;
    }

    public LocationConfiguration setTimeInterval(long millis) {
        timeInterval = millis;
        return this;
    }

    // The settings below concern Play Services, settings dialogs, accuracy and wait steps, which this
    // stand-in does not have: it uses the platform's providers only, so they are accepted and not kept.

    public LocationConfiguration useOnlyGPServices(boolean value) {
        return this;
    }

    public LocationConfiguration askForGooglePlayServices(boolean value) {
        return this;
    }

    public LocationConfiguration askForSettingsApi(boolean value) {
        return this;
    }

    public LocationConfiguration failOnConnectionSuspended(boolean value) {
        return this;
    }

    public LocationConfiguration failOnSettingsApiSuspended(boolean value) {
        return this;
    }

    public LocationConfiguration doNotUseGooglePlayServices(boolean value) {
        return this;
    }

    public LocationConfiguration askForEnableGPS(boolean value) {
        return this;
    }

    public LocationConfiguration setMinAccuracy(float meters) {
        return this;
    }

    public LocationConfiguration setWaitPeriod(int providerType, long millis) {
        return this;
    }

    public LocationConfiguration setLocationRequest(LocationRequest request) {
        return this;
    }

    public LocationConfiguration setGPSMessage(String message) {
        return this;
    }

    public LocationConfiguration setRationalMessage(String message) {
        return this;
    }
}
