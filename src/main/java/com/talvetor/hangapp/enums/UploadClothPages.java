/*
 * Lists the four upload steps in order, each pairing a title string resource with its page layout
 * resource; the ordinal of each constant matches its step number.
 */
package com.talvetor.hangapp.enums;

import com.talvetor.hangapp.R;

public enum UploadClothPages {
    STEP_0(R.string.step_0, R.layout.pager_upload_cloth_step_0),
    STEP_1(R.string.step_1, R.layout.pager_upload_cloth_step_1),
    STEP_2(R.string.step_2, R.layout.pager_upload_cloth_step_2),
    STEP_3(R.string.step_3, R.layout.pager_upload_cloth_step_3);

    private int mTitleResId, mLayoutResId;

    UploadClothPages(int titleResId, int layoutResId) {
        mTitleResId = titleResId;
        mLayoutResId = layoutResId;
    }

    public int getTitleResId() { return mTitleResId; }
    public int getLayoutResId() { return mLayoutResId; }
}
