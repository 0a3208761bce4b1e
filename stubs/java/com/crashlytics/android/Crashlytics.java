/* Stand-in for Crashlytics: logs the exception with android.util.Log instead of reporting it. */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logException", throwable);
    }
}
