/*
 * Runs a clothes search screen in which the typed or spoken query and the filters returned by
 * SearchFiltersActivity share one filter map, mFilters, and every change to it goes through
 * updateClothes. A non-empty map starts a paged request for page 1, while an empty map clears the
 * adapter, brings in the no-filters view and cancels any request in flight. mClothesCall is
 * non-null only while a request runs, and that state decides whether progress is shown and whether
 * scrolling may ask for the next page. Two flags record which placeholder views are shown, so each
 * one is animated only when its state actually changes.
 */
package com.talvetor.hangapp.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.adapters.ClothesAdapter;
import com.talvetor.hangapp.enums.ClothKey;
import com.talvetor.hangapp.interfaces.PageChangeListener;
import com.talvetor.hangapp.interfaces.RetrofitResponse;
import com.talvetor.hangapp.mData.List.ListProducts;
import com.talvetor.hangapp.utils.RecyclerViewEmptySupport;
import com.talvetor.hangapp.utils.RecyclerViewPager;
import com.talvetor.hangapp.utils.Utils;
import com.talvetor.hangapp.utils.retrofit.RetrofitHelper;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.ppamorim.dragger.DraggerPosition;

import java.util.ArrayList;
import java.util.HashMap;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Discover clothes for the user based on parameters searched.
 */
public class SearchActivity extends MainAppCompatActivity implements FloatingSearchView.OnHomeActionClickListener,
        FloatingSearchView.OnMenuItemClickListener, FloatingSearchView.OnQueryChangeListener, PageChangeListener {

    /**
     * Tag used when logging failed requests.
     */
    private static final String TAG = "SearchActivity";

    /**
     * Request codes that onActivityResult uses to tell a speech result from a filters result.
     */
    private static final int REQUEST_SPEECH = 1001;
    private static final int REQUEST_FILTERS = 1002;

    private FloatingSearchView mSearchView;

    private ClothesAdapter mClothesAdapter;

    /**
     * Query parameters sent with each request; it holds the typed name under ClothKey.NAME plus
     * whatever keys the filters screen returns.
     */
    private HashMap<String, String> mFilters;

    /**
     * Both flags start true, so a placeholder view is treated as already shown until a hide is
     * requested.
     */
    private boolean mNoFilersShown = true;
    private boolean mNoResultsShown = true;

    /**
     * Pending search request, or null when none is running; it is cleared in both callbacks.
     */
    private Call mClothesCall;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        mFilters = new HashMap<>();
        // The adapter owns a two-column staggered layout manager, which setUpRecyclerView later
        // installs on the list.
        mClothesAdapter = new ClothesAdapter(this, new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager
                .VERTICAL), new ArrayList<>());
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();

        track("Buscador");
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_SPEECH:
                if (resultCode == RESULT_OK && null != data) {
                    // Only the first recognition result is used, in setVoiceRecognizeQueryText.
                    setVoiceRecognizeQueryText(data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS));
                }
                break;
            case REQUEST_FILTERS:
                if (resultCode == RESULT_OK) {
                    // The returned map replaces mFilters outright rather than being merged, so it
                    // includes the name query that was passed in through startFiltersActivity.
                    updateClothFilters((HashMap<String, String>) data.getSerializableExtra("KEY_SEARCH_FILTERS"));
                }
                break;
        }
    }

    @Override
    public void onHomeClicked() {
        super.onBackPressed();
    }

    @Override
    public void onActionMenuItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_voice_rec:
                startVoiceRecognizeActivity();
                break;
            case R.id.action_filter:
                startFiltersActivity();
                break;
        }
    }

    /**
     * Called by the RecyclerViewPager created in setUpRecyclerView; mTotalPages is inherited and
     * is set from the last successful response.
     */
    @Override
    public void onNextPage(int page) {
        if (page <= mTotalPages) {
            getClothes(page);
        }
    }

    @Override
    public void onSearchTextChanged(String oldQuery, String newQuery) {
        // Every keystroke refreshes page 1, and getClothes cancels any earlier call still in
        // flight.
        setFilterParameter(ClothKey.NAME.getValue(), newQuery);
        updateClothes();
    }

    /**
     * When connectivity returns, the current filters are searched again.
     */
    @Override
    public void networkAvailable() {
        super.networkAvailable();
        updateClothes();
    }

    @Override
    public void networkUnavailable() {
        super.networkUnavailable();
        Utils.displayNoInternetDialog(this, false);
    }

    private void updateClothFilters(HashMap<String, String> searchFilters) {
        mFilters = searchFilters;
        updateClothes();
    }

    private void startFiltersActivity() {
        Intent intent = new Intent(this, SearchFiltersActivity.class);
        intent.putExtra("KEY_DRAG_POSITION", DraggerPosition.TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("KEY_SEARCH_FILTERS", mFilters);
        startActivityForResult(intent, REQUEST_FILTERS);
    }

    /**
     * An absent key is stored even when the value is empty, while a present key with a null or
     * empty value is removed. For example, typing "a" stores name=a, and clearing the box then
     * removes the key, which empties the map.
     */
    private void setFilterParameter(String key, String value) {
        if (mFilters.get(key) == null) {
            mFilters.put(key, value);
        } else if (value == null || value.isEmpty()) {
            mFilters.remove(key);
        } else {
            mFilters.put(key, value);
        }
    }

    private void initView() {
        setUpSearchView();
        setUpRecyclerView();
        // With a duration of 0 and the flag starting true, llEmptyView is hidden immediately on
        // start.
        handleEmptyVisibility(findViewById(R.id.llEmptyView), false, 0);
    }

    private void setUpSearchView() {
        mSearchView = (FloatingSearchView) findViewById(R.id.floating_search_view);
        mSearchView.setOnHomeActionClickListener(this);
        mSearchView.setOnMenuItemClickListener(this);
        mSearchView.setOnQueryChangeListener(this);
    }

    private void setUpRecyclerView() {
        RecyclerViewEmptySupport recyclerView = (RecyclerViewEmptySupport) findViewById(R.id.rvSearchResults);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(mClothesAdapter.getLayoutManager());
        recyclerView.setAdapter(mClothesAdapter);
        recyclerView.setItemAnimator(new SlideInUpAnimator());

        final RecyclerViewPager recyclerViewPager = new RecyclerViewPager(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                // Passing whether a call is running lets the pager avoid asking for another page
                // while one is still loading.
                recyclerViewPager.loadChecker(rv, mClothesCall != null, mTotalPages, mCurrentPage);
            }
        });
    }

    private void startVoiceRecognizeActivity() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        try {
            startActivityForResult(intent, REQUEST_SPEECH);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void setVoiceRecognizeQueryText(ArrayList<String> speechText) {
        // An empty result list leaves both the query and the filters unchanged.
        if (!speechText.isEmpty()) {
            mSearchView.setSearchText(speechText.get(0));
            setFilterParameter(ClothKey.NAME.getValue(), speechText.get(0));
            updateClothes();
        }
    }

    private void updateClothes() {
        // Any key, not only the name, counts as a search, so filters alone are enough to fetch
        // results.
        if (mFilters != null && !mFilters.isEmpty()) {
            handleEmptyVisibility(findViewById(R.id.llSearchNoFiltersView), false, 800);
            getClothes(1);
        } else {
            mClothesAdapter.deleteClothes();
            handleEmptyVisibility(findViewById(R.id.llSearchNoFiltersView), true, 1000);
            handleEmptyVisibility(findViewById(R.id.llEmptyView), false, 800);
            mSearchView.hideProgress();
            // Cancelling here stops a late response from reloading results after the map has been
            // emptied.
            if (mClothesCall != null) {
                mClothesCall.cancel();
                mClothesCall = null;
            }
        }
    }

    /**
     * Only the two known view ids are handled; any other view is ignored and no flag changes.
     */
    private void handleEmptyVisibility(View view, boolean isNeedToShow, int duration) {
        switch (view.getId()) {
            case R.id.llEmptyView:
                if (mNoResultsShown != isNeedToShow) {
                    showView(view, isNeedToShow, duration);
                    mNoResultsShown = isNeedToShow;
                }
                break;
            case R.id.llSearchNoFiltersView:
                if (mNoFilersShown != isNeedToShow) {
                    showView(view, isNeedToShow, duration);
                    mNoFilersShown = isNeedToShow;
                }
                break;
        }
    }

    private void showView(View view, boolean isNeedToShow, int duration) {
        if (isNeedToShow) {
            YoYo.with(Techniques.BounceIn).duration(duration).playOn(view);
        } else {
            YoYo.with(Techniques.ZoomOutDown).duration(duration).playOn(view);
        }
    }

    private void getClothes(int page) {
        // When a call is already running, the progress indicator is already visible, so only the
        // old call is cancelled.
        if (mClothesCall != null) {
            mClothesCall.cancel();
        } else {
            mSearchView.showProgress();
        }

        this.mClothesCall = new RetrofitHelper()
                .build()
                .getDiscover(mConfig.getUserApiKey(), mConfig.getUserLatitude(), mConfig.getUserLongitude(), page,
                        mFilters, null, new RetrofitResponse() {
                            @Override
                            public void onSuccess(Response response) {
                                mSearchView.hideProgress();
                                // Pagination values arrive as strings and are parsed into the
                                // inherited paging fields before loadData reads mCurrentPage.
                                mCurrentPage = Integer.valueOf(((ListProducts) response.body()).meta.pagination
                                        .getCurrent_page());
                                mTotalPages = Integer.valueOf(((ListProducts) response.body()).meta.pagination
                                        .getTotal_pages());
                                loadData((ListProducts) response.body());
                                mClothesCall = null;
                            }

                            @Override
                            public void onFailure(String message, int reason) {
                                switch (reason) {
                                    // A cancelled call (reason 6) was replaced or dropped where it
                                    // was cancelled, so nothing happens here.
                                    case RetrofitHelper.ERROR_CANCELLED:
                                        break;
                                    default:
                                        mClothesCall = null;
                                        mSearchView.hideProgress();
                                        Utils.displayErrorDialog(SearchActivity.this, reason);
                                        Log.e(TAG, message);
                                }
                            }
                        });

    }

    private void loadData(ListProducts clothesResponse) {
        // Handle empty views
        if (clothesResponse.clothes.isEmpty()) {
            handleEmptyVisibility(findViewById(R.id.llEmptyView), true, 1000);
        } else {
            handleEmptyVisibility(findViewById(R.id.llEmptyView), false, 800);
        }

        // Filters are checked again because they may have been emptied while the request was
        // running.
        if (mFilters != null && !mFilters.isEmpty()) {
            // Pages after the first are appended, while page 1 replaces the list and scrolls back
            // to the top.
            if (mCurrentPage > 1) {
                mClothesAdapter.loadClothes(clothesResponse.clothes);
            } else {
                mClothesAdapter.updateClothes(clothesResponse.clothes);
                mClothesAdapter.getRecyclerView().smoothScrollToPosition(0);
            }
        } else {
            mClothesAdapter.deleteClothes();
        }
    }
}
