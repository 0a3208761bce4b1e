// Stands in for Google Maps' UiSettings: a plain local stand-in for a host service that is not on this machine.
package com.google.android.gms.maps;

public class UiSettings {

    private boolean mZoomControlsEnabled;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
    }
}
