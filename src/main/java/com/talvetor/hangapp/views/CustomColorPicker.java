/*
 * Extends the Spectrum palette so that selections are reported to a listener as cloth color names
 * instead of color ints. Each constructor builds mClothColors, which maps resolved color ints to
 * the names in COLOR_CODES, then passes Integer.MAX_VALUE as the initial selection; clear and a
 * repeated tap on the recorded color pass the same value. Every selection event updates
 * mSelectedColor and sends the listener that color's name. After each measure pass, the last two
 * swatches in the palette's second row get a gradient and an image background.
 * setCheckedColorByName and clear drive the selection from outside.
 */
package com.talvetor.hangapp.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.LinearLayout;

import com.talvetor.hangapp.R;
import com.thebluealliance.spectrum.SpectrumPalette;
import com.thebluealliance.spectrum.internal.SelectedColorChangedEvent;

public class CustomColorPicker extends SpectrumPalette {
  /**
   * Keys are color resource IDs, not color values, so initializeClothColorsHashMap resolves them
   * before any lookup by selected color.
   */
  public static final SparseArray<String> COLOR_CODES = new SparseArray<String>() {{
    put(R.color.white, "white");
    put(R.color.nude, "nude");
    put(R.color.yellow, "yellow");
    put(R.color.orange, "orange");
    put(R.color.red, "red");
    put(R.color.pink, "pink");
    put(R.color.lilac, "lilac");
    put(R.color.blue, "blue");
    put(R.color.green, "green");
    put(R.color.brown, "brown");
    put(R.color.gray, "gray");
    put(R.color.black, "black");
    put(R.color.custom_white_1, "multicolor");
    put(R.color.custom_white_2, "other");
  }};
  /**
   * Resolved ARGB int to name. SparseArray iterates keys in ascending order, so if two resources
   * resolve to the same int, the one with the higher resource ID wins.
   */
  private SparseArray<String> mClothColors;
  /**
   * Last color recorded from a selection event, 0 until the first event; the setSelectedColor
   * calls in this class do not change it.
   */
  private int mSelectedColor;
  private OnSelectedColorNameChangedListener mOnSelectedColorNameChangedListener;

  public CustomColorPicker(Context context) {
    super(context);
    initializeClothColorsHashMap();
    setSelectedColor(Integer.MAX_VALUE);
  }

  public CustomColorPicker(Context context, AttributeSet attrs) {
    super(context, attrs);
    initializeClothColorsHashMap();
    setSelectedColor(Integer.MAX_VALUE);
  }

  private void initializeClothColorsHashMap() {
    mClothColors = new SparseArray<>();
    for (int i = 0; i < COLOR_CODES.size(); i++) {
      int key = COLOR_CODES.keyAt(i);
      String value = COLOR_CODES.get(key);
      // getContext is only usable here because each constructor calls this after super has
      // returned.
      mClothColors.put(ContextCompat.getColor(getContext(), key), value);
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Runs after super.onMeasure so the palette's child rows exist; the drawables are created
    // again on every measure pass.
    setMultiColorRainbowView();
    setOtherColorView();
  }

  private void setMultiColorRainbowView() {
    // The first and last stops are equal, so the two edges of the oval match.
    int[] colors = {0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF,
        0xFF00FF00, 0xFFFFFF00, 0xFFFF0000};
    GradientDrawable rainbow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
    rainbow.setShape(GradientDrawable.OVAL);
    // Does nothing until the palette has at least two children; child 1 is cast to LinearLayout,
    // and its second-to-last view gets the gradient.
    if (getChildCount() > 1) {
      LinearLayout child = (LinearLayout) getChildAt(1);
      child.getChildAt(child.getChildCount() - 2).setBackground(rainbow);
    }
  }

  private void setOtherColorView() {
    if (getChildCount() > 1) {
      LinearLayout child = (LinearLayout) getChildAt(1);
      child.getChildAt(child.getChildCount() - 1)
          .setBackground(ContextCompat.getDrawable(getContext(), R.drawable.img_other_color));
    }
  }

  @Override
  public void onSelectedColorChanged(SelectedColorChangedEvent event) {
    super.onSelectedColorChanged(event);
    // A repeated event for the color already recorded sets the palette's selection to
    // Integer.MAX_VALUE and leaves mSelectedColor as it is; any other color is recorded.
    if (mSelectedColor == event.getSelectedColor()) {
      setSelectedColor(Integer.MAX_VALUE);
    } else {
      mSelectedColor = event.getSelectedColor();
    }
    if (mOnSelectedColorNameChangedListener != null) {
      // SparseArray.get returns null for a color that has no name, so the listener can receive
      // null.
      mOnSelectedColorNameChangedListener
          .onColorChanged(mClothColors.get(mSelectedColor));
    }
  }

  public void setOnSelectedColorNameChangedListener(OnSelectedColorNameChangedListener onSelectedColorNameCHangedListener) {
    mOnSelectedColorNameChangedListener = onSelectedColorNameCHangedListener;
  }

  /**
   * Checks every entry with no early exit, so if several colors share the name, the last one in
   * key order ends up selected; a null name matches nothing.
   */
  public void setCheckedColorByName(String name) {
    for (int i = 0; i < mClothColors.size(); i++) {
      int key = mClothColors.keyAt(i);
      String value = mClothColors.get(key);
      if (value.equals(name)) {
        setSelectedColor(key);
      }
    }
  }

  /**
   * Resets the palette only when the recorded color has a name; mSelectedColor itself is not
   * changed here.
   */
  public void clear() {
    if (mClothColors.get(mSelectedColor) != null) {
      this.setSelectedColor(Integer.MAX_VALUE);
    }
  }

  /**
   * Receives the name of the recorded color, or null when that color has no entry.
   */
  public interface OnSelectedColorNameChangedListener {
    void onColorChanged(String colorName);
  }
}
