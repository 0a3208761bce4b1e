/*
 * Enum that pairs each page of the e-mail login pager with its title string and form layout; the
 * declaration order gives the page order, so LOGIN comes before REGISTER.
 */
package com.talvetor.hangapp.enums;

import com.talvetor.hangapp.R;

/**
 * Pages of the e-mail login pager in display order.
 */
public enum EmailLoginPages {
    LOGIN(R.string.email_login_title, R.layout.component_email_login_login_form),
    REGISTER(R.string.email_register_title, R.layout.component_email_login_register_form);

    private int mTitleResId, mLayoutResId;

    EmailLoginPages(int titleResId, int layoutResId) {
        mTitleResId = titleResId;
        mLayoutResId = layoutResId;
    }

    public int getTitleResId() { return mTitleResId; }
    public int getLayoutResId() { return mLayoutResId; }
}
