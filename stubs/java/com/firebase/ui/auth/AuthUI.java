// Stands in for FirebaseUI Auth's AuthUI (phone verification): a plain local stand-in for a host service that is not
// on this machine. The sign-in intent opens PhoneSignInActivity through its action.
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import java.util.List;

public class AuthUI {

    public static final String PHONE_VERIFICATION_PROVIDER = "phone";
    static final String ACTION_SIGN_IN = "com.firebase.ui.auth.action.SIGN_IN";
    private static final AuthUI sInstance = new AuthUI();

    public static AuthUI getInstance() {
        return sInstance;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public void signOut(Context context) {
        // The stand-in keeps no session: each sign-in verifies the number again.
    }

    public static class IdpConfig {

        private final String mProviderId;

        private IdpConfig(String providerId) {
            mProviderId = providerId;
        }

        public static class Builder {

            private final String mProviderId;

            public Builder(String providerId) {
                mProviderId = providerId;
            }

            public IdpConfig build() {
                return new IdpConfig(mProviderId);
            }
        }
    }

    public class SignInIntentBuilder {

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> providers) {
            return this;
        }

        public SignInIntentBuilder setTheme(int theme) {
            return this;
        }

        public Intent build() {
            return new Intent(ACTION_SIGN_IN);
        }
    }
}
