/*
 * Stand-in for the RatingView library: five stars drawn in a row, the first getRating() of them
 * filled. When enabled, a touch sets the rating to the star under the finger.
 */
package com.github.ornolfr.ratingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RatingView extends View {
    private static final int STARS = 5;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mStar = new Path();
    private float mRating;

    /**
     * The layout's attributes go only to View and none is read here, so a rating or other
     * RatingView attribute set in XML has no effect in this stub, unlike the library's view, which
     * reads them.
     */
    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRating(float rating) {
        mRating = rating;
        invalidate();
    }

    public float getRating() {
        return mRating;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int star = (int) (24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(star * STARS, widthMeasureSpec), resolveSize(star, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth() / (float) STARS, getHeight());
        for (int i = 0; i < STARS; i++) {
            starPath(size * i + size / 2, getHeight() / 2f, size / 2);
            mPaint.setColor(i < Math.round(mRating) ? Color.rgb(255, 193, 7) : Color.LTGRAY);
            canvas.drawPath(mStar, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        setRating(Math.min(STARS, (int) (event.getX() / (getWidth() / (float) STARS)) + 1));
        if (event.getActionMasked() == MotionEvent.ACTION_UP) performClick();
        return true;
    }

    private void starPath(float cx, float cy, float r) {
        mStar.reset();
        for (int i = 0; i < 10; i++) {
            double a = Math.PI / 5 * i - Math.PI / 2;
            float d = i % 2 == 0 ? r : r * 0.45f;
            float x = cx + (float) (Math.cos(a) * d), y = cy + (float) (Math.sin(a) * d);
            if (i == 0) mStar.moveTo(x, y); else mStar.lineTo(x, y);
        }
        mStar.close();
    }
}
