// Stands in for FirebaseUI Auth's IdpResponse: a plain local stand-in for a host service that is not on this machine.
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {

    static final String EXTRA_PHONE_NUMBER = "phone_number";
    static final String EXTRA_ERROR_CODE = "error_code";

    private final String mPhoneNumber;
    private final int mErrorCode;

    private IdpResponse(String phoneNumber, int errorCode) {
        mPhoneNumber = phoneNumber;
        mErrorCode = errorCode;
    }

    public static IdpResponse fromResultIntent(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_PHONE_NUMBER)) {
            return null;
        }
        return new IdpResponse(data.getStringExtra(EXTRA_PHONE_NUMBER), data.getIntExtra(EXTRA_ERROR_CODE, 0));
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
