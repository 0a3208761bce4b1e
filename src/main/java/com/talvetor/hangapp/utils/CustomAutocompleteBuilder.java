/*
 * Connects an EditText and its clear button to an autocomplete popup fed by a
 * SimpleSearchPresenter of the given Type. build creates the Autocomplete, adds the clear-button
 * and text-watcher behaviour, adds the focus listener, and returns the Autocomplete. Selection,
 * clearing and focus loss are all reported to one OnAutocompleteItemSelectedListener tagged with
 * the Type. This lets one screen serve several search fields with a single listener.
 */
package com.talvetor.hangapp.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.talvetor.hangapp.models.SimpleSearchItem;
import com.talvetor.hangapp.presenters.SimpleSearchPresenter;
import com.talvetor.hangapp.presenters.SimpleSearchPresenter.Type;
import com.otaliastudios.autocomplete.Autocomplete;
import com.otaliastudios.autocomplete.AutocompleteCallback;
import com.otaliastudios.autocomplete.AutocompletePresenter;

public class CustomAutocompleteBuilder {

    private Activity mActivity;

    private Type mType;

    private Autocomplete mAutocomplete;

    private EditText mEtSearch;

    private ImageView mIvSearchClear;

    public CustomAutocompleteBuilder(Activity activity, Type type, EditText etSearch, ImageView ivSearchClear) {

        mActivity = activity;

        mType = type;

        mEtSearch = etSearch;

        mIvSearchClear = ivSearchClear;
    }

    /**
     * Order matters here: the focus listener uses mAutocomplete, which setAutocomplete must create
     * first.
     */
    public Autocomplete build(OnAutocompleteItemSelectedListener listener) {

        setAutocomplete(listener);

        setClearEditTextListener(listener);

        setEditTextFocusChangeListener(listener);

        return mAutocomplete;
    }

    private void setAutocomplete(final OnAutocompleteItemSelectedListener listener) {
        // The Autocomplete is created only once. A second build call keeps it and its first
        // listener, while the clear-button and focus listeners are replaced and another text
        // watcher is added.
        if (mAutocomplete == null) {
            mAutocomplete = initAutocompleteInstance(mEtSearch,
                    new AutocompleteCallback<SimpleSearchItem>() {
                        @Override
                        public boolean onPopupItemClicked(Editable editable, SimpleSearchItem item) {

                            // The listener hears the selection before the field text is replaced
                            // with the item's name. Returning true reports the click to the
                            // library as handled.
                            listener.onSelected(mType, item);

                            editable.clear();
                            editable.append(item.getName());

                            Utils.hideKeyboard(mActivity);
                            return true;
                        }

                        @Override
                        public void onPopupVisibilityChanged(boolean shown) {

                        }
                    });
        }
    }

    private void setClearEditTextListener(final OnAutocompleteItemSelectedListener listener) {

        // Listener para borrar el EditText
        mIvSearchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text also fires the text watcher below, which hides this button.
                mEtSearch.setText("");
                listener.onCleared(mType);
            }
        });

        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows after the first character is typed and disappears once
                // the field is empty again.
                if (s.length() > 0) {
                    mIvSearchClear.setVisibility(View.VISIBLE);
                } else {
                    mIvSearchClear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void setEditTextFocusChangeListener(final OnAutocompleteItemSelectedListener listener) {
        mEtSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus opens the popup with the current text as the query, so a filled
                // field shows matching items. Losing focus notifies the listener before the popup
                // closes.
                if (hasFocus) {
                    mAutocomplete.showPopup(mEtSearch.getText().toString());
                } else {
                    listener.onLoseFocus(mType);
                    mAutocomplete.dismissPopup();
                }
            }
        });
    }

    private Autocomplete<SimpleSearchItem> initAutocompleteInstance(EditText editText,
                                                                    AutocompleteCallback<SimpleSearchItem> callback) {
        float elevation = 6f;
        Drawable backgroundDrawable = new ColorDrawable(Color.WHITE);
        // Uses the two-argument constructor, so for SUBCATEGORIES the parent id comes from the
        // hosting activity's maps.
        AutocompletePresenter<SimpleSearchItem> presenter = new SimpleSearchPresenter(mActivity, mType);
        Autocomplete<SimpleSearchItem> autoComplete = Autocomplete.<SimpleSearchItem>on(editText)
                .with(elevation)
                .with(backgroundDrawable)
                .with(presenter)
                .with(callback)
                .build();
        autoComplete.setGravity(Gravity.START);
        autoComplete.setOutsideTouchable(false);
        return autoComplete;
    }

    /**
     * Each callback carries the Type, so one implementation can tell which search field fired.
     */
    public interface OnAutocompleteItemSelectedListener {
        void onLoseFocus(Type type);

        void onCleared(Type type);

        void onSelected(Type type, SimpleSearchItem item);
    }
}
