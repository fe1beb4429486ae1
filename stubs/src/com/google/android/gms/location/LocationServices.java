/*
 * Stand-in for Google Play services' LocationServices (Play services can't be had here): only the
 * API token that a GoogleApiClient is built with.
 */
package com.google.android.gms.location;

public class LocationServices {

    public static final Object API = new Object();
}
