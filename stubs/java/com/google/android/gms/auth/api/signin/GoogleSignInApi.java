// Stands in for Google Play services' GoogleSignInApi: a plain local stand-in for a host service that is not on this
// machine. Sign-in goes through GoogleSignInActivity, which answers the local test account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    static final String EXTRA_ACCOUNT = "account";

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(client.getContext(), GoogleSignInActivity.class);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        GoogleSignInAccount account = data == null ? null
                : (GoogleSignInAccount) data.getSerializableExtra(EXTRA_ACCOUNT);
        return new GoogleSignInResult(account, new Status(account != null ? "Signed in" : "Sign-in cancelled"));
    }

    public PendingResult<Status> revokeAccess(GoogleApiClient client) {
        return new PendingResult<>(new Status("Access revoked"));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(new Status("Signed out"));
    }
}
