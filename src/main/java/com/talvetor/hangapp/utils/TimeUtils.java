package com.talvetor.hangapp.utils;

import android.text.format.DateUtils;

/**
 * Time texts shown to the user.
 */
public class TimeUtils {

    /**
     * For example "hace 5 minutos", in the device language.
     */
    public static CharSequence getRelativeTime(long time) {
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
    }
}
