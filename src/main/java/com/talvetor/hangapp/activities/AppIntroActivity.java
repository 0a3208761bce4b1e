/*
 * Runs an intro carousel whose footer text follows the selected page and also acts as a next
 * button. The footer and the close icon route their clicks through this activity's onClick, which
 * lets the base activity handle each click first. Close always finishes the activity. The footer
 * advances one page, or finishes when it is on index 2. The screen is reported under the name "App
 * Intro" each time the activity resumes.
 */
package com.talvetor.hangapp.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.talvetor.hangapp.R;
import com.talvetor.hangapp.adapters.AppIntroPagerAdapter;
import com.crystalviewpager.widgets.CrystalViewPager;

public class AppIntroActivity extends MainAppCompatActivity {
    public static final String TAG = "AppIntroActivity";
    private AppIntroPagerAdapter mPagerAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_intro);

        /** Initialize Views */
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Track screen
        track("App Intro");
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click before the ids below are matched.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.ivAppIntroClose:
                finish();
                break;
            case R.id.tvAppIntroFooter:
                handleFooterAction();
                break;
            default:
                break;
        }
    }

    /**
     * Initialize View
     */
    private void initView() {
        initViewPager();
        setClickListeners();
    }

    /**
     * Initialize ViewPager
     */
    private void initViewPager() {
        mPagerAdapter = new AppIntroPagerAdapter(this);
        final CrystalViewPager cvpAppIntro = (CrystalViewPager) findViewById(R.id.cvpAppIntro);
        cvpAppIntro.setAdapter(mPagerAdapter);
        // The footer text changes only when a page is selected; positions beyond 2 leave the
        // previous text in place.
        cvpAppIntro.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        ((TextView) findViewById(R.id.tvAppIntroFooter)).setText(R.string.app_intro_footer_1);
                        break;
                    case 1:
                        ((TextView) findViewById(R.id.tvAppIntroFooter)).setText(R.string.app_intro_footer_2);
                        break;
                    case 2:
                        ((TextView) findViewById(R.id.tvAppIntroFooter)).setText(R.string.app_intro_footer_3);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }

    /**
     * Set Click Listeners
     */
    private void setClickListeners() {
        findViewById(R.id.tvAppIntroFooter).setOnClickListener(this);
        findViewById(R.id.ivAppIntroClose).setOnClickListener(this);
    }

    /**
     * Handle Footer Action
     */
    private void handleFooterAction() {
        final CrystalViewPager cvpAppIntro = (CrystalViewPager) findViewById(R.id.cvpAppIntro);

        // Index 2 is the last page that onPageSelected gives its own footer text. On that page the
        // footer closes the intro, and on any other page it advances; this number must change if
        // pages are added.
        switch (cvpAppIntro.getCurrentItem()) {
            case 2:
                finish();
                break;
            default:
                moveToNextPage(cvpAppIntro);
                break;
        }
    }

    /**
     * Move to Next Page
     *
     * @param cvpAppIntro    CrystalViewPager
     */
    private void moveToNextPage(final CrystalViewPager cvpAppIntro) {
        // Posting to a Handler created on the main thread runs the page change after the current
        // click handling returns. The animated setCurrentItem then triggers onPageSelected, which
        // updates the footer.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // The current item is read when the Runnable runs, so two quick taps each advance
                // from the page showing at that moment.
                cvpAppIntro.setCurrentItem(cvpAppIntro.getCurrentItem() + 1, true);
            }
        });
    }
}
