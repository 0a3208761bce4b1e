// Stands in for Google Play services' sign-in screen: a plain local stand-in for a host service that is not on this
// machine. It signs in the local test account, whose ID token the local server accepts ("google-test:<id>").
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class GoogleSignInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleSignInAccount account = new GoogleSignInAccount("2001", "google.test@hangapp.local",
                "Google Test", "google-test:2001");
        setResult(RESULT_OK, new Intent().putExtra(GoogleSignInApi.EXTRA_ACCOUNT, account));
        finish();
    }
}
