/*
 * Second intro slide. Both images are hidden when its view is created, and they play only when the
 * parent calls startAnimations. The first such call also restarts the parent dialog's right-arrow
 * animation with 3000; later calls replay the images only.
 */
package com.talvetor.hangapp.fragments.appintro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvetor.hangapp.R;
import com.talvetor.hangapp.activities.dialogs.AppIntroSlidesDialog;
import com.talvetor.hangapp.utils.AnimationsHelper;
import com.daimajia.androidanimations.library.Techniques;
import com.github.florent37.expectanim.core.Expectations;

/**
 * First animation - ivAppIntro3
 * Second animation - ivAppIntro4
 */
public class IntroSlide2 extends Fragment {

    private View mView;

    /**
     * Cleared after the first startAnimations call, so the parent's arrow is restarted only once.
     */
    private boolean mFirstTimeRun = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_app_intro_slide_2, container, false);
        hideAnimations();

        return mView;
    }

    public void hideAnimations() {
        hideFirstAnimation();
        hideSecondAnimation();
    }

    /**
     * Called from outside, after onCreateView, because the image views are found through mView.
     */
    public void startAnimations() {
        startFirstAnimation();
        startSecondAnimation();
        startParentRightArrowAnimation();
    }

    private void hideFirstAnimation() { AnimationsHelper.hideView(mView.findViewById(R.id.ivAppIntro3), Expectations.scale(0f, 0f)); }

    private void hideSecondAnimation() {
        // The second image starts shrunk to zero, off the bottom and start edges, and flipped
        // vertically.
        AnimationsHelper.hideView(mView.findViewById(R.id.ivAppIntro4),
                                  Expectations.scale(0f, 0f),
                                  Expectations.outOfScreen(Gravity.BOTTOM),
                                  Expectations.outOfScreen(Gravity.START),
                                  Expectations.flippedVertically());
    }

    private void startFirstAnimation() { AnimationsHelper.animateView(mView.findViewById(R.id.ivAppIntro3), 800, 500, Techniques.Swing, 0); }

    /**
     * Passes no animation technique, unlike the first image.
     */
    private void startSecondAnimation() { AnimationsHelper.animateView(mView.findViewById(R.id.ivAppIntro4), 2000, 1500, null, 0); }

    private void startParentRightArrowAnimation() {
        // The parent fragment must be an AppIntroSlidesDialog; its arrow animation is stopped and
        // then started again with 3000.
        if (mFirstTimeRun) {
            ((AppIntroSlidesDialog) getParentFragment()).stopRightArrowAnimation();
            ((AppIntroSlidesDialog) getParentFragment()).startRightArrowAnimation(3000);
            mFirstTimeRun = false;
        }
    }

}
