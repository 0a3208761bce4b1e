package com.talvetor.hangapp.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * RecyclerView with an empty view: setEmptyViewVisibility shows it while the adapter has no items,
 * and it is hidden again as soon as items arrive.
 */
public class RecyclerViewEmptySupport extends RecyclerView {
  private View mEmptyView;

  private final AdapterDataObserver mObserver = new AdapterDataObserver() {
    @Override
    public void onChanged() {
      hideEmptyViewIfFilled();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
      hideEmptyViewIfFilled();
    }
  };

  public RecyclerViewEmptySupport(Context context) {
    super(context);
  }

  public RecyclerViewEmptySupport(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void setAdapter(Adapter adapter) {
    if (getAdapter() != null) {
      getAdapter().unregisterAdapterDataObserver(mObserver);
    }
    super.setAdapter(adapter);
    if (adapter != null) {
      adapter.registerAdapterDataObserver(mObserver);
    }
  }

  public void setEmptyView(View emptyView) {
    mEmptyView = emptyView;
  }

  public void setEmptyViewVisibility() {
    // Screens without an empty view (Discover, Search) call this too.
    if (mEmptyView != null) {
      mEmptyView.setVisibility(getAdapter().getItemCount() == 0 ? VISIBLE : GONE);
    }
  }

  private void hideEmptyViewIfFilled() {
    if (mEmptyView != null && getAdapter().getItemCount() > 0) {
      mEmptyView.setVisibility(GONE);
    }
  }
}
