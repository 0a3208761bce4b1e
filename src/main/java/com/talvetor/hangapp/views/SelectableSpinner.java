package com.talvetor.hangapp.views;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;

/**
 * Spinner used as an options menu: every pick from its popup, also of the item already selected,
 * is reported to the listener with a null view.
 */
public class SelectableSpinner extends AppCompatSpinner {

  public SelectableSpinner(Context context) {
    super(context);
  }

  public SelectableSpinner(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void setSelection(int position) {
    super.setSelection(position);
    // The popup selects through here; layout-time selections come with a view and are ignored by the callers.
    if (getOnItemSelectedListener() != null) {
      getOnItemSelectedListener().onItemSelected(this, null, position, getItemIdAtPosition(position));
    }
  }
}
