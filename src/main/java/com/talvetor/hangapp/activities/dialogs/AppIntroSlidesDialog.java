/*
 * A full-screen, transparent DialogFragment that pages through intro slides in a ViewPager.
 * Whenever it is dismissed, it opens AppIntroLastDialog over the host activity. The pager starts
 * on page 1. Selecting page 0 or page 3 dismisses the dialog, and selecting page 2 starts the
 * animations of IntroSlide2. During scrolling, the static views of slide 1 or slide 2 are shown
 * only while the pager rests on that page and are hidden otherwise. Outside callers can start and
 * stop the right arrow's wobble.
 */
package com.talvetor.hangapp.activities.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.talvetor.hangapp.R;
import com.talvetor.hangapp.adapters.AppIntroViewPagerAdapter;
import com.talvetor.hangapp.fragments.appintro.IntroSlide2;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.tmall.ultraviewpager.transformer.UltraDepthScaleTransformer;

public class AppIntroSlidesDialog extends DialogFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Created in initViewPager from the child fragment manager and the root view. onPageSelected
     * reads page 2 from it.
     */
    public AppIntroViewPagerAdapter mViewPagerAdapter;

    private View                    mView;
    private ViewPager               mViewPager;
    private YoYo.YoYoString         mRightArrowAnimation;
    /**
     * Tracks the last selected page. The listener is added only after setCurrentItem(1), so
     * onPageSelected never reports that first page, and this initial 1 matches it.
     */
    private int                     mSelectedPagePosition = 1;

    public static AppIntroSlidesDialog newInstance() {
        return new AppIntroSlidesDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so the title is removed here on
        // the base class's dialog before the fragment view is attached.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            if (dialog.getWindow() != null) {
                // Runs on every start, once the dialog window exists. MATCH_PARENT in both
                // directions makes it full-screen, and the transparent background lets the slides'
                // own layout show.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.dialog_app_intro_slides, container, false);
        initView();

        return mView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Every close route ends here: the exit text, landing on page 0 and landing on page 3. The
        // cast requires the host activity to be an AppCompatActivity.
        new AppIntroLastDialog((AppCompatActivity) getActivity()).show();
    }

    @Override
    public void onClick(View view) {
        switch(view.getId())
        {
            case R.id.ivAppIntroRightArrow:
                // No bounds check is needed, because ViewPager clamps the index to the adapter
                // range. For example, pressing left on page 1 moves to page 0, which dismisses.
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                break;
            case R.id.ivAppIntroLeftArrow:
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
                break;
            case R.id.tvAppIntroExit:
                dismiss();
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        // Only the fractional offset matters; the page comes from mSelectedPagePosition.
        displayStaticViews(positionOffset);
    }

    @Override
    public void onPageSelected(int position) {

        // Stored before the switch so that later onPageScrolled calls test the new page.
        mSelectedPagePosition = position;

        switch (position)
        {
            // Page 0 lies left of the starting page, so swiping or pressing left from page 1 ends
            // the intro.
            case 0:
                dismiss();
                break;
            case 1: case 4: default:
                break;
            case 2:
                ((IntroSlide2) (mViewPagerAdapter.getItem(2))).startAnimations();
                break;
            // Reaching page 3 also dismisses, which leads to AppIntroLastDialog through onDismiss.
            case 3:
                dismiss();
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void initView() {
        initClickListeners();
        initViewPager();
    }

    private void initViewPager() {
        mViewPagerAdapter = new AppIntroViewPagerAdapter(getChildFragmentManager(), mView);
        mViewPager = (ViewPager) mView.findViewById(R.id.vpAppIntroSlides);
        mViewPager.setPageTransformer(false, new UltraDepthScaleTransformer());
        mViewPager.setAdapter(mViewPagerAdapter);
        // Set before the listener is added, so this initial move triggers no page callbacks.
        mViewPager.setCurrentItem(1);
        mViewPager.addOnPageChangeListener(this);
    }

    private void initClickListeners() {
        mView.findViewById(R.id.tvAppIntroExit).setOnClickListener(this);
        mView.findViewById(R.id.ivAppIntroLeftArrow).setOnClickListener(this);
        mView.findViewById(R.id.ivAppIntroRightArrow).setOnClickListener(this);
    }

    private void displayStaticViews(float positionOffset) {

        // The offset is 0 when the pager rests on a page. For example, with page 1 selected, an
        // offset of 0.4 during a swipe hides everything and an offset of 0 shows slide 1's views.
        // The floats are compared exactly.
        if (mSelectedPagePosition == 1 && (positionOffset == 1 || positionOffset == 0))
            showFirstSlideStaticViews();
        else if (mSelectedPagePosition == 2 && (positionOffset == 1 || positionOffset == 0))
            showSecondSlideStaticViews();
        else
            hideAllStaticViews();
    }

    private void showFirstSlideStaticViews() {
        // Searching from the pager reaches views inside every attached page, so these ids resolve
        // within whichever slide fragment holds them.
        mViewPager.findViewById(R.id.tvClothDistanceText).setVisibility(View.VISIBLE);
        mViewPager.findViewById(R.id.fab).setVisibility(View.VISIBLE);
    }

    private void showSecondSlideStaticViews() {
        mViewPager.findViewById(R.id.ivAppIntroCoffeeTime).setVisibility(View.VISIBLE);
        mViewPager.findViewById(R.id.rlAppIntroMenuEarnHangers).setVisibility(View.VISIBLE);
    }

    private void hideAllStaticViews() {

        // INVISIBLE keeps each view's layout space, so the pages do not shift as views toggle.
        mViewPager.findViewById(R.id.tvClothDistanceText).setVisibility(View.INVISIBLE);
        mViewPager.findViewById(R.id.fab).setVisibility(View.INVISIBLE);
        mViewPager.findViewById(R.id.ivAppIntroCoffeeTime).setVisibility(View.INVISIBLE);
        mViewPager.findViewById(R.id.rlAppIntroMenuEarnHangers).setVisibility(View.INVISIBLE);
    }

    /**
     * startDelay is passed to YoYo.delay. The handle is kept so that stopRightArrowAnimation can
     * end the endless wobble.
     */
    public void startRightArrowAnimation(int startDelay) {
        // repeat(-1) repeats the wobble indefinitely
        mRightArrowAnimation = YoYo.with(Techniques.Wobble)
                .delay(startDelay)
                .repeat(-1)
                .playOn(mView.findViewById(R.id.ivAppIntroRightArrow));
    }

    public void stopRightArrowAnimation() {

        // The handle is null until startRightArrowAnimation has run, so a stop before any start
        // does nothing.
        if (mRightArrowAnimation != null)
            mRightArrowAnimation.stop();
    }
}
