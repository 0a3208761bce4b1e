package com.talvetor.hangapp.views.spacenavigation;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvetor.hangapp.R;

/**
 * The hub's bottom bar. Its items are the layout's children, each an icon followed by a label;
 * the current item is drawn in red and the others in white, as MenuHolder colours them.
 */
public class SpaceNavigationView extends LinearLayout {

  public SpaceNavigationView(Context context) {
    super(context);
  }

  public SpaceNavigationView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Highlights the item at index; -1 highlights none.
   */
  public void changeCurrentItem(int index) {
    for (int i = 0; i < getChildCount(); i++) {
      int color = ContextCompat.getColor(getContext(), i == index ? R.color.redColor : R.color.white);
      ViewGroup item = (ViewGroup) getChildAt(i);
      ((ImageView) item.getChildAt(0)).setColorFilter(color);
      ((TextView) item.getChildAt(1)).setTextColor(color);
    }
  }
}
