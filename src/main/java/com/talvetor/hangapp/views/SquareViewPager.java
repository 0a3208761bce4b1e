/*
 * Measures the pager with its width spec on both axes.
 */
package com.talvetor.hangapp.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager as tall as it is wide.
 */
public class SquareViewPager extends ViewPager {

  public SquareViewPager(Context context) {
    super(context);
  }

  public SquareViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Reusing widthMeasureSpec as the height spec makes the height follow the width, so an exactly
    // 1080-pixel-wide pager is 1080 tall.
    super.onMeasure(widthMeasureSpec, widthMeasureSpec);
  }
}
