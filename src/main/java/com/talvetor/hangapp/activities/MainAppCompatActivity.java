/*
 * Serves as a base activity for the app's screens. It creates a Config in onCreate for subclasses
 * to use, and between onStart and onStop it listens for connectivity broadcasts that update static
 * flags. It also sends the toolbar home button to onBackPressed and forwards analytics calls to
 * the MainApp application object.
 */
package com.talvetor.hangapp.activities;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import com.talvetor.hangapp.Config;
import com.talvetor.hangapp.MainApp;
import com.talvetor.hangapp.utils.NetworkStateReceiver;
import com.talvetor.hangapp.utils.PermissionsHelper;

public class MainAppCompatActivity extends AppCompatActivity implements View.OnClickListener, NetworkStateReceiver.NetworkStateReceiverListener {

    //Network
    public static boolean sIsOnline = false;
    protected NetworkStateReceiver mNetworkStateReceiver;

    //Stuff
    public static boolean sActive = false;
    protected Config mConfig;
    public PermissionsHelper mPermissionsHelper;

    //Pager
    protected boolean mIsLoading = false;
    /**
     * Paging state for subclasses; page numbering starts at 1.
     */
    protected int mCurrentPage = 1;
    protected int mTotalPages;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mConfig = new Config(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        sActive = true;
        // Each onStart registers a new receiver and each onStop unregisters it, keeping
        // registration paired with the visible lifetime.
        registerNetworkReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        sActive = false;
        unregisterNetworkReceiver();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                // Consumes the home item so the superclass never sees it.
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void networkAvailable() {
        sIsOnline = true;
    }

    @Override
    public void networkUnavailable() {
        sIsOnline = false;
    }

    private void registerNetworkReceiver() {
        mNetworkStateReceiver = new NetworkStateReceiver();
        mNetworkStateReceiver.addListener(this);
        registerReceiver(mNetworkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void unregisterNetworkReceiver() {
        unregisterReceiver(mNetworkStateReceiver);
    }

    /**
     * Returns true only when the launch intent carries a non-null "KEY_PREVIOUS_ACTIVITY" string
     * extra. Missing extras give false.
     */
    protected boolean hasPreviousActivity() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return false;
        }
        String previousActivity = extras.getString("KEY_PREVIOUS_ACTIVITY");
        return previousActivity != null;
    }

    /**
     * Sends the same code both as a screen view and as an event. Both helpers cast the application
     * to MainApp.
     */
    protected void track(String code) {
        trackScreen(code);
        trackEvent(code);
    }

    protected void trackScreen(String screen) {
        ((MainApp) getApplication()).trackScreenView(screen);
    }

    protected void trackEvent(String event) {
        ((MainApp) getApplication()).trackEvent(event);
    }
}
