// Stands in for Google Play services' ResultCallback: a plain local stand-in for a host service that is not on this
// machine.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
