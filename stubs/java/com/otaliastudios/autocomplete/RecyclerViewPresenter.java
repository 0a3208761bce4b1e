/* Stand-in for the Autocomplete library: a presenter whose popup is a list of the adapter's rows. */
package com.otaliastudios.autocomplete;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public abstract class RecyclerViewPresenter<T> extends AutocompletePresenter<T> {

    public RecyclerViewPresenter(Context context) {
        super(context);
    }

    @Override
    protected ViewGroup getView() {
        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(instantiateAdapter());
        return recyclerView;
    }

    protected abstract RecyclerView.Adapter instantiateAdapter();
}
