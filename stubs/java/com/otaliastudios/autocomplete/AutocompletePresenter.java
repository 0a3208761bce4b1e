/* Stand-in for the Autocomplete library: supplies the popup's view and size and answers queries. */
package com.otaliastudios.autocomplete;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

public abstract class AutocompletePresenter<T> {
    private final Context mContext;
    Autocomplete<T> mAutocomplete;

    public AutocompletePresenter(Context context) {
        mContext = context;
    }

    public final Context getContext() {
        return mContext;
    }

    protected abstract ViewGroup getView();

    protected abstract PopupDimensions getPopupDimensions();

    protected abstract void onQuery(@Nullable CharSequence query);

    /** Hands a clicked item to the Autocomplete's callback. */
    protected final void dispatchClick(T item) {
        mAutocomplete.onItemClick(item);
    }

    public static class PopupDimensions {
        public int width;
        public int height;
    }
}
