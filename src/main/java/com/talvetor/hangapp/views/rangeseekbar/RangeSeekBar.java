/*
 * Draws a horizontal track with two round thumbs that select a whole-number range inside bounds
 * read from the rsbMinValue and rsbMaxValue attributes. Values and x positions convert both ways
 * over a track inset by one thumb radius, so a thumb at either bound stays fully inside the
 * padding. On touch down the nearer thumb is picked; down and move then drag it while keeping min
 * no greater than max, and only release or cancel reports the range to the listener. The setters
 * store a value and redraw without calling the listener.
 */
package com.talvetor.hangapp.views.rangeseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talvetor.hangapp.R;

/**
 * Bar with two thumbs choosing a whole-number range between rsbMinValue and rsbMaxValue; the
 * listener hears the range when a thumb is released.
 */
public class RangeSeekBar extends View {
  private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private float mRadius;
  private int mAbsoluteMin;
  private int mAbsoluteMax;
  private int mSelectedMin;
  private int mSelectedMax;
  private boolean mDraggingMin;
  private OnRangeSeekBarChangeListener mListener;

  public RangeSeekBar(Context context) {
    super(context);
    initView(context, null);
  }

  public RangeSeekBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context, attrs);
  }

  private void initView(Context context, AttributeSet attrs) {
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RangeSeekBar);
    // The defaults are the hangers range of the search filters.
    mAbsoluteMin = a.getInt(R.styleable.RangeSeekBar_rsbMinValue, 0);
    mAbsoluteMax = a.getInt(R.styleable.RangeSeekBar_rsbMaxValue, 200);
    a.recycle();
    // The selection starts as the whole range.
    mSelectedMin = mAbsoluteMin;
    mSelectedMax = mAbsoluteMax;
    float density = getResources().getDisplayMetrics().density;
    mRadius = 10 * density;
    mPaint.setStrokeWidth(4 * density);
    // Text size uses scaledDensity so the labels follow the user's font scale, while the radius
    // and stroke follow density.
    mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    mPaint.setTextAlign(Paint.Align.CENTER);
  }

  public void setSelectedMinValue(int value) {
    mSelectedMin = value;
    invalidate();
  }

  public void setSelectedMaxValue(int value) {
    mSelectedMax = value;
    invalidate();
  }

  public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
    mListener = listener;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The height budget is three radii plus one text size. The track centre sits one radius above
    // the bottom padding, and the labels' baseline sits 1.5 radii above that.
    int height = (int) (3 * mRadius + mPaint.getTextSize()) + getPaddingTop() + getPaddingBottom();
    setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
  }

  private float left() {
    return getPaddingLeft() + mRadius;
  }

  private float right() {
    return getWidth() - getPaddingRight() - mRadius;
  }

  private float valueToX(int value) {
    // Linear map from value to x. With bounds 0..200 and a track from 20 to 420, value 50 lands at
    // 20 + 50*400/200 = 120.
    return left() + (value - mAbsoluteMin) * (right() - left()) / (mAbsoluteMax - mAbsoluteMin);
  }

  private int xToValue(float x) {
    // Inverse of valueToX, rounded to the nearest whole value and clamped, so touches past either
    // end land on the bound. In the same example, x 123 gives round(103*200/400) = round(51.5) =
    // 52.
    int value = Math.round(mAbsoluteMin + (x - left()) * (mAbsoluteMax - mAbsoluteMin) / (right() - left()));
    return Math.max(mAbsoluteMin, Math.min(mAbsoluteMax, value));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // The track and both thumbs share one centre line, one radius above the bottom padding.
    float cy = getHeight() - getPaddingBottom() - mRadius;
    float xMin = valueToX(mSelectedMin);
    float xMax = valueToX(mSelectedMax);
    mPaint.setColor(0xFFBDBDBD);
    canvas.drawLine(left(), cy, right(), cy, mPaint);
    mPaint.setColor(0xFFE53935);
    canvas.drawLine(xMin, cy, xMax, cy, mPaint);
    canvas.drawCircle(xMin, cy, mRadius, mPaint);
    canvas.drawCircle(xMax, cy, mRadius, mPaint);
    mPaint.setColor(0xFF424242);
    canvas.drawText(String.valueOf(mSelectedMin), xMin, cy - 1.5f * mRadius, mPaint);
    canvas.drawText(String.valueOf(mSelectedMax), xMax, cy - 1.5f * mRadius, mPaint);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // A disabled bar returns false, so it takes no part of the gesture.
    if (!isEnabled()) {
      return false;
    }
    int value = xToValue(event.getX());
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // The nearer thumb moves; when both sit together, the side of the touch decides.
        float dMin = Math.abs(event.getX() - valueToX(mSelectedMin));
        float dMax = Math.abs(event.getX() - valueToX(mSelectedMax));
        // On a tie, the min thumb is picked only when the touch value is below the current min.
        // Thumbs stacked at one value can therefore be pulled apart either way: a touch to their
        // left drags min, and any other touch drags max.
        mDraggingMin = dMin < dMax || (dMin == dMax && value < mSelectedMin);
        // Keeps a scrolling parent from taking over the horizontal drag.
        getParent().requestDisallowInterceptTouchEvent(true);
        // Falls through: the touch also moves the chosen thumb.
      case MotionEvent.ACTION_MOVE:
        if (mDraggingMin) {
          // The dragged thumb stops at the other one, so the thumbs can meet but never cross.
          mSelectedMin = Math.min(value, mSelectedMax);
        } else {
          mSelectedMax = Math.max(value, mSelectedMin);
        }
        invalidate();
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        if (mListener != null) {
          // The listener is called at the end of every gesture, even when nothing moved.
          mListener.onRangeSeekBarValuesChanged(this, mSelectedMin, mSelectedMax);
        }
        break;
    }
    // Returning true claims the gesture, so the move and up events keep arriving here.
    return true;
  }

  public interface OnRangeSeekBarChangeListener {
    void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue);
  }
}
