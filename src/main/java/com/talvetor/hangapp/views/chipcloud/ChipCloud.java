/*
 * Lays out text chips that wrap into rows and toggle when tapped. At construction the labels come
 * from the android:entries attribute, one TextView per label in the same order, all sized from an
 * 8dp spacing unit. A tap flips the chip's selected state, repaints it and reports its child index
 * to the listener, if one is set. Measure and layout share one row-placing routine: during measure
 * it only returns a height, and during layout it also positions the children.
 */
package com.talvetor.hangapp.views.chipcloud;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wrapping rows of toggleable chips, one TextView child per label of android:entries.
 */
public class ChipCloud extends ViewGroup implements View.OnClickListener {
  private ChipListener mChipListener;
  private int mSpacing;

  public ChipCloud(Context context) {
    super(context);
    initView(context, null);
  }

  public ChipCloud(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context, attrs);
  }

  private void initView(Context context, AttributeSet attrs) {
    // The spacing unit is 8dp in pixels. At density 2.0 that is 16px, which gives chips 32px side
    // padding, 8px vertical padding and a 32px corner radius.
    mSpacing = (int) (8 * getResources().getDisplayMetrics().density);
    TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
    CharSequence[] labels = a.getTextArray(0);
    a.recycle();
    if (labels != null) {
      for (CharSequence label : labels) {
        addChip(label);
      }
    }
  }

  private void addChip(CharSequence label) {
    TextView chip = new TextView(getContext());
    chip.setText(label);
    chip.setPadding(2 * mSpacing, mSpacing / 2, 2 * mSpacing, mSpacing / 2);
    chip.setOnClickListener(this);
    paintChip(chip);
    addView(chip);
  }

  private void paintChip(TextView chip) {
    GradientDrawable background = new GradientDrawable();
    background.setCornerRadius(2 * mSpacing);
    // Colours follow isSelected(), so this must run after every change of selection to keep the
    // chip's look in step.
    background.setColor(chip.isSelected() ? 0xFFE53935 : 0xFFE0E0E0);
    chip.setBackground(background);
    chip.setTextColor(chip.isSelected() ? Color.WHITE : Color.BLACK);
  }

  public void setChipListener(ChipListener chipListener) {
    mChipListener = chipListener;
  }

  @Override
  public void onClick(View chip) {
    // Selection flips before the repaint and before the listener runs, so both see the new state.
    // The reported index is the chip's position among the children, which matches its label's
    // position in entries.
    chip.setSelected(!chip.isSelected());
    paintChip((TextView) chip);
    if (mChipListener != null) {
      if (chip.isSelected()) {
        mChipListener.chipSelected(indexOfChild(chip));
      } else {
        mChipListener.chipDeselected(indexOfChild(chip));
      }
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    measureChildren(widthMeasureSpec, heightMeasureSpec);
    int width = MeasureSpec.getSize(widthMeasureSpec);
    // Width is the spec's size as given. Height is the total of the wrapped rows, clamped by
    // resolveSize to the parent's limit.
    setMeasuredDimension(width, resolveSize(placeChips(width, false), heightMeasureSpec));
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    placeChips(r - l, true);
  }

  /**
   * Places the chips left to right, starting a new row when one does not fit; returns the height used.
   */
  private int placeChips(int width, boolean layout) {
    int x = getPaddingLeft();
    int y = getPaddingTop();
    int rowHeight = 0;
    for (int i = 0; i < getChildCount(); i++) {
      View chip = getChildAt(i);
      // A chip starts a new row only when it would pass the right padding and is not already first
      // on its row, so a chip wider than the row still gets a row of its own. Example: width 300,
      // no padding, spacing 16, chips 120 wide. The first two sit at x 0 and 136; the third would
      // end at 392, so it moves to the next row.
      if (x > getPaddingLeft() && x + chip.getMeasuredWidth() > width - getPaddingRight()) {
        x = getPaddingLeft();
        y += rowHeight + mSpacing;
        rowHeight = 0;
      }
      if (layout) {
        chip.layout(x, y, x + chip.getMeasuredWidth(), y + chip.getMeasuredHeight());
      }
      x += chip.getMeasuredWidth() + mSpacing;
      rowHeight = Math.max(rowHeight, chip.getMeasuredHeight());
    }
    // Rows are separated by one spacing unit, with none after the last row. With no chips the
    // result is just the vertical padding.
    return y + rowHeight + getPaddingBottom();
  }
}
