package com.talvetor.hangapp.enums;

import com.talvetor.hangapp.R;

/**
 * Pages of the app intro pager in display order; the third one holds the video thumbnails.
 */
public enum AppIntroPages {
    STEP_0(R.string.app_intro_title_1, R.layout.pager_app_intro_step_0),
    STEP_1(R.string.app_intro_title_2, R.layout.pager_app_intro_step_1),
    STEP_2(R.string.app_intro_title_3, R.layout.pager_app_intro_step_2);

    private int mTitleResId, mLayoutResId;

    AppIntroPages(int titleResId, int layoutResId) {
        mTitleResId = titleResId;
        mLayoutResId = layoutResId;
    }

    public int getTitleResId() { return mTitleResId; }
    public int getLayoutResId() { return mLayoutResId; }
}
