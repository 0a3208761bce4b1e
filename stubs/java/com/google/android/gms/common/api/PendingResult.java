// Stands in for Google Play services' PendingResult: a plain local stand-in for a host service that is not on this
// machine. The result is already known and is handed to the callback at once.
package com.google.android.gms.common.api;

public class PendingResult<R> {

    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        callback.onResult(mResult);
    }
}
