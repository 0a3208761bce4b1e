// Stands in for Google Play services' GoogleSignInAccount: a plain local stand-in for a host service that is not on
// this machine.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.net.Uri;

import java.io.Serializable;

public class GoogleSignInAccount implements Serializable {

    private final String mId;
    private final String mEmail;
    private final String mDisplayName;
    private final String mIdToken;

    GoogleSignInAccount(String id, String email, String displayName, String idToken) {
        mId = id;
        mEmail = email;
        mDisplayName = displayName;
        mIdToken = idToken;
    }

    public String getId() {
        return mId;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getIdToken() {
        return mIdToken;
    }

    public String getServerAuthCode() {
        return null;
    }

    public Account getAccount() {
        return new Account(mEmail, "com.google");
    }

    public Uri getPhotoUrl() {
        return null;
    }
}
