/* Stand-in for the ExpectAnim library: one expected end state of a view, as target property values. */
package com.github.florent37.expectanim.core;

import android.util.Property;
import android.view.View;

import java.util.Map;

public abstract class AnimExpectation {
    /** Puts the value each property of the view must reach into targets. */
    public abstract void putTargets(View view, Map<Property<View, Float>, Float> targets);
}
