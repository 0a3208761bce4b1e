// Stands in for Google Maps' OnMapReadyCallback: a plain local stand-in for a host service that is not on this machine.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
