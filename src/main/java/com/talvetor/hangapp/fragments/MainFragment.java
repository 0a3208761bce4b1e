/*
 * Base class for the main screens. It keeps paging state, listens for connectivity changes while
 * started, and shows or hides the activity's shared loading view and menu. Its paging state is
 * shared with subclasses: subclasses store each server pagination through updatePagination, and
 * the scroll listener reads it on every scroll to decide whether to ask for another page. The
 * network callbacks and onRefresh are hooks that subclasses override, calling super. Screen and
 * event tracking go through the application class.
 */
package com.talvetor.hangapp.fragments;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.talvetor.hangapp.Config;
import com.talvetor.hangapp.MainApp;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.interfaces.PageChangeListener;
import com.talvetor.hangapp.mData.Pagination;
import com.talvetor.hangapp.utils.NetworkStateReceiver;
import com.talvetor.hangapp.utils.RecyclerViewPager;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class MainFragment extends Fragment implements View.OnClickListener, NetworkStateReceiver.NetworkStateReceiverListener, OnRefreshListener {

    /**
     * Stays 0 until the first updatePagination call.
     */
    protected int mTotalPages;
    /**
     * Page numbers start at 1; onRefresh resets to it and updatePagination overwrites it with the
     * server's current page.
     */
    protected int mCurrentPage = 1;
    /**
     * Changes only when the shared loading view is found, and is passed to the pager so it can
     * tell a load is in progress.
     */
    protected boolean mIsLoading = false;

    protected Config mConfig;

    protected NetworkStateReceiver mNetworkStateReceiver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate, so subclasses may use it only after calling super.onCreate.
        mConfig = new Config(getContext());
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered here and unregistered in onStop, so network callbacks arrive only while the
        // fragment is started; a new receiver is made on each start.
        registerNetworkReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();

        unregisterNetworkReceiver();
    }

    @Override
    public void onClick(View view) {}

    @Override
    public void networkAvailable() {}

    @Override
    public void networkUnavailable() {}

    /**
     * Subclasses call this first and then fetch, so a refresh starts again from page 1.
     */
    @Override
    public void onRefresh(RefreshLayout refreshlayout) { mCurrentPage = 1; }

    private void registerNetworkReceiver() {
        mNetworkStateReceiver = new NetworkStateReceiver();
        mNetworkStateReceiver.addListener(this);
        getActivity().registerReceiver(mNetworkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void unregisterNetworkReceiver() {
        // Works only because onStart registered this same receiver before onStop runs.
        getActivity().unregisterReceiver(mNetworkStateReceiver);
    }

    protected RecyclerView.OnScrollListener setUpRvOnScrollListener(@Nullable final PageChangeListener pageChangeListener, @Nullable final CustomOnRvScrolled customOnRvScrolled) {
        // One pager is made per listener, so any state it keeps lasts across scroll events.
        final RecyclerViewPager recyclerViewPager = new RecyclerViewPager(pageChangeListener);
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The optional callback runs on every scroll event, before the paging check.
                if (customOnRvScrolled != null) customOnRvScrolled.onRvScrolled();

                // PAGINATION
                if (pageChangeListener != null)
                    recyclerViewPager.loadChecker(recyclerView, mIsLoading, mTotalPages, mCurrentPage);
            }
        };
    }

    @SuppressWarnings("all")
    public void showLoader() {
        if (getActivity() != null) {
            View view = getActivity().findViewById(R.id.loading);
            // When the activity has no loading view, mIsLoading is left unchanged.
            if (view != null) {
                mIsLoading = true;
                view.setVisibility(View.VISIBLE);
                view.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.expandable_show));
            }
        }
    }

    @SuppressWarnings("all")
    public void hideLoader() {
        if (getActivity() != null) {
            View view = getActivity().findViewById(R.id.loading);
            if (view != null) {
                mIsLoading = false;
                view.setVisibility(View.GONE);
                view.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.expandable_hide));
            }
        }
    }

    public void showMenu() {
        if (getActivity() != null) getActivity().findViewById(R.id.snvMainMenu).setVisibility(View.VISIBLE);
    }

    public void hideMenu() {
        if (getActivity() != null) getActivity().findViewById(R.id.snvMainMenu).setVisibility(View.GONE);
    }

    public void updatePagination(@NonNull Pagination pagination) {
        // For example, a pagination with 5 total pages and current page 2 sets mTotalPages to 5
        // and mCurrentPage to 2.
        mTotalPages = Integer.valueOf(pagination.getTotal_pages());
        mCurrentPage = Integer.valueOf(pagination.getCurrent_page());
    }

    protected void track(@NonNull String code) {
        // One code is logged both as a screen view and as an event.
        trackScreen(code);
        trackEvent(code);
    }

    /**
     * Needs an attached activity whose application is a MainApp.
     */
    protected void trackScreen(@NonNull String screen) { ((MainApp) getActivity().getApplication()).trackScreenView(screen); }

    protected void trackEvent(@NonNull String event) { ((MainApp) getActivity().getApplication()).trackEvent(event); }

    /**
     * Hook that runs on each onScrolled call of a listener built by setUpRvOnScrollListener.
     */
    interface CustomOnRvScrolled { void onRvScrolled(); }

}
