/*
 * Hosts the user's trade lists as five swipeable tabs backed by PagerTruequesAdapter and joined to
 * a TabLayout. Tabs 3 and 4 are given a custom view that shows the user's avatar, decoded from the
 * Base64 string in Config. The home icon finishes the screen with result code 5. A child screen
 * that returns 5 makes this one return 5 too, so the code passes back up the chain of screens that
 * handle it.
 */
package com.talvetor.hangapp.UI;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talvetor.hangapp.Config;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.mAdapter.PagerTruequesAdapter;
import com.talvetor.hangapp.utils.ImageBase64;

public class MisTruequesActivity extends AppCompatActivity {

    private Config config;
    private ViewPager pager;
    /**
     * Adaptador para el contenedor de los fragments de los trueques
     * */
    private PagerTruequesAdapter pagerTruequesAdapter;
    private ImageView goHome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mis_trueques);

        Toolbar toolbar = (Toolbar) findViewById(R.id.ListTruequesToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        config = new Config(this);
        pager = (ViewPager) findViewById(R.id.pagerTrueques);
        goHome = (ImageView) findViewById(R.id.imageHome);

        pagerTruequesAdapter = new PagerTruequesAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerTruequesAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(pager);
        // setupWithViewPager creates one tab per adapter page, so these getTabAt calls require the
        // adapter to return at least five pages.
        tabLayout.getTabAt(0).setCustomView(R.layout.custom_tab1);
        tabLayout.getTabAt(1).setCustomView(R.layout.custom_tab2);
        tabLayout.getTabAt(2).setCustomView(R.layout.custom_tab3);
        tabLayout.getTabAt(3).setCustomView(getTabView(R.layout.custom_tab4));
        tabLayout.getTabAt(4).setCustomView(getTabView(R.layout.custom_tab5));
        // The TabLayout's first child holds the tab views; the fourth one (index 3) is given pixel
        // margins of 15 left and 35 right, and requestLayout applies the change.
        ViewGroup tabStrip = ((ViewGroup)tabLayout.getChildAt(0));
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tabStrip.getChildAt(3).getLayoutParams();
        layoutParams.setMargins(15,0,35,0);
        tabStrip.getChildAt(3).requestLayout();
        goHome();
        
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private View getTabView(int layoutId) {
        View view = LayoutInflater.from(this).inflate(layoutId, null);
        ImageView ima = (ImageView) view.findViewById(R.id.imageprofile);
        // When the user is not logged in, the image keeps whatever the inflated layout defines;
        // when logged in, an empty avatar string means no picture was stored, so a placeholder
        // drawable is used.
        if (config.getIsLogged()){
            if (!config.getUserAvatar().equals("")){
                ima.setImageBitmap(getAvatar());
            }else {
                ima.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_profilepicture));
            }
        }
        return view;
    }

    private void goHome() {

        goHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result code 5 asks the calling screen to close as well, as onActivityResult
                // below does here.
                setResult(5);
                finish();
            }
        });
    }

    private Bitmap getAvatar(){
        Bitmap imagen = ImageBase64.decodeBase64(config.getUserAvatar());
        return imagen;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passing 5 on and finishing means one tap on home in a deeper screen closes every screen
        // in the chain that handles this code.
        if (resultCode == 5){
            setResult(5);
            finish();
        }
    }
}
