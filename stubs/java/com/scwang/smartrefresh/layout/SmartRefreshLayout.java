/*
 * Stand-in for the SmartRefreshLayout library (1.0.x API): a FrameLayout around its content with the
 * header hidden above it. Pulling the content down past the header's height and letting go, or
 * autoRefresh, starts a refresh and calls onRefresh; finishRefresh ends it. The header hears each step.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout, RefreshKernel {
    private final int mTouchSlop;
    private RefreshHeader mHeader;
    private OnRefreshListener mListener;
    private RefreshState mState = RefreshState.None;
    private int mHeaderHeight;
    private int mOffset;
    private float mDownY;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setRefreshHeader(RefreshHeader header) {
        mHeader = header;
        addView(header.getView(), 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    @Override
    public boolean isRefreshing() {
        return mState == RefreshState.Refreshing;
    }

    @Override
    public void autoRefresh() {
        // Jumps to the header height and starts the refresh at once, where the library animates
        // the pull down first.
        pull(mHeaderHeight);
        release();
    }

    @Override
    public void finishRefresh() {
        int delay = mHeader.onFinish(this, true);
        setState(RefreshState.None);
        // The header then snaps away with no animation, unlike the library, which animates the
        // spinner back.
        postDelayed(() -> moveSpinner(0), delay);
    }

    @Override
    public void requestDrawBackgoundForHeader(int backgroundColor) {
        mHeader.getView().setBackgroundColor(backgroundColor);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mHeader != null && mHeaderHeight != mHeader.getView().getHeight()) {
            mHeaderHeight = mHeader.getView().getHeight();
            mHeader.onInitialized(this, mHeaderHeight, 0);
            moveSpinner(mOffset);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) mDownY = event.getY();
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && mState == RefreshState.None
                && event.getY() - mDownY > mTouchSlop && !getContent().canScrollVertically(-1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                return mState == RefreshState.None;
            case MotionEvent.ACTION_MOVE:
                // Moves the content by the full finger distance, unlike the library, which scales
                // the drag by a drag rate and damps it past the header height.
                pull((int) Math.max(0, event.getY() - mDownY));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void pull(int offset) {
        moveSpinner(offset);
        mHeader.onPullingDown(offset / (float) mHeaderHeight, offset, mHeaderHeight, 0);
        setState(offset >= mHeaderHeight ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
    }

    private void release() {
        mHeader.onReleasing(mOffset / (float) mHeaderHeight, mOffset, mHeaderHeight, 0);
        if (mState == RefreshState.ReleaseToRefresh) {
            setState(RefreshState.Refreshing);
            moveSpinner(mHeaderHeight);
            mHeader.onStartAnimator(this, mHeaderHeight, 0);
            if (mListener != null) mListener.onRefresh(this);
        } else {
            setState(RefreshState.None);
            moveSpinner(0);
        }
    }

    private void setState(RefreshState state) {
        RefreshState old = mState;
        mState = state;
        if (old != state) mHeader.onStateChanged(this, old, state);
    }

    /** Shows the header over the top offset px and pushes the content down by as much. */
    private void moveSpinner(int offset) {
        mOffset = offset;
        getContent().setTranslationY(offset);
        mHeader.getView().setTranslationY(offset - mHeaderHeight);
    }

    private View getContent() {
        return getChildAt(getChildCount() - 1);
    }
}
