/*
 * Callback contract for reporting an item moved between two positions or dismissed at one.
 */
package com.talvetor.hangapp.utils.touchhelper;

public interface ItemTouchHelperAdapter {
  void onItemMove(int fromPosition, int toPosition);
  void onItemDismiss(int position);
}
