// Stands in for Google Play services' ConnectionResult: a plain local stand-in for a host service that is not on
// this machine.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
