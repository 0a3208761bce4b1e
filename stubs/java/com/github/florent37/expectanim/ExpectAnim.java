/*
 * Stand-in for the ExpectAnim library: moves, scales and rotates a view from the state it has when
 * the animation first runs to the state its expectations describe. start plays it with a
 * ValueAnimator; setPercent applies a fraction of it at once.
 */
package com.github.florent37.expectanim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.util.Property;
import android.view.View;

import com.github.florent37.expectanim.core.AnimExpectation;
import com.github.florent37.expectanim.listener.AnimationEndListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ExpectAnim {
    private final List<AnimExpectation> mExpectations = new ArrayList<>();
    private final List<AnimationEndListener> mEndListeners = new ArrayList<>();
    private View mView;
    private Map<Property<View, Float>, Float> mFrom, mTo;
    private long mDuration = 300, mStartDelay;

    public ExpectAnim expect(View view) {
        mView = view;
        return this;
    }

    public ExpectAnim toBe(AnimExpectation... expectations) {
        Collections.addAll(mExpectations, expectations);
        return this;
    }

    public ExpectAnim toAnimation() {
        return this;
    }

    public ExpectAnim setDuration(long duration) {
        mDuration = duration;
        return this;
    }

    public ExpectAnim setStartDelay(long startDelay) {
        mStartDelay = startDelay;
        return this;
    }

    public void addEndListener(AnimationEndListener listener) {
        mEndListeners.add(listener);
    }

    public void start() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(animation -> setPercent(animation.getAnimatedFraction()));
        animator.setDuration(mDuration);
        animator.setStartDelay(mStartDelay);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                for (AnimationEndListener listener : mEndListeners) listener.onAnimationEnd(ExpectAnim.this);
            }
        });
        animator.start();
    }

    /** 0 leaves the view where it was when first animated, 1 puts it in the expected state. */
    public void setPercent(float percent) {
        if (mTo == null) {
            mTo = new LinkedHashMap<>();
            for (AnimExpectation expectation : mExpectations) expectation.putTargets(mView, mTo);
            mFrom = new LinkedHashMap<>();
            for (Property<View, Float> property : mTo.keySet()) mFrom.put(property, property.get(mView));
        }
        for (Map.Entry<Property<View, Float>, Float> target : mTo.entrySet()) {
            float from = mFrom.get(target.getKey());
            target.getKey().set(mView, from + (target.getValue() - from) * percent);
        }
    }
}
