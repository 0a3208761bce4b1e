/*
 * Prompts the user to verify their profile. The action closes the prompt and launches the
 * FirebaseUI sign-in flow limited to phone-number authentication. It is started for a result with
 * RC_VERIFY_PHONE_NUMBER, so the outcome arrives in the host activity's onActivityResult under
 * that code.
 */
package com.talvetor.hangapp.activities.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.talvetor.hangapp.R;
import com.firebase.ui.auth.AuthUI;

import java.util.Collections;

public class ProfileVerificationDialog extends Dialog implements View.OnClickListener {

    /**
     * The host activity must check for this request code in onActivityResult to recognise the
     * verification result.
     */
    public static final int RC_VERIFY_PHONE_NUMBER = 3001;

    private Activity    mActivity;

    public ProfileVerificationDialog(@NonNull Context context) {
        super(context);

        // The constructor requires an Activity context. Any other Context throws
        // ClassCastException here.
        mActivity = (Activity) context;

        getWindow().setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.transparent_drawable));

        View view = getLayoutInflater().inflate(R.layout.dialog_profile_verification, null);
        view.findViewById(R.id.tvVerifyProfileAction).setOnClickListener(this);
        view.findViewById(R.id.imageCancel).setOnClickListener(this);

        setContentView(view);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId())
        {
            case R.id.imageCancel:
                dismiss();
                break;
            case R.id.tvVerifyProfileAction:
                verifyProfileAction();
                break;
        }
    }

    private void verifyProfileAction() {
        // The prompt closes before the sign-in screen starts, so it is gone when the result
        // returns.
        dismiss();
        mActivity.startActivityForResult(
            AuthUI.getInstance()
                .createSignInIntentBuilder()
                .setAvailableProviders(Collections.singletonList(
                    new AuthUI.IdpConfig.
                        Builder("phone").build()))
                .setTheme(R.style.RedTheme)
                .build(),
            RC_VERIFY_PHONE_NUMBER);
    }
}
