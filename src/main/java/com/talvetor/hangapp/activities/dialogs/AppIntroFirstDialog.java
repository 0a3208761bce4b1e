/*
 * Shows a non-cancelable intro prompt over an activity that either opens the intro slides or
 * closes. Building the dialog records in Config that the intro has been displayed. The flag is set
 * before show() and whichever button is pressed. Choosing the slides starts AppIntroActivity from
 * the host activity and then dismisses this dialog.
 */
package com.talvetor.hangapp.activities.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.talvetor.hangapp.Config;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.activities.AppIntroActivity;

public class AppIntroFirstDialog extends Dialog implements View.OnClickListener {

    private AppCompatActivity mActivity;

    public AppIntroFirstDialog(@NonNull AppCompatActivity activity) {
        super(activity);

        // Back presses and outside taps are ignored, so the dialog closes only through the cancel
        // image or the slides action wired below.
        setCancelable(false);

        mActivity = activity;

        getWindow().setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.transparent_drawable));

        View view = getLayoutInflater().inflate(R.layout.dialog_app_intro, null);
        view.findViewById(R.id.llDisplaySlides).setOnClickListener(this);
        view.findViewById(R.id.imageCancel).setOnClickListener(this);

        // Written at construction time, so the intro counts as shown even if the dialog is never
        // displayed or is closed at once.
        new Config(mActivity).setAppIntroDisplayed(true);

        setContentView(view);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId())
        {
            case R.id.imageCancel:
                dismiss();
                break;
            case R.id.llDisplaySlides:
                displayAppIntroSlides();
                break;
        }
    }

    private void displayAppIntroSlides() {
        mActivity.startActivity(new Intent(mActivity, AppIntroActivity.class));
        dismiss();
    }
}
