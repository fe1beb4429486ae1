/*
 * Stand-in for Google Play services Maps' CameraPosition: where the stand-in map is centred and how
 * far it zooms.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
