/*
 * Stand-in for the ExpandableLayout library: a vertical layout whose first child is the header
 * (a RelativeLayout) and whose other children are the content, hidden until show().
 */
package com.andexert.expandablelayout.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class ExpandableLayout extends LinearLayout {
    private boolean mOpened;

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setContentVisibility(GONE);
    }

    public RelativeLayout getHeaderRelativeLayout() {
        return (RelativeLayout) getChildAt(0);
    }

    public Boolean isOpened() {
        return mOpened;
    }

    public void show() {
        mOpened = true;
        setContentVisibility(VISIBLE);
    }

    public void hide() {
        mOpened = false;
        setContentVisibility(GONE);
    }

    private void setContentVisibility(int visibility) {
        for (int i = 1; i < getChildCount(); i++) getChildAt(i).setVisibility(visibility);
    }
}
