/*
 * Stand-in for the FrescoImageViewer library: a full-screen dialog paging through the images, one
 * ImageView each loaded with Ion from the Formatter's URL, opened at the start position.
 */
package com.stfalcon.frescoimageviewer;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.koushikdutta.ion.Ion;

import java.util.List;

public class ImageViewer {

    public interface Formatter<T> {
        String format(T item);
    }

    public static class Builder<T> {
        private final Context mContext;
        private final List<T> mItems;
        private Formatter<T> mFormatter;
        private boolean mHideStatusBar = true;
        private GenericDraweeHierarchyBuilder mHierarchy;
        private int mStartPosition;

        public Builder(Context context, List<T> items) {
            mContext = context;
            mItems = items;
        }

        public Builder<T> setFormatter(Formatter<T> formatter) {
            mFormatter = formatter;
            return this;
        }

        public Builder<T> hideStatusBar(boolean hideStatusBar) {
            mHideStatusBar = hideStatusBar;
            return this;
        }

        /** Its progress and failure images stand while an image loads or when it fails. */
        public Builder<T> setCustomDraweeHierarchyBuilder(GenericDraweeHierarchyBuilder hierarchy) {
            mHierarchy = hierarchy;
            return this;
        }

        public Builder<T> setStartPosition(int position) {
            mStartPosition = position;
            return this;
        }

        public void show() {
            Dialog dialog = new Dialog(mContext, mHideStatusBar
                    ? android.R.style.Theme_Black_NoTitleBar_Fullscreen : android.R.style.Theme_Black_NoTitleBar);
            ViewPager pager = new ViewPager(mContext);
            pager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return mItems.size();
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    // A plain ImageView with no pinch zoom or swipe to dismiss, unlike the
                    // library's zoomable Fresco views.
                    ImageView image = new ImageView(mContext);
                    container.addView(image);
                    // Only the hierarchy's progress and failure images are used, and a hierarchy
                    // must have been set, unlike the library, which also shows images without one.
                    Ion.with(image).placeholder(mHierarchy.getProgressBarImage()).error(mHierarchy.getFailureImage())
                            .load(mFormatter.format(mItems.get(position)));
                    return image;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((View) object);
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }
            });
            pager.setCurrentItem(mStartPosition);
            dialog.setContentView(pager);
            dialog.show();
        }
    }
}
