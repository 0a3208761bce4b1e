// Stands in for Google Play services' tasks OnCompleteListener: a plain local stand-in for a host service that is
// not on this machine.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
