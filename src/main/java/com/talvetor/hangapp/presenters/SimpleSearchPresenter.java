/*
 * Supplies the autocomplete popup list for brand, category or subcategory search fields. The first
 * query triggers a Retrofit request chosen by the Type given at construction. The response is
 * turned into SimpleSearchItem objects, cached in mSearchItems and filtered locally, and later
 * queries filter that cache without new requests. For subcategories, the parent category id is
 * read from the hosting activity at query time, and the cache holds only for that category. Row
 * clicks from SimpleSearchAdapter come back through onClick and are passed on to the autocomplete
 * library.
 */
package com.talvetor.hangapp.presenters;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.talvetor.hangapp.activities.EditClothActivity;
import com.talvetor.hangapp.activities.SearchFiltersActivity;
import com.talvetor.hangapp.adapters.SimpleSearchAdapter;
import com.talvetor.hangapp.enums.ClothKey;
import com.talvetor.hangapp.interfaces.RetrofitResponse;
import com.talvetor.hangapp.mData.List.CategoryResponse;
import com.talvetor.hangapp.mData.List.ListCategories;
import com.talvetor.hangapp.mData.List.ListMarcas;
import com.talvetor.hangapp.models.SimpleSearchItem;
import com.talvetor.hangapp.utils.retrofit.RetrofitHelper;
import com.otaliastudios.autocomplete.AutocompletePresenter;
import com.otaliastudios.autocomplete.RecyclerViewPresenter;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class SimpleSearchPresenter extends RecyclerViewPresenter<SimpleSearchItem>
        implements SimpleSearchAdapter.OnSimpleItemClickListener {

    public enum Type {BRANDS, CATEGORIES, SUBCATEGORIES}

    /**
     * Created in instantiateAdapter. filter writes into it, so the library must have built the
     * adapter before any query result is filtered.
     */
    protected SimpleSearchAdapter adapter;

    private int mCategoryId;

    private Type mType;

    private Activity mActivity;

    /**
     * Holds every item from the last successful response and is null until then. An empty response
     * leaves it empty, so the next query sends the request again.
     */
    private List<SimpleSearchItem> mSearchItems;

    public SimpleSearchPresenter(Activity activity, Type type) {
        super(activity);
        mActivity = activity;
        mType = type;
    }

    public SimpleSearchPresenter(Activity activity, Type type, int categoryId) {
        super(activity);
        mActivity = activity;
        mType = type;
        mCategoryId = categoryId;
    }

    /**
     * The popup gets a fixed width of 500, while its height follows the rows shown.
     */
    @Override
    protected AutocompletePresenter.PopupDimensions getPopupDimensions() {
        AutocompletePresenter.PopupDimensions dims = new AutocompletePresenter.PopupDimensions();
        dims.width = 500;
        dims.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        return dims;
    }

    @Override
    protected RecyclerView.Adapter instantiateAdapter() {
        adapter = new SimpleSearchAdapter(getContext(), this);
        return adapter;
    }

    /**
     * Called by the autocomplete library for each new query text. A non-empty cache, of the
     * category still chosen for subcategories, is filtered at once; otherwise data is fetched and
     * filtered when the response arrives.
     */
    @Override
    protected void onQuery(@Nullable CharSequence query) {
        if (mSearchItems != null && !mSearchItems.isEmpty()
                && (mType != Type.SUBCATEGORIES || mCategoryId == extractCategoryId())) {
            filter(query, mSearchItems);
        } else {
            getData(query);
        }
    }

    /**
     * Matches item names by case-insensitive substring: a query of "sh" keeps "Blue Shirt" and
     * drops "Jeans". A null or empty query shows the whole list. The adapter is always told to
     * redraw afterwards.
     */
    private void filter(CharSequence query, List<SimpleSearchItem> all) {
        if (TextUtils.isEmpty(query)) {
            adapter.setData(all);
        } else {
            final String s = query.toString().toLowerCase();
            List<SimpleSearchItem> list = new ArrayList<>();
            for (SimpleSearchItem current : all) {
                if (current.getName().toLowerCase().contains(s)) {
                    list.add(current);
                }
            }
            adapter.setData(list);
        }
        adapter.notifyDataSetChanged();
    }

    private void getData(CharSequence query) {
        switch (mType) {
            case BRANDS:
                getBrands(query);
                break;
            case CATEGORIES:
                getCategories(query);
                break;
            case SUBCATEGORIES:
                getSubcategories(query);
                break;
        }
    }

    /**
     * The request is asynchronous, and the response is filtered with the query that was current
     * when the request was sent. A failure is only logged and leaves the cache unset, so the next
     * query retries.
     */
    private void getBrands(final CharSequence query) {
        new RetrofitHelper().build().getBrands((new RetrofitResponse() {
            @Override
            public void onSuccess(Response response) {
                mSearchItems = SimpleSearchItem.getFromBrands(((ListMarcas) response.body()).marcas);
                filter(query, mSearchItems);
            }

            @Override
            public void onFailure(String error, int code) {
                Log.e("getBrands", error);
            }
        }));
    }

    /**
     * Follows the same flow as getBrands, using the categories list from the ListCategories body.
     */
    private void getCategories(final CharSequence query) {
        new RetrofitHelper().build().getCategories((new RetrofitResponse() {
            @Override
            public void onSuccess(Response response) {
                mSearchItems = SimpleSearchItem.getFromCategories(((ListCategories) response.body()).categories);
                filter(query, mSearchItems);
            }

            @Override
            public void onFailure(String error, int code) {
                Log.e("getCategories", error);
            }
        }));
    }

    /**
     * Needs a parent category. When extractCategoryId returns -1, no request is made and the popup
     * list stays as it was.
     */
    private void getSubcategories(final CharSequence query) {
        final int catId = extractCategoryId();
        if (catId != -1) {
            new RetrofitHelper().build()
                    .getCategory(catId, (new RetrofitResponse() {
                        @Override
                        public void onSuccess(Response response) {
                            // The subcategories come from the single category returned for catId.
                            mCategoryId = catId;
                            mSearchItems = SimpleSearchItem.getFromSubcategories(((CategoryResponse) response.body()).category.getSubcategories());
                            filter(query, mSearchItems);
                        }

                        @Override
                        public void onFailure(String error, int code) {
                            Log.e("getSubcategories", error);
                        }
                    }));
        }
    }


    /**
     * Extract category id from current activity: on EditClothActivity it is read from
     * mBodyParameters, on SearchFiltersActivity from mFilters.
     *
     * @return the category id, or -1 if none is set
     */
    private int extractCategoryId() {
        if (mActivity instanceof SearchFiltersActivity) {
            String catId = ((SearchFiltersActivity) mActivity).mFilters.get(ClothKey.CATEGORY_ID.getValue());
            // The id is stored as a string in the activity's map, so it is parsed here; for
            // example, "12" gives 12.
            return catId != null ? Integer.valueOf(catId) : -1;
        } else if (mActivity instanceof EditClothActivity) {
            String catId = ((EditClothActivity) mActivity).mBodyParameters.get(ClothKey.CATEGORY_ID.getValue());
            return catId != null ? Integer.valueOf(catId) : -1;
        }
        // no category id has attached
        return -1;
    }


    /**
     * SimpleSearchAdapter calls this when a row is tapped. dispatchClick hands the item to the
     * library, which passes it to the AutocompleteCallback registered on the Autocomplete.
     */
    @Override
    public void onClick(SimpleSearchItem item) {
        dispatchClick(item);

    }

    public void setCategoryId(int categoryId) {
        mCategoryId = categoryId;
    }
}
