/*
 * Shows nearby clothes in a two-column staggered grid with pull-to-refresh and paging, and labels
 * the distance to the first visible item. Each fetch sends the user's stored coordinates, the
 * page, an optional sex filter and the order to the discover endpoint. On success the pagination
 * is updated at once and the clothes are added 200 ms later, followed by a distance update and, if
 * it has not been displayed, the app intro dialog. Scrolling calls onRvScrolled, which recomputes
 * that distance from the stored user location. The static sActive flag, set between onStart and
 * onStop, gates both the distance label and the dialog.
 */
package com.talvetor.hangapp.fragments;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvetor.hangapp.R;
import com.talvetor.hangapp.activities.dialogs.AppIntroFirstDialog;
import com.talvetor.hangapp.adapters.ClothesAdapter;
import com.talvetor.hangapp.enums.ClothKey;
import com.talvetor.hangapp.interfaces.PageChangeListener;
import com.talvetor.hangapp.interfaces.RetrofitResponse;
import com.talvetor.hangapp.mData.List.ListProducts;
import com.talvetor.hangapp.models.Cloth;
import com.talvetor.hangapp.utils.RecyclerViewEmptySupport;
import com.talvetor.hangapp.utils.Utils;
import com.talvetor.hangapp.utils.retrofit.RetrofitHelper;
import com.talvetor.hangapp.views.RefreshHeaderView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.recyclerview.animators.LandingAnimator;

import retrofit2.Response;

public class DiscoverFragment extends MainFragment implements PageChangeListener, MainFragment.CustomOnRvScrolled {
    public static final String TAG = "DiscoverFragment";
    public static boolean sActive = false;

    private View mView;
    public RefreshLayout mRefreshLayout;
    private ClothesAdapter mClothesAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Two columns, vertical; built once per instance, so the loaded clothes outlive the view.
        mClothesAdapter = new ClothesAdapter(DiscoverFragment.this,
                new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL), new ArrayList<>());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_discover, container, false);
        initView();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        track("Descubre");
    }

    @Override
    public void networkAvailable() {
        super.networkAvailable();
        // Only an empty grid triggers a fetch on reconnect, so the current page is not reloaded.
        if(mClothesAdapter.getItemCount() == 0) {
            getClothes(mCurrentPage);
        }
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
    public void onNextPage(int page) {
        getClothes(page);
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        super.onRefresh(refreshlayout);
        getClothes(mCurrentPage);
    }

    @Override
    public void onRvScrolled() {
        updateDistanceView();
    }

    private void initView() {
        setUpRecyclerView();
        setUpRefreshView();
    }

    private void setUpRecyclerView() {
        RecyclerViewEmptySupport recyclerView = mView.findViewById(R.id.rvDiscover);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(mClothesAdapter.getLayoutManager());
        recyclerView.setAdapter(mClothesAdapter);
        recyclerView.setItemAnimator(new LandingAnimator());
        // Passed as both listeners: as PageChangeListener for onNextPage and as CustomOnRvScrolled
        // for onRvScrolled.
        recyclerView.addOnScrollListener(setUpRvOnScrollListener(this, this));
    }

    private void setUpRefreshView() {
        mRefreshLayout = mView.findViewById(R.id.refreshLayout);
        mRefreshLayout.setRefreshHeader(new RefreshHeaderView(getContext()));
        mRefreshLayout.setOnRefreshListener(this);
    }

    private void getClothes(int nextPage) {
        showLoaders();

        new RetrofitHelper().build().getDiscover(mConfig.getUserApiKey(), mConfig.getUserLatitude(),
                mConfig.getUserLongitude(), nextPage, getGenderFilterMap(), mConfig.getDiscoverFilterOrder(),
                new RetrofitResponse() {
                    @Override
                    public void onSuccess(Response response) {
                        hideLoaders();

                        loadData(((ListProducts) response.body()));

                        displayAppIntroDialog();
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

    private void showLoaders() {
        // During a refresh the distance label is hidden, since the grid is about to be cleared,
        // and the refresh header serves as the loader.
        if (mRefreshLayout.isRefreshing()) {
            mView.findViewById(R.id.tvClothDistanceText).setVisibility(View.GONE);
        } else {
            showLoader();
        }
    }

    private void hideLoaders() {
        if (mRefreshLayout.isRefreshing()) {
            // Clearing before loadData runs means a refreshed page replaces the grid rather than
            // following the old items.
            dataRefreshed();
        } else {
            hideLoader();
        }
    }

    private void dataRefreshed() {
        mClothesAdapter.deleteClothes();
        mRefreshLayout.finishRefresh();
    }

    private Map<String, String> getGenderFilterMap() {
        String genderParameter = mConfig.getDiscoverFilterGender();
        Map<String, String> options = new HashMap<>();
        // A null stored gender gives an empty map, so the request carries no sex option; otherwise
        // the value goes under the sex key.
        if(genderParameter != null) {
            options.put(ClothKey.SEX.getValue(), genderParameter);
        }
        return options;
    }

    private void loadData(ListProducts clothesResponse) {
        // Pagination is updated immediately, while the items arrive 200 ms later on the thread
        // whose looper the new Handler picks up.
        updatePagination(clothesResponse.meta.pagination);

        // Load the clothes into the list after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mClothesAdapter.loadClothes(clothesResponse.clothes);
                // Runs after loadClothes, so the first visible cloth reflects the new items.
                updateDistanceView();
            }
        }, 200);
    }

    private void updateDistanceView() {
        Cloth cloth = mClothesAdapter.getFirstVisibleCloth();
        // Nothing is shown while the screen is stopped or while the grid has no visible cloth.
        if (sActive && cloth != null) {
            compareDistance(cloth.getLatitude(), cloth.getLongitude());
        }
    }

    private void compareDistance(String clothLatitude, String clothLongitude) {
        Location startPoint = new Location("point A");
        // A missing stored latitude or longitude becomes 0, and a start point of 0,0 is treated
        // below as unknown.
        if (mConfig.getUserLatitude() != null) {
            startPoint.setLatitude(Double.parseDouble(mConfig.getUserLatitude()));
        } else {
            startPoint.setLatitude(0);
        }
        if (mConfig.getUserLongitude() != null) {
            startPoint.setLongitude(Double.parseDouble(mConfig.getUserLongitude()));
        } else {
            startPoint.setLongitude(0);
        }

        Location endPoint=new Location("point B");
        endPoint.setLatitude(Double.parseDouble(clothLatitude));
        endPoint.setLongitude(Double.parseDouble(clothLongitude));
        // distanceTo returns metres, so dividing by 1000 gives kilometres; for example, 350 m
        // gives 0.35.
        double distance = (startPoint.distanceTo(endPoint)) / 1000.0;

        // Distances under 1 km, and any distance from an unknown 0,0 start, are passed on as 1, so
        // 0.35 becomes 1 while 4.2 stays 4.2.
        if (distance < 1 || (startPoint.getLatitude() == 0 && startPoint.getLongitude() == 0)) {
            distance = 1;
        }
        // isAdded guards getString, which needs an attached context, because this can run from the
        // delayed load after the fragment has left.
        if (isAdded()) {
            ((TextView) mView.findViewById(R.id.tvClothDistanceText)).setText(getString(R.string.show_products_distance, distance));
            mView.findViewById(R.id.tvClothDistanceText).setVisibility(View.VISIBLE);
        }
    }

    private void displayAppIntroDialog() {
        // Shown only while the screen is started, an activity is present and the stored intro flag
        // is unset; each successful fetch checks again.
        if (sActive && getActivity() != null && !mConfig.getAppIntroDisplayed()) {
            new AppIntroFirstDialog(((AppCompatActivity) getActivity())).show();
        }
    }

    public List<Cloth> getLoadedClothes() {
        // Returns null if called before onCreate has built the adapter.
        return mClothesAdapter != null ? mClothesAdapter.getClothes() : null;
    }
}
