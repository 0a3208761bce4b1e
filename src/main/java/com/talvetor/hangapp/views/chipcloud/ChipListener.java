/*
 * Callbacks reporting, by index, that a chip became selected or deselected.
 */
package com.talvetor.hangapp.views.chipcloud;

public interface ChipListener {
  void chipSelected(int index);

  void chipDeselected(int index);
}
