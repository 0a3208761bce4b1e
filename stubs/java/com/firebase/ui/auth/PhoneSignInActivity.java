// Stands in for FirebaseUI Auth's phone verification screen: a plain local stand-in for a host service that is not
// on this machine. It answers the phone number the intent gives, or the local test number.
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PhoneSignInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String phoneNumber = getIntent().getStringExtra(IdpResponse.EXTRA_PHONE_NUMBER);
        setResult(RESULT_OK, new Intent().putExtra(IdpResponse.EXTRA_PHONE_NUMBER,
                phoneNumber != null ? phoneNumber : "+34600000001"));
        finish();
    }
}
