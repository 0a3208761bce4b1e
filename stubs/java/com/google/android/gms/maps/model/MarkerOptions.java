// Stands in for Google Maps' MarkerOptions: a plain local stand-in for a host service that is not on this machine.
package com.google.android.gms.maps.model;

public class MarkerOptions {

    LatLng position;
    boolean draggable;

    public MarkerOptions position(LatLng latLng) {
        position = latLng;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }
}
