/* Stand-in for the Autocomplete library: hears popup item clicks and the popup showing or hiding. */
package com.otaliastudios.autocomplete;

import android.text.Editable;

public interface AutocompleteCallback<T> {
    /** Returns true when the click is handled, which closes the popup. */
    boolean onPopupItemClicked(Editable editable, T item);

    void onPopupVisibilityChanged(boolean shown);
}
