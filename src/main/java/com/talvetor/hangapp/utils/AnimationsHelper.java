/*
 * Static helpers built on ExpectAnim and YoYo. hideView puts a view into a changed state at once,
 * and animateView later brings it back. hideView is meant to run first; animateView then returns
 * the view to its original position, scale and rotation, and can chain an attention effect.
 */
package com.talvetor.hangapp.utils;

import android.support.annotation.Nullable;
import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.florent37.expectanim.ExpectAnim;
import com.github.florent37.expectanim.core.AnimExpectation;
import com.github.florent37.expectanim.core.Expectations;
import com.github.florent37.expectanim.listener.AnimationEndListener;

public class AnimationsHelper {

    /**
     * A duration of 0 applies the passed expectations at once, with no visible transition. Those
     * expectations decide what the hidden state is.
     */
    public static void hideView(View view, AnimExpectation... animations) {
        ExpectAnim hideAnimation = new ExpectAnim()
                .expect(view)
                .toBe(animations)
                .toAnimation();

        hideAnimation.setDuration(0).start();
    }

    public static void animateView(final View view, int startDelay, int duration,
                                   @Nullable final Techniques endAnimation, final int repeatCount) {

        ExpectAnim returnAnimation = new ExpectAnim()
                .expect(view)
                .toBe(Expectations.atItsOriginalPosition(), Expectations.atItsOriginalScale(),
                        Expectations.atItsOriginalRotation())
                .toAnimation()
                .setStartDelay(startDelay)
                .setDuration(duration);

        // The end technique plays only after the return animation finishes, repeated repeatCount
        // times by YoYo. When it is null, nothing follows the animation.
        if (endAnimation != null) {
            returnAnimation.addEndListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(ExpectAnim expectAnim) {
                    YoYo.with(endAnimation)
                            .repeat(repeatCount).playOn(view);
                }
            });
        }
        returnAnimation.start();
    }
}
