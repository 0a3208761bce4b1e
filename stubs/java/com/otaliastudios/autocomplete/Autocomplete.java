/*
 * Stand-in for the Autocomplete library: shows the presenter's view in a PopupWindow under the
 * EditText, passes the text to the presenter's onQuery as the user types, and hands a clicked item
 * to the callback.
 */
package com.otaliastudios.autocomplete;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.PopupWindow;

public class Autocomplete<T> implements TextWatcher {
    private final EditText mSource;
    private final AutocompletePresenter<T> mPresenter;
    private final AutocompleteCallback<T> mCallback;
    private final PopupWindow mPopup;
    private int mGravity;
    private boolean mClicking;

    private Autocomplete(Builder<T> builder) {
        mSource = builder.source;
        mPresenter = builder.presenter;
        mCallback = builder.callback;
        mPresenter.mAutocomplete = this;
        AutocompletePresenter.PopupDimensions dimensions = mPresenter.getPopupDimensions();
        mPopup = new PopupWindow(mPresenter.getView(), dimensions.width, dimensions.height);
        mPopup.setElevation(builder.elevation);
        mPopup.setBackgroundDrawable(builder.background);
        mPopup.setOnDismissListener(() -> mCallback.onPopupVisibilityChanged(false));
        mSource.addTextChangedListener(this);
    }

    public static <T> Builder<T> on(EditText source) {
        return new Builder<>(source);
    }

    public void setGravity(int gravity) {
        mGravity = gravity;
    }

    public void setOutsideTouchable(boolean outsideTouchable) {
        mPopup.setOutsideTouchable(outsideTouchable);
    }

    public boolean isPopupShowing() {
        return mPopup.isShowing();
    }

    public void showPopup(CharSequence query) {
        if (!mPopup.isShowing()) {
            mPopup.showAsDropDown(mSource, 0, 0, mGravity);
            mCallback.onPopupVisibilityChanged(true);
        }
        mPresenter.onQuery(query);
    }

    public void dismissPopup() {
        mPopup.dismiss();
    }

    void onItemClick(T item) {
        // The callback may rewrite the text; that is not a new query.
        mClicking = true;
        boolean handled = mCallback.onPopupItemClicked(mSource.getText(), item);
        mClicking = false;
        if (handled) dismissPopup();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Shows the popup on every text change while focused, even when the text becomes empty,
        // unlike the library, whose default policy shows it only for non-empty text and dismisses
        // it when the text is emptied.
        if (!mClicking && mSource.hasFocus()) showPopup(s);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public static class Builder<T> {
        private final EditText source;
        private float elevation;
        private Drawable background;
        private AutocompletePresenter<T> presenter;
        private AutocompleteCallback<T> callback;

        private Builder(EditText source) {
            this.source = source;
        }

        public Builder<T> with(float elevation) {
            this.elevation = elevation;
            return this;
        }

        public Builder<T> with(Drawable background) {
            this.background = background;
            return this;
        }

        public Builder<T> with(AutocompletePresenter<T> presenter) {
            this.presenter = presenter;
            return this;
        }

        public Builder<T> with(AutocompleteCallback<T> callback) {
            this.callback = callback;
            return this;
        }

        public Autocomplete<T> build() {
            return new Autocomplete<>(this);
        }
    }
}
