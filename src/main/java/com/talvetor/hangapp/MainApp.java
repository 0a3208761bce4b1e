/*
 * The Application: screens report the screen they show and the events that happen on it here.
 */
package com.talvetor.hangapp;

import android.app.Application;
import android.util.Log;

public class MainApp extends Application {

    private static final String TAG = "MainApp";

    public void trackScreenView(String screenName) {
        Log.i(TAG, "screen: " + screenName);
    }

    public void trackEvent(String event) {
        Log.i(TAG, "event: " + event);
    }
}
