// Stands in for Google Maps' Marker: a plain local stand-in for a host service that is not on this machine.
package com.google.android.gms.maps.model;

public class Marker {

    private LatLng mPosition;

    public Marker(MarkerOptions options) {
        mPosition = options.position;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng latLng) {
        mPosition = latLng;
    }
}
