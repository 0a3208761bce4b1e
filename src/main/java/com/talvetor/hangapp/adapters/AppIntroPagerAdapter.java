/*
 * Builds the intro ViewPager's pages from the AppIntroPages enum, one page per constant in
 * declaration order, using each constant's layout and title resource. Only the page at position 2
 * gets click handling, where three thumbnails each open a fixed YouTube video through
 * Utils.playYouTubeVideo. Each page object is the inflated view itself, so isViewFromObject
 * compares by identity and destroyItem removes that same view.
 */
package com.talvetor.hangapp.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvetor.hangapp.R;
import com.talvetor.hangapp.enums.AppIntroPages;
import com.talvetor.hangapp.utils.Utils;

public class AppIntroPagerAdapter extends PagerAdapter implements View.OnClickListener {
    private static final String TAG = "AppIntroPagerAdapter";
    private Activity mActivity;

    public AppIntroPagerAdapter(Activity activity) {
        mActivity = activity;
    }

    @Override
    public int getCount() {
        return AppIntroPages.values().length;
    }

    @Override
    public @NonNull Object instantiateItem(@NonNull ViewGroup collection, int position) {
        // The position indexes values() directly, so it must be below getCount; position 2 is the
        // third constant.
        AppIntroPages modelObject = AppIntroPages.values()[position];
        ViewGroup layout = (ViewGroup) LayoutInflater.from(mActivity).inflate(modelObject.getLayoutResId(), collection, false);
        collection.addView(layout);

        // The switch keys on the position, not the enum constant, so reordering AppIntroPages
        // moves the video handlers to whichever layout comes third. That layout must contain the
        // three ivIntroVideo views, or findViewById returns null.
        switch (position){
            case 2:
                initPage2View(layout);
                break;
        }
        return layout;
    }
    private void initPage2View(View view){
        view.findViewById(R.id.ivIntroVideo1).setOnClickListener(this);
        view.findViewById(R.id.ivIntroVideo2).setOnClickListener(this);
        view.findViewById(R.id.ivIntroVideo3).setOnClickListener(this);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup collection, int position, @NonNull Object view) {
        collection.removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        AppIntroPages customPagerEnum = AppIntroPages.values()[position];
        return mActivity.getString(customPagerEnum.getTitleResId());
    }

    @Override
    public void onClick(View view) {
        // Each thumbnail maps to one hard-coded video id; clicks from any other view id are
        // ignored.
        switch (view.getId()) {
            case R.id.ivIntroVideo1:
                playYoutubeVideo("mLZt3DD5yeQ");
                break;
            case R.id.ivIntroVideo2:
                playYoutubeVideo("owDgPdWW7us");
                break;
            case R.id.ivIntroVideo3:
                playYoutubeVideo("rJrpaDsvcwc");
                break;
        }
    }



    private void playYoutubeVideo(String youtubeVideoId) {
        Utils.playYouTubeVideo(mActivity, youtubeVideoId);
    }
}
