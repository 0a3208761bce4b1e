/*
 * Shows the user's notifications in a paged, pull-to-refresh list and appends alerts pushed
 * through the shared observing service while the view exists. Pages are fetched through the
 * Retrofit helper in three cases: when the network returns and the list is empty, when the next
 * page is requested, or on refresh. A successful response clears the alerts badge and gives the
 * pagination data and the items to the adapter. The static sActive flag is true between onStart
 * and onStop, so code outside the fragment can check whether the screen is started.
 */
package com.talvetor.hangapp.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvetor.hangapp.MainActivity;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.adapters.AlertsAdapter;
import com.talvetor.hangapp.interfaces.PageChangeListener;
import com.talvetor.hangapp.interfaces.RetrofitResponse;
import com.talvetor.hangapp.mData.List.ListNotificaciones;
import com.talvetor.hangapp.models.PushNotification;
import com.talvetor.hangapp.utils.ObservingService;
import com.talvetor.hangapp.utils.RecyclerViewEmptySupport;
import com.talvetor.hangapp.utils.Utils;
import com.talvetor.hangapp.utils.WrapContentLinearLayoutManager;
import com.talvetor.hangapp.utils.retrofit.RetrofitHelper;
import com.talvetor.hangapp.views.RefreshHeaderView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import jp.wasabeef.recyclerview.animators.LandingAnimator;

import retrofit2.Response;

public class AlertsFragment extends MainFragment implements Observer, PageChangeListener {
    public static final String TAG = "AlertsFragment";

    private View mView;
    private RefreshLayout mRefreshLayout;
    private AlertsAdapter mAlertsAdapter;
    /**
     * Public and static, so it reflects whichever instance was last started or stopped.
     */
    public static boolean sActive = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built once per fragment instance, with its own layout manager and an
        // empty list, so loaded alerts outlive a recreated view.
        mAlertsAdapter = new AlertsAdapter(getActivity(), new WrapContentLinearLayoutManager(getActivity()), new ArrayList<>());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_alerts, container, false);
        initView();
        // Registered under a fixed key on each view creation and removed in onDestroyView, so
        // registration lasts only as long as the view that update writes into.
        ObservingService.getInstance().addObserver("ALERTS_OBSERVER", this);
        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ObservingService.getInstance().removeObserver("ALERTS_OBSERVER", this);
    }

    @Override
    public void onResume() {
        super.onResume();
        track("Notificaciones");
    }

    @Override
    public void networkAvailable() {
        super.networkAvailable();
        // Only an empty list triggers a fetch, so reconnecting does not reload alerts that are
        // already shown.
        if (mAlertsAdapter.getItemCount() == 0) {
            getAlerts(mCurrentPage);
        }
    }

    @Override
    public void networkUnavailable() {
        super.networkUnavailable();
        Utils.displayNoInternetDialog(getActivity(), false);
    }

    @Override
    public void onNextPage(int page) {
        getAlerts(page);
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        super.onRefresh(refreshlayout);
        getAlerts(mCurrentPage);
    }

    @Override
    public void update(Observable observable, Object o) {
        // The legacy alerts screen posts null after a reset; only a pushed alert is added.
        if (o instanceof PushNotification) mAlertsAdapter.addAlert((PushNotification) o);
    }

    @Override
    public void onStart() {
        super.onStart();
        sActive = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        sActive = false;
    }

    private void initView() {
        setUpRecyclerView();
        setUpRefreshView();
    }

    private void setUpRecyclerView() {
        RecyclerViewEmptySupport recyclerView = mView.findViewById(R.id.rvAlerts);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(mAlertsAdapter.getLayoutManager());
        recyclerView.setEmptyView(mView.findViewById(R.id.llEmptyView));
        recyclerView.setAdapter(mAlertsAdapter);
        recyclerView.setItemAnimator(new LandingAnimator());
        // This fragment is passed as the first argument and the second is null, unlike
        // DiscoverFragment, which also passes itself for scroll callbacks.
        recyclerView.addOnScrollListener(setUpRvOnScrollListener(this, null));
    }

    private void setUpRefreshView() {
        mRefreshLayout = mView.findViewById(R.id.refreshLayout);
        mRefreshLayout.setRefreshHeader(new RefreshHeaderView(getContext()));
        mRefreshLayout.setOnRefreshListener(this);
    }

    private void getAlerts(int page) {
        // During a pull-to-refresh the header already shows progress, so the loader is shown only
        // for first loads and paging.
        if (!mRefreshLayout.isRefreshing()) {
            showLoader();
        }
        new RetrofitHelper().build().getAlerts(mConfig.getUserApiKey(), page, new RetrofitResponse() {
            @Override
            public void onSuccess(Response response) {
                if (mRefreshLayout.isRefreshing()) {
                    // Clearing before loadData means a refreshed page replaces the list instead of
                    // being appended after the old alerts.
                    dataRefreshed();
                } else {
                    hideLoader();
                }

                // Each successful fetch resets the stored alerts count and redraws the badge.
                updateNotificationsBadge();

                loadData(((ListNotificaciones) response.body()));
            }

            @Override
            public void onFailure(String error, int code) {
                // A failed refresh ends and keeps the alerts shown.
                if (mRefreshLayout.isRefreshing()) {
                    mRefreshLayout.finishRefresh();
                } else {
                    hideLoader();
                }
                Utils.displayErrorDialog(getActivity(), code);
            }
        });
    }

    private void dataRefreshed() {
        mAlertsAdapter.deleteAlerts();
        mRefreshLayout.finishRefresh();
    }

    private void loadData(ListNotificaciones notificationsResponse) {
        // Pagination is updated before the items are added, using the meta block of the same
        // response.
        updatePagination(notificationsResponse.meta.pagination);
        mAlertsAdapter.loadAlerts(notificationsResponse.notificaciones);
    }

    private void updateNotificationsBadge() {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            // Skipped when getActivity returns null, so the stored count is reset only when there
            // is an activity whose badge can be redrawn.
            mConfig.resetAlertsNotificationNumber();
            mainActivity.updateAlertsNotificationBadge();
        }
    }
}
