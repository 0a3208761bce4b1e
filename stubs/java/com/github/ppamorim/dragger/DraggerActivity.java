/*
 * Stand-in for the Dragger library: an AppCompatActivity with the shadow layout behind its content.
 * It is not dragged; closeActivity finishes it.
 */
package com.github.ppamorim.dragger;

import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

public class DraggerActivity extends AppCompatActivity {
    private int mShadowLayout;

    public void setShadowView(int layoutResId) {
        mShadowLayout = layoutResId;
    }

    @Override
    public void setContentView(int layoutResId) {
        FrameLayout root = new FrameLayout(this);
        if (mShadowLayout != 0) getLayoutInflater().inflate(mShadowLayout, root);
        getLayoutInflater().inflate(layoutResId, root);
        super.setContentView(root);
    }

    public void setDraggerPosition(DraggerPosition position) {
    }

    public void setSlideEnabled(boolean enabled) {
    }

    public void closeActivity() {
        finish();
    }
}
