// Stands in for the Facebook SDK's FacebookCallback: a plain local stand-in for a host service that is not on this
// machine.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
