/*
 * First intro slide. When its view is created, it hides both images, copies the distance text from
 * the host activity and plays the first image's animation. It then checks location permission. If
 * the permission is already granted, the second image plays after 2 s. Otherwise the permission is
 * requested after 2.5 s, and the second image plays only if the user accepts. Starting the second
 * animation also makes the parent dialog start its right-arrow animation.
 */
package com.talvetor.hangapp.fragments.appintro;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvetor.hangapp.R;
import com.talvetor.hangapp.activities.dialogs.AppIntroSlidesDialog;
import com.talvetor.hangapp.utils.AnimationsHelper;
import com.talvetor.hangapp.utils.PermissionsHelper;
import com.daimajia.androidanimations.library.Techniques;
import com.github.florent37.expectanim.core.Expectations;

/**
 * First animation - ivAppIntro1
 * Second animation - ivAppIntro2, once the user has location permission.
 */
public class IntroSlide1 extends Fragment {

    private View mView;
    /**
     * Made only when a permission request is sent, so it stays null when the permission was
     * already granted.
     */
    private PermissionsHelper mPermissionsHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_app_intro_slide_1, container, false);
        // Both images are moved off-screen or shrunk before any animation, so they can animate
        // into view.
        hideAnimations();
        setDistanceTextView();
        // Starting the first animation also starts the permission check, so both delays are
        // counted from view creation.
        startFirstAnimation();

        return mView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Passes the result to the helper so that the callback set in requestLocationPermission
        // gets the user's answer.
        if (mPermissionsHelper != null) mPermissionsHelper.getHelper().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void hideAnimations() {
        hideFirstAnimation();
        hideSecondAnimation();
    }

    private void hideFirstAnimation() {
        AnimationsHelper.hideView(mView.findViewById(R.id.ivAppIntro1), Expectations.outOfScreen(Gravity.START));
    }

    private void hideSecondAnimation() {
        // The second image starts off the top and end edges and scaled to zero.
        AnimationsHelper.hideView(mView.findViewById(R.id.ivAppIntro2), Expectations.outOfScreen(Gravity.TOP), Expectations.outOfScreen(Gravity.END), Expectations.scale(0f, 0f));
    }

    private void startFirstAnimation() {
        AnimationsHelper.animateView(mView.findViewById(R.id.ivAppIntro1), 500, 300, Techniques.Tada, 0);
        checkLocationPermissions();
    }

    private void startSecondAnimation() {
        // The parent fragment must be an AppIntroSlidesDialog, or the cast just below fails.
        AnimationsHelper.animateView(mView.findViewById(R.id.ivAppIntro2), 500, 1200, Techniques.Pulse, 3);
        ((AppIntroSlidesDialog) getParentFragment()).startRightArrowAnimation(2500);
    }

    private void checkLocationPermissions() {
        // With permission already granted the second image plays after 2 s, if the slide is still
        // shown; without it the request comes after 2.5 s, so the first animation can finish.
        if (PermissionsHelper.hasPermissions(getContext(), PermissionsHelper.LOCATION_PERMISSION)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() { if (isAdded()) startSecondAnimation(); }
            }, 2000);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() { requestLocationPermission(); }
            }, 2500);
        }
    }

    private void requestLocationPermission() {
        // The slide may have left its parent during the 2.5 s delay, and a request then is
        // skipped.
        if (isAdded()) {
            mPermissionsHelper = new PermissionsHelper(this, PermissionsHelper.LOCATION_PERMISSION);
            mPermissionsHelper.request(new PermissionsHelper.PermissionCallback() {
                @Override
                public void onAction(boolean accept) {
                    // A refusal leaves the second image hidden.
                    if (accept) startSecondAnimation();
                }
            });
        }
    }

    private void setDistanceTextView() {
        TextView tvFragmentClothDistanceText = mView.findViewById(R.id.tvClothDistanceText);
        // The same id is looked up in the host activity; the text is copied only when both views
        // exist.
        TextView tvActivityClothDistanceText = getActivity().findViewById(R.id.tvClothDistanceText);

        if (tvFragmentClothDistanceText != null && tvActivityClothDistanceText != null)
            tvFragmentClothDistanceText.setText(tvActivityClothDistanceText.getText());
    }

}
