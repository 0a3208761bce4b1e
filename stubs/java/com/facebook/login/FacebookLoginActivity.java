// Stands in for the Facebook SDK's login screen: a plain local stand-in for a host service that is not on this
// machine. It signs in the local test account, whose token the local server accepts ("facebook-test:<id>").
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;

import java.util.Date;

public class FacebookLoginActivity extends Activity {

    public static final String USER_ID = "1001";
    public static final String EMAIL = "facebook.test@hangapp.local";
    public static final String FIRST_NAME = "Facebook";
    public static final String LAST_NAME = "Test";
    static final String EXTRA_ACCESS_TOKEN = "access_token";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccessToken token = new AccessToken("facebook-test:" + USER_ID, USER_ID,
                new Date(System.currentTimeMillis() + 60L * 24 * 60 * 60 * 1000));
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCESS_TOKEN, token));
        finish();
    }
}
