/*
 * Lets the user edit a copy of the search filters on a drag-dismissable screen and send them back
 * to the caller. The map arrives in the "KEY_SEARCH_FILTERS" extra, ClothViewParametersHelper
 * edits it through onParameterSelected, and apply returns it under the same key with RESULT_OK.
 * Closing by any other route sets no result, so the caller keeps its own filters. Reset keeps only
 * the name query and rebuilds the whole view from the trimmed map.
 */
package com.talvetor.hangapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talvetor.hangapp.MainApp;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.enums.ClothKey;
import com.talvetor.hangapp.utils.ClothViewParametersHelper;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ppamorim.dragger.DraggerActivity;
import com.github.ppamorim.dragger.DraggerPosition;

import java.util.HashMap;

/**
 * Allows the user to define search parameters in order to find the perfect cloth.
 */
public class SearchFiltersActivity extends DraggerActivity implements View.OnClickListener,
        ClothViewParametersHelper.OnParameterSelectedListener {

    private static final int MAX_HANGERS_RANGE = 200;
    private static final int MIN_HANGERS_RANGE = 0;

    /**
     * Shared by reference with the parameters helper, so changes made here and in the helper act
     * on the same map.
     */
    public HashMap<String, String> mFilters;

    private ClothViewParametersHelper mParametersHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShadowView(R.layout.layout_shadow);
        setContentView(R.layout.activity_search_filters);
        // The extras must be read before initView, because the helper is built from this map.
        this.mFilters = getIntentFiltersData();
        configIntents();
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainApp) getApplication()).trackScreenView("Filtros");
        ((MainApp) getApplication()).trackEvent("Filtros");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.vTransparentHeader:
                // An open autocomplete is dismissed before the screen closes without setting a
                // result.
                mParametersHelper.handleBackToDismissAutocomplete();
                closeActivity();
                break;
            case R.id.imageCancel:
                mParametersHelper.handleBackToDismissAutocomplete();
                closeActivity();
                break;
            case R.id.btResetFilters:
                resetFiltersAction();
                break;
            case R.id.btApplyFilters:
                applyFiltersAction();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The helper returns true when it closed an autocomplete, and in that case the back press
        // is consumed.
        if (!mParametersHelper.handleBackToDismissAutocomplete()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onParameterSelected(ClothKey key, String value) {
        setFilterParameter(key, value);
    }

    private HashMap<String, String> getIntentFiltersData() {
        return (HashMap) getIntent().getSerializableExtra("KEY_SEARCH_FILTERS");
    }

    private void configIntents() {
        // The drag direction comes from the caller, and SearchActivity passes TOP.
        setDraggerPosition((DraggerPosition) getIntent().getSerializableExtra("KEY_DRAG_POSITION"));
    }

    private void initView() {
        setClickListeners();
        configScrollView();
        initParametersHelper();
    }

    private void resetFiltersAction() {
        // Keep query search if there's any
        String query = mFilters.get(ClothKey.NAME.getValue());
        // Clearing the map in place keeps the same instance that the helper holds.
        mFilters.clear();
        if (query != null) {
            mFilters.put(ClothKey.NAME.getValue(), query);
        }

        // Restart view
        initView();
    }

    private void applyFiltersAction() {
        mParametersHelper.handleBackToDismissAutocomplete();
        Bundle bundle = new Bundle();
        // The key must match the one SearchActivity reads in onActivityResult.
        bundle.putSerializable("KEY_SEARCH_FILTERS", mFilters);
        Intent resultIntent = new Intent();
        resultIntent.putExtras(bundle);
        setResult(RESULT_OK, resultIntent);
        closeActivity();
    }

    private void setClickListeners() {
        findViewById(R.id.vTransparentHeader).setOnClickListener(this);
        findViewById(R.id.imageCancel).setOnClickListener(this);
        findViewById(R.id.btResetFilters).setOnClickListener(this);
        findViewById(R.id.btApplyFilters).setOnClickListener(this);
    }

    private void configScrollView() {
        ObservableScrollView scroller = (ObservableScrollView) findViewById(R.id.osvFilters);
        scroller.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
            @Override
            public void onScrollChanged(int scroll, boolean draggingDown, boolean draggingUp) {
                // Drag-to-dismiss is enabled only at scroll position 0, so scrolling the list does
                // not drag the screen.
                setSlideEnabled(scroll == 0);
            }

            @Override
            public void onDownMotionEvent() {
            }

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {
            }
        });
    }

    private void initParametersHelper() {
        // The hanger range runs from 0 to 200.
        mParametersHelper = new ClothViewParametersHelper(this, mFilters, this)
                .withGender()
                .withSizes()
                .withHangers(MIN_HANGERS_RANGE, MAX_HANGERS_RANGE)
                .withColors()
                .withCategoriesSpinner();
    }

    private void setFilterParameter(ClothKey key, String value) {
        // Unlike the search screen's version, an absent key with a null value falls through to
        // remove, so null is never stored. Empty strings are removed whether or not the key
        // exists.
        if (mFilters.get(key.getValue()) == null && value != null && !value.isEmpty()) {
            mFilters.put(key.getValue(), value);
        } else if (value == null || value.isEmpty()) {
            mFilters.remove(key.getValue());
        } else {
            mFilters.put(key.getValue(), value);
        }
    }
}
