/*
 * Serves a fixed set of four slide fragments to a ViewPager, with an empty slide at each end
 * around two intro slides.
 */
package com.talvetor.hangapp.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import com.talvetor.hangapp.fragments.appintro.EmptySlide;
import com.talvetor.hangapp.fragments.appintro.IntroSlide1;
import com.talvetor.hangapp.fragments.appintro.IntroSlide2;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class AppIntroViewPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Must match the number of fragments added to mFragments below; a larger count would make
     * getItem index past the end of the list.
     */
    private static final int SLIDES_COUNT = 4;

    public AppIntroViewPagerAdapter(FragmentManager fm, View parentView) {
        super(fm);
        mParentView = parentView;
    }

    public View mParentView;

    private List<Fragment> mFragments = new ArrayList<Fragment>() {{
        add(new EmptySlide());
        add(new IntroSlide1());
        add(new IntroSlide2());
        add(new EmptySlide());
    }};

    @Override
    public Fragment getItem(int i) {
        // Returns the same pre-built instances on every call rather than creating new fragments.
        return mFragments.get(i);
    }

    @Override
    public int getCount() {
        return SLIDES_COUNT;
    }
}
