/*
 * Passes drags between list positions to an ItemTouchHelperAdapter. getMovementFlags allows all
 * four drag directions and no swipe directions, and onMove forwards the start and target adapter
 * positions, returning true so the helper treats each step as done and keeps dragging from the new
 * place.
 */
package com.talvetor.hangapp.utils.touchhelper;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Long-press drag in every direction, reported to the adapter; swiping is off.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

  private final ItemTouchHelperAdapter mAdapter;

  public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
    mAdapter = adapter;
  }

  @Override
  public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
    return makeMovementFlags(dragFlags, 0);
  }

  @Override
  public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
    mAdapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    return true;
  }

  @Override
  public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    // Swipe flags are 0, so the helper's own gestures do not reach here.
    mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
  }
}
