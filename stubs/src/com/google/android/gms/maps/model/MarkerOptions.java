/*
 * Stand-in for Google Play services Maps' MarkerOptions.
 */
package com.google.android.gms.maps.model;

/**
 * Keeps only a position and a draggable flag; the Maps MarkerOptions also takes a title, snippet,
 * icon and more, which this stub lacks.
 */
public final class MarkerOptions {

    private LatLng position;
    private boolean draggable;

    public MarkerOptions position(LatLng latLng) {
        this.position = latLng;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public boolean isDraggable() {
        return draggable;
    }
}
