// Stand-in for the Play Services location request: the app only passes a new one into its location settings.
package com.google.android.gms.location;

public class LocationRequest {
}
