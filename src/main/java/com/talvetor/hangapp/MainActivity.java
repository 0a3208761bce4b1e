/*
 * The hub and launcher. A toolbar (logo, title, search and filters), the side menu
 * (NavigationDrawerFragment with the user header) and the bottom bar that swaps Discover,
 * Favourites, Alerts and Chats in mainContent. The last three need a logged-in user; without one
 * they open LoginActivity. Results of the screens the tabs open come back here and are handed on.
 */
package com.talvetor.hangapp;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvetor.hangapp.UI.Fragments.NavigationDrawerFragment;
import com.talvetor.hangapp.activities.LoginActivity;
import com.talvetor.hangapp.activities.MainAppCompatActivity;
import com.talvetor.hangapp.activities.SearchActivity;
import com.talvetor.hangapp.activities.dialogs.DiscoverFiltersDialog;
import com.talvetor.hangapp.fragments.AlertsFragment;
import com.talvetor.hangapp.fragments.ChatsFragment;
import com.talvetor.hangapp.fragments.DiscoverFragment;
import com.talvetor.hangapp.fragments.FavouritesFragment;
import com.talvetor.hangapp.interfaces.ActionHandler;
import com.talvetor.hangapp.utils.alarms.AlarmHelper;
import com.talvetor.hangapp.utils.gcm.GCMDeviceRegisterHelper;
import com.talvetor.hangapp.views.spacenavigation.SpaceNavigationView;

public class MainActivity extends MainAppCompatActivity {

    /**
     * The tab indexes double as child positions in the bottom bar: onCreate gives child i the
     * index i, and showTab reads the title from the child at that index, so these values must
     * follow the order of the bar's children.
     */
    public static final int TAB_DISCOVER = 0;
    public static final int TAB_FAVOURITES = 1;
    public static final int TAB_ALERTS = 2;
    public static final int TAB_CHATS = 3;

    public Toolbar toolbar;
    /**
     * Set by showTab so that exactly one of isHome, isFav, isNotis and isChats is true for the
     * shown tab, and isMenu is cleared each time; onResume reads isHome.
     */
    public boolean isMenu, isHome, isFav, isNotis, isChats;

    private SpaceNavigationView mMainMenu;
    /**
     * Stays -1 until the first showTab; reloadTab sends -1 to its default branch, which builds
     * Discover.
     */
    private int mCurrentTab = -1;
    private BroadcastReceiver mRegistrationReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // One timestamp feeds both settings. The first-open time is written only while it still
        // holds -1, so it keeps the very first launch, while the last-open time moves on every
        // create.
        long now = System.currentTimeMillis();
        if (mConfig.getFirstAppOpenedTime() == -1) mConfig.setFirstAppOpenedTime(now);
        mConfig.setLastAppOpenedTime(now);
        new AlarmHelper(this).setUp();
        // The device token the log-in screens send is fetched here and stored by this receiver.
        mRegistrationReceiver = GCMDeviceRegisterHelper.registerDevice(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The built-in title is hidden because showTab writes the tab name into the toolbar_title
        // view instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        NavigationDrawerFragment drawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);

        findViewById(R.id.imageLupa).setOnClickListener(this);
        findViewById(R.id.ivFilters).setOnClickListener(this);

        mMainMenu = (SpaceNavigationView) findViewById(R.id.snvMainMenu);
        for (int i = 0; i < mMainMenu.getChildCount(); i++) {
            // Copying i into a final local gives each listener its own index, since the anonymous
            // class cannot capture the changing loop variable.
            final int tab = i;
            mMainMenu.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showTab(tab);
                }
            });
        }

        // Discover opens first; it is the only tab that needs no login.
        showTab(TAB_DISCOVER);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver listens only between onResume and onPause, for the two actions
        // "RegistrationSuccess" and "RegistrationError"; registering here and unregistering in
        // onPause keeps the pair balanced.
        IntentFilter registration = new IntentFilter("RegistrationSuccess");
        registration.addAction("RegistrationError");
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationReceiver, registration);
        // Badges are redrawn on every resume, since the counts kept in mConfig can change while
        // another screen is in front.
        updateAlertsNotificationBadge();
        updateChatsNotificationBadge();
        // The flag is cleared even when Discover is not showing, so the pending reload is dropped:
        // with the flag set and Favourites open, onResume clears it and reloads nothing.
        if (mConfig.getNeedReloadDiscover()) {
            mConfig.setNeedReloadDiscover(false);
            if (isHome) reloadTab();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationReceiver);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageLupa:
                startActivity(new Intent(this, SearchActivity.class));
                break;
            case R.id.ivFilters:
                // The dialog's callback reopens Discover through showTab, which builds a fresh
                // DiscoverFragment.
                new DiscoverFiltersDialog(this, new ActionHandler() {
                    @Override
                    public void onAction() {
                        showTab(TAB_DISCOVER);
                    }
                }).show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cloth opened from a grid was changed (204) or deleted (205): the grid loads again.
        if (requestCode == 105 && (resultCode == 204 || resultCode == 205)) {
            reloadTab();
        }
    }

    /**
     * Shows a bottom bar tab. The tabs past Discover need a logged-in user.
     */
    public void showTab(int tab) {
        // The login check returns before any state changes, so the previous tab, title and flags
        // stay as they were.
        if (tab != TAB_DISCOVER && !mConfig.getIsLogged()) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        isHome = tab == TAB_DISCOVER;
        isFav = tab == TAB_FAVOURITES;
        isNotis = tab == TAB_ALERTS;
        isChats = tab == TAB_CHATS;
        isMenu = false;
        // Search, filters and logo show only on Discover; INVISIBLE rather than GONE keeps their
        // space in the toolbar.
        int visibility = isHome ? View.VISIBLE : View.INVISIBLE;
        findViewById(R.id.imageLupa).setVisibility(visibility);
        findViewById(R.id.ivFilters).setVisibility(visibility);
        findViewById(R.id.toolbar_logo).setVisibility(visibility);
        ((TextView) findViewById(R.id.toolbar_title)).setText(((TextView) ((ViewGroup) mMainMenu.getChildAt(tab)).getChildAt(1)).getText());
        mMainMenu.changeCurrentItem(tab);
        mCurrentTab = tab;
        // Runs even when the current tab is picked again, so reselecting a tab reloads it.
        reloadTab();
    }

    /**
     * Builds a new fragment for mCurrentTab on every call and swaps it into mainContent, dropping
     * the old one and its state; this is how onActivityResult and onResume force a reload.
     */
    private void reloadTab() {
        Fragment fragment;
        switch (mCurrentTab) {
            case TAB_FAVOURITES:
                fragment = new FavouritesFragment();
                break;
            case TAB_ALERTS:
                fragment = new AlertsFragment();
                break;
            case TAB_CHATS:
                fragment = new ChatsFragment();
                break;
            default:
                fragment = new DiscoverFragment();
        }
        // commit() only schedules the transaction, so the new fragment is not attached yet when
        // this method returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.mainContent, fragment).commit();
    }

    /**
     * Shows the loading view; hideLoader sets it GONE again.
     */
    public void showLoader() {
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
    }

    public void hideLoader() {
        findViewById(R.id.loading).setVisibility(View.GONE);
    }

    /**
     * Colours the mainContent container that holds the tab fragment.
     */
    public void changeBackground(int color) {
        findViewById(R.id.mainContent).setBackgroundColor(color);
    }

    public void updateAlertsNotificationBadge() {
        updateBadge(R.id.tvAlertsBadge, mConfig.getAlertsNotificationNumber());
    }

    public void updateChatsNotificationBadge() {
        updateBadge(R.id.tvChatsBadge, mConfig.getChatsNotificationNumber());
    }

    /**
     * A count of 0 or less hides the badge: 3 shows "3", while 0 sets it GONE; the text is updated
     * either way.
     */
    private void updateBadge(int badgeId, int count) {
        TextView badge = (TextView) findViewById(badgeId);
        badge.setText(String.valueOf(count));
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}
