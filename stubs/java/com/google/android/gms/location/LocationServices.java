// Stands in for Google Play services' LocationServices: a plain local stand-in for a host service that is not on
// this machine.
package com.google.android.gms.location;

import android.app.Activity;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
