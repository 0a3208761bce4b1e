/* Stand-in for the ExpectAnim library: the expected end states the app asks for. */
package com.github.florent37.expectanim.core;

import android.util.DisplayMetrics;
import android.util.Property;
import android.view.Gravity;
import android.view.View;

import java.util.Map;

public class Expectations {

    public static AnimExpectation atItsOriginalPosition() {
        return values(View.TRANSLATION_X, 0f, View.TRANSLATION_Y, 0f);
    }

    public static AnimExpectation atItsOriginalScale() {
        return scale(1f, 1f);
    }

    public static AnimExpectation atItsOriginalRotation() {
        return values(View.ROTATION, 0f, View.ROTATION_X, 0f);
    }

    public static AnimExpectation flippedVertically() {
        return values(View.ROTATION_X, 180f);
    }

    public static AnimExpectation scale(float scaleX, float scaleY) {
        return values(View.SCALE_X, scaleX, View.SCALE_Y, scaleY);
    }

    /** Moves the view a whole screen towards the given edge, so it ends outside the screen. */
    public static AnimExpectation outOfScreen(final int gravity) {
        return new AnimExpectation() {
            @Override
            public void putTargets(View view, Map<Property<View, Float>, Float> targets) {
                DisplayMetrics screen = view.getResources().getDisplayMetrics();
                int absolute = Gravity.getAbsoluteGravity(gravity, view.getLayoutDirection());
                switch (absolute & Gravity.HORIZONTAL_GRAVITY_MASK) {
                    case Gravity.LEFT: targets.put(View.TRANSLATION_X, (float) -screen.widthPixels); break;
                    case Gravity.RIGHT: targets.put(View.TRANSLATION_X, (float) screen.widthPixels); break;
                }
                switch (absolute & Gravity.VERTICAL_GRAVITY_MASK) {
                    case Gravity.TOP: targets.put(View.TRANSLATION_Y, (float) -screen.heightPixels); break;
                    case Gravity.BOTTOM: targets.put(View.TRANSLATION_Y, (float) screen.heightPixels); break;
                }
            }
        };
    }

    /** Property/value pairs, e.g. values(View.SCALE_X, 1f, View.SCALE_Y, 1f). */
    @SuppressWarnings("unchecked")
    private static AnimExpectation values(final Object... pairs) {
        return new AnimExpectation() {
            @Override
            public void putTargets(View view, Map<Property<View, Float>, Float> targets) {
                for (int i = 0; i < pairs.length; i += 2) {
                    targets.put((Property<View, Float>) pairs[i], (Float) pairs[i + 1]);
                }
            }
        };
    }
}
