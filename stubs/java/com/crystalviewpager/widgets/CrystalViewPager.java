/* Stand-in for the CrystalViewPager library: a plain ViewPager (the app only pages it). */
package com.crystalviewpager.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class CrystalViewPager extends ViewPager {
    public CrystalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
