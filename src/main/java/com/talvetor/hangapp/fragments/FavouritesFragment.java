/*
 * Shows the user's favourite clothes in a two-column staggered grid, fetched page by page from the
 * favourites endpoint with the user's API key. A fetch starts in three ways: the network becomes
 * available while the list is empty, the user pulls to refresh, or the inherited scroll listener
 * asks for the next page through onNextPage. Each fetch shows either the shared loader or the
 * refresh header. On success it hides whichever is shown, stores the new pagination and appends
 * the page's items 200 ms later. A successful refresh first empties the adapter, so the refreshed
 * first page replaces the old list instead of adding to it.
 */
package com.talvetor.hangapp.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvetor.hangapp.R;
import com.talvetor.hangapp.adapters.ClothesAdapter;
import com.talvetor.hangapp.interfaces.PageChangeListener;
import com.talvetor.hangapp.interfaces.RetrofitResponse;
import com.talvetor.hangapp.mData.List.ListProducts;
import com.talvetor.hangapp.utils.RecyclerViewEmptySupport;
import com.talvetor.hangapp.utils.Utils;
import com.talvetor.hangapp.utils.retrofit.RetrofitHelper;
import com.talvetor.hangapp.views.RefreshHeaderView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.animators.LandingAnimator;

import retrofit2.Response;

public class FavouritesFragment extends MainFragment implements PageChangeListener {

    public static final String TAG = "FavouritesFragment";
    /**
     * Static, so it is shared by every instance; it is true only between onStart and onStop.
     */
    public static boolean sActive = false;

    private View mView;
    private RefreshLayout mRefreshLayout;
    private ClothesAdapter mClothesAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is built in onCreate and keeps its own layout manager, which
        // setUpRecyclerView later takes from it.
        mClothesAdapter = new ClothesAdapter(this, new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL), new ArrayList<>());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_favourites, container, false);
        // initView looks up child views through mView, so the layout must be inflated first.
        initView();

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();

        track("Favoritos");
    }

    @Override
    public void networkAvailable() {
        super.networkAvailable();

        // Data is loaded only when the list is empty, so regaining the network does not reload
        // clothes that are already shown.
        if (mClothesAdapter.getItemCount() == 0) getClothes(mCurrentPage);
    }

    @Override
    public void networkUnavailable() {
        super.networkUnavailable();

        Utils.displayNoInternetDialog(getActivity(), false);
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

    @Override
    public void onNextPage(int page) { getClothes(page); }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // The base method sets mCurrentPage to 1, so the fetch below always loads the first page.
        super.onRefresh(refreshlayout);

        getClothes(mCurrentPage);
    }

    private void initView() {
        setUpRecyclerView();
        setUpRefreshView();
    }

    private void setUpRecyclerView() {
        RecyclerViewEmptySupport recyclerView = mView.findViewById(R.id.rvFavourites);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(mClothesAdapter.getLayoutManager());
        recyclerView.setEmptyView(mView.findViewById(R.id.llEmptyView));
        recyclerView.setAdapter(mClothesAdapter);
        recyclerView.setItemAnimator(new LandingAnimator());
        // This fragment is the page listener, which turns on paging in the listener, and no extra
        // per-scroll callback is given.
        recyclerView.addOnScrollListener(setUpRvOnScrollListener(this, null));
    }

    private void setUpRefreshView() {
        mRefreshLayout = (SmartRefreshLayout) mView.findViewById(R.id.refreshLayout);
        mRefreshLayout.setRefreshHeader(new RefreshHeaderView(getContext()));
        // Pull-to-refresh gesture calls onRefresh on this fragment.
        mRefreshLayout.setOnRefreshListener(this);
    }

    private void getClothes(int nextPage) {
        // During a pull-to-refresh the header already shows progress, so the shared loader is
        // shown only for other loads.
        if (!mRefreshLayout.isRefreshing()) showLoader();
        new RetrofitHelper().build().getFavourites(mConfig.getUserApiKey(), nextPage, new RetrofitResponse() {
            @Override
            public void onSuccess(Response response) {
                hideLoaders();
                // The body is cast to ListProducts and passed to loadData, which reads its
                // pagination and clothes.
                loadData((ListProducts) response.body());
            }

            @Override
            public void onFailure(String error, int code) {
                // A failed refresh ends and keeps the clothes shown.
                if (mRefreshLayout.isRefreshing()) mRefreshLayout.finishRefresh();
                else hideLoader();
                Utils.displayErrorDialog(getActivity(), code);
            }
        });
    }

    private void hideLoaders() {
        // Decides which indicator to dismiss; only the refresh path also clears the old items.
        if (mRefreshLayout.isRefreshing()) dataRefreshed();
        else hideLoader();
    }

    private void dataRefreshed() {
        // Deleting here, before loadData appends the new page, keeps a refresh from duplicating
        // items.
        mClothesAdapter.deleteClothes();
        mRefreshLayout.finishRefresh();
    }

    private void loadData(@NonNull final ListProducts clothesResponse) {
        // Pagination is stored straight away, so the scroll pager sees the new current and total
        // pages before the items appear.
        updatePagination(clothesResponse.meta.pagination);

        // The items are added 200 ms after the pagination update, not at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mClothesAdapter.loadClothes(clothesResponse.clothes);
            }
        }, 200);
    }

}
