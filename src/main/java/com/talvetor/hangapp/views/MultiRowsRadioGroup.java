package com.talvetor.hangapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * RadioGroup whose buttons may sit in nested rows; one button is checked across all rows.
 */
public class MultiRowsRadioGroup extends RadioGroup {
  private boolean mChecking = false;

  private final CompoundButton.OnCheckedChangeListener mRowButtonListener = new CompoundButton.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
      if (!mChecking && isChecked) {
        check(button.getId());
      }
    }
  };

  public MultiRowsRadioGroup(Context context) {
    super(context);
  }

  public MultiRowsRadioGroup(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // Direct children are tracked by RadioGroup itself; only the buttons inside rows need a listener.
    for (int i = 0; i < getChildCount(); i++) {
      if (getChildAt(i) instanceof ViewGroup) {
        listenToRowButtons((ViewGroup) getChildAt(i));
      }
    }
  }

  private void listenToRowButtons(ViewGroup row) {
    for (int i = 0; i < row.getChildCount(); i++) {
      View child = row.getChildAt(i);
      if (child instanceof RadioButton) {
        ((RadioButton) child).setOnCheckedChangeListener(mRowButtonListener);
      } else if (child instanceof ViewGroup) {
        listenToRowButtons((ViewGroup) child);
      }
    }
  }

  @Override
  public void check(int id) {
    // RadioGroup finds nested buttons by id, so only the re-entry from the row listener is held off.
    mChecking = true;
    super.check(id);
    mChecking = false;
  }
}
