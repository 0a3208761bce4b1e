/*
 * Supplies a five-page pager in which every page is a new AllTruequesFragment. getCount fixes the
 * count at five, and any position, in range or not, yields the same kind of fragment.
 */
package com.talvetor.hangapp.mAdapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.talvetor.hangapp.UI.Fragments.TruequesFragments.AllTruequesFragment;

public class PagerTruequesAdapter extends FragmentPagerAdapter {

    public PagerTruequesAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        // FragmentPagerAdapter keeps the fragments it creates in the FragmentManager, so getItem
        // runs only for a page that has no fragment yet.
        switch (position) {
            case 0:
                return AllTruequesFragment.newInstance();
            case 1:
                return AllTruequesFragment.newInstance();
            case 2:
                return AllTruequesFragment.newInstance();
            case 3:
                return AllTruequesFragment.newInstance();
            case 4:
                return AllTruequesFragment.newInstance();
            default:
                return AllTruequesFragment.newInstance();
        }

    }

    @Override
    public int getCount() {
        return 5;
    }
}
