package com.talvetor.hangapp.interfaces;

/**
 * Listener to handle a page change.
 */
public interface PageChangeListener {
    /**
     * Called when a next page is loaded.
     *
     * @param nextPage Next page to be loaded
     */
    void onNextPage(int nextPage);

}
