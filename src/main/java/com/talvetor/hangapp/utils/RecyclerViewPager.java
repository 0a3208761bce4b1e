/*
 * Decides from a RecyclerView's scroll position whether the next page should be requested, and if
 * so passes the following page number to the PageChangeListener; callers supply the loading flag
 * and page counters on each check.
 */
package com.talvetor.hangapp.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.talvetor.hangapp.interfaces.PageChangeListener;

public class RecyclerViewPager {

    private PageChangeListener mPageChangeListener;

    public RecyclerViewPager(PageChangeListener pageChangeListener) {
        mPageChangeListener = pageChangeListener;
    }

    public void loadChecker(RecyclerView rvListEvents, boolean isLoading, int totalPages, int currentPage) {
        if (isAbleToLoadNextPage(rvListEvents, isLoading, totalPages, currentPage)) {
            // With currentPage 2 and totalPages 5 this requests page 3; at currentPage 5 nothing
            // is requested.
            mPageChangeListener.onNextPage(currentPage + 1);
        }
    }

    private boolean isAbleToLoadNextPage(RecyclerView rvListEvents, boolean isLoading, int totalPages, int currentPage) {
        return !isLoading && currentPage < totalPages && isAtTheEnd(rvListEvents.getLayoutManager());
    }

    private boolean isAtTheEnd(RecyclerView.LayoutManager layoutManager) {
        boolean ok = false;
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();

        // position of the first visible item, -1 if unknown
        int firstVisibleItem = -1;


        if (layoutManager instanceof LinearLayoutManager) {
            firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            firstVisibleItem = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null)[0];
        }

        // Turns the zero-based position into a count of items up to and including it; an unknown
        // layout manager's -1 becomes 0.
        firstVisibleItem += 1;

        // For example 5 visible items starting at position 14 give 5 + 15 = 20, which reaches 20
        // total items; lists under 4 items never trigger a load.
        if ((visibleItemCount + firstVisibleItem >= totalItemCount)
                && firstVisibleItem >= 0 && totalItemCount >= 4) {
            ok = true;
        }

        return ok;
    }
}
