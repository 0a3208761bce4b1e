/*
 * A click listener that hides the soft keyboard when a layout container is tapped. Views that
 * are not a ViewGroup are ignored, so buttons and other leaf views never trigger it.
 */
package com.talvetor.hangapp.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

public class DismissKeyboardListener implements View.OnClickListener {
    Activity mAct;

    public DismissKeyboardListener(Activity act){
        mAct = act;
    }

    @Override
    public void onClick(View v){
        if(v instanceof ViewGroup) {
            hideSoftKeyboard(mAct);
        }
    }

    /**
     * Hides the soft keyboard from the activity's window; nothing happens when it is hidden.
     */
    public void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }
}
