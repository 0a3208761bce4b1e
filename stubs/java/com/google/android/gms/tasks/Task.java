// Stands in for Google Play services' Task: a plain local stand-in for a host service that is not on this machine.
// It is created already complete, with a result or the exception that stopped it.
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<TResult> {

    private final TResult mResult;
    private final Exception mException;

    public Task(TResult result, Exception exception) {
        mResult = result;
        mException = exception;
    }

    public boolean isSuccessful() {
        return mException == null;
    }

    public TResult getResult() {
        return mResult;
    }

    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }
}
