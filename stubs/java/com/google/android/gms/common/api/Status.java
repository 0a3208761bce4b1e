// Stands in for Google Play services' Status: a plain local stand-in for a host service that is not on this machine.
package com.google.android.gms.common.api;

public class Status {

    private final String mStatusMessage;

    public Status(String statusMessage) {
        mStatusMessage = statusMessage;
    }

    public String getStatusMessage() {
        return mStatusMessage;
    }

    @Override
    public String toString() {
        return "Status{" + mStatusMessage + "}";
    }
}
