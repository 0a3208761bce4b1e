/*
 * Overrides toggle, which a tap calls: an unchecked button checks as usual, and a checked one asks
 * its nearest RadioGroup ancestor to clear.
 */
package com.talvetor.hangapp.views;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.RadioGroup;

/**
 * RadioButton that a second tap unchecks, leaving its group with no checked button.
 */
public class ToggleableRadioButton extends AppCompatRadioButton {

  public ToggleableRadioButton(Context context) {
    super(context);
  }

  public ToggleableRadioButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void toggle() {
    if (!isChecked()) {
      super.toggle();
      return;
    }
    ViewParent parent = getParent();
    // Walks past intermediate rows, so a button nested in a MultiRowsRadioGroup row still finds
    // the group.
    while (parent != null && !(parent instanceof RadioGroup)) {
      parent = parent.getParent();
    }
    // Clearing through the group resets its checked id too; without a group the button just
    // unchecks itself.
    if (parent != null) {
      ((RadioGroup) parent).clearCheck();
    } else {
      setChecked(false);
    }
  }
}
