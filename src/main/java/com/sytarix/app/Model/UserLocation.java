/*
 * Holds one position as latitude and longitude doubles, both 0.0 until set.
 */
package com.sytarix.app.Model;

public class UserLocation {
    double latitude;
    double longitude;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
