/*
 * Guides the user through a four-page pager to upload a new cloth: pages 0 and 1 advance, page 2
 * posts the parameters and images as a multipart form, and page 3 shows the result and finishes.
 * The pager adapter collects the form values and images, and it launches the camera or gallery
 * whose results arrive in onActivityResult and are passed back for cropping. A successful upload
 * stores the returned product in mCloth, lets the pager move on and jumps to page 3. Leaving asks
 * for confirmation unless the adapter reports four pages.
 */
package com.talvetor.hangapp.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.adapters.UploadClothPagerAdapter;
import com.talvetor.hangapp.enums.ClothKey;
import com.talvetor.hangapp.interfaces.RetrofitResponse;
import com.talvetor.hangapp.mData.List.NewProduct;
import com.talvetor.hangapp.models.Cloth;
import com.talvetor.hangapp.utils.Utils;
import com.talvetor.hangapp.utils.retrofit.RetrofitHelper;
import com.crystalviewpager.widgets.CrystalViewPager;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;

/**
 * Allows the user to upload a new cloth to Hangapp's catalog through some steps and parameters.
 */
public class UploadClothActivity extends MainAppCompatActivity {

    public static final String TAG = "UploadClothActivity";

    /**
     * Request codes for picking a photo, matched in onActivityResult.
     */
    public static final int CAMERA_REQUEST_CODE = 1001;
    public static final int GALLERY_REQUEST_CODE = 1002;

    private UploadClothPagerAdapter mPagerAdapter;

    private Cloth mCloth;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_cloth);

        Handler handler = new Handler();
        // Setting up the pager is deferred by 100 ms, so mPagerAdapter stays null until then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initView();
            }
        }, 100);
    }

    @Override
    public void onResume() {
        super.onResume();

        track("Subir Producto");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mPermissionsHelper != null) {
            mPermissionsHelper.getHelper().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CAMERA_REQUEST_CODE:
                    if (getExternalCacheDir() != null) {
                        // The camera result is read from tmp.jpg in the external cache directory;
                        // if that directory is unavailable the capture is dropped.
                        mPagerAdapter.startCropImageActivity(Uri.fromFile(new File(getExternalCacheDir().getPath(),
                                "tmp.jpg")));
                    }
                    break;
                case GALLERY_REQUEST_CODE:
                    // Gallery results carry the picked image's URI in the intent data.
                    mPagerAdapter.startCropImageActivity(data.getData());
                    break;
                // Result of the crop screen
                case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                    mPagerAdapter.setCroppedImage(data);
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.footer:
                handleFooterAction();
                break;
            case R.id.ivUploadClothClose:
                displayCloseConfirmationDialog();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        displayCloseConfirmationDialog();
    }

    private void initView() {
        initViewPager();
        setClickListeners();
    }

    private void initViewPager() {
        mPagerAdapter = new UploadClothPagerAdapter(this);
        CrystalViewPager cvpUploadCloth = (CrystalViewPager) findViewById(R.id.cvpUploadCloth);
        // A limit of 3 keeps all four pages alive whichever page is selected, so entered values
        // survive paging.
        cvpUploadCloth.setOffscreenPageLimit(3);
        cvpUploadCloth.setAdapter(mPagerAdapter);
        cvpUploadCloth.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.FadeIn).duration(500).playOn(findViewById(R.id.cvpUploadCloth));

        cvpUploadCloth.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        ((TextView) findViewById(R.id.tvUploadClothTitle)).setText(R.string.step_0_title);
                        ((TextView) findViewById(R.id.tvUploadClothFooter)).setText(R.string.step_0_footer);
                        break;
                    case 1:
                        ((TextView) findViewById(R.id.tvUploadClothTitle)).setText(R.string.step_1_title);
                        ((TextView) findViewById(R.id.tvUploadClothFooter)).setText(R.string.step_1_footer);
                        break;
                    case 2:
                        ((TextView) findViewById(R.id.tvUploadClothTitle)).setText(R.string.step_2_title);
                        ((TextView) findViewById(R.id.tvUploadClothFooter)).setText(R.string.step_2_footer);
                        break;
                    case 3:
                        ((TextView) findViewById(R.id.tvUploadClothTitle)).setText(null);
                        ((TextView) findViewById(R.id.tvUploadClothFooter)).setText(R.string.step_3_footer);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void setClickListeners() {
        findViewById(R.id.footer).setOnClickListener(this);
        findViewById(R.id.ivUploadClothClose).setOnClickListener(this);
    }

    private void handleFooterAction() {
        final CrystalViewPager cvpUploadCloth = (CrystalViewPager) findViewById(R.id.cvpUploadCloth);

        // Positions follow the steps: 2 posts the cloth, 3 finishes with RESULT_OK, and 0 or 1
        // move one page forward.
        switch (cvpUploadCloth.getCurrentItem()) {
            case 2:
                uploadClothAction();
                break;
            case 3:
                setResult(RESULT_OK);
                finish();
                break;
            default:
                moveToNextPage(cvpUploadCloth);
                break;
        }
    }

    private void uploadClothAction() {
        // Nothing is sent unless the adapter's checkValues passes.
        if (mPagerAdapter.checkValues()) {
            postCloth(buildPostClothRequestBody(mPagerAdapter.getParameters()));
        }
    }

    private void postCloth(MultipartBody requestBody) {
        trackEvent("Subir Producto");

        new RetrofitHelper()
                .withLoader(this)
                .build()
                .postCloth(mConfig.getUserApiKey(), requestBody, new RetrofitResponse() {
                    @Override
                    public void onSuccess(Response response) {
                        // The product from the response is kept for getCloth before moving to the
                        // share page.
                        mCloth = ((NewProduct) response.body()).product;
                        displayShareView();
                    }

                    @Override
                    public void onFailure(String message, int reason) {
                        Log.e(TAG, message);
                        Utils.displayErrorDialog(UploadClothActivity.this, reason);
                    }
                });
    }

    private MultipartBody buildPostClothRequestBody(HashMap<String, String> parameters) {
        MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder().setType(MultipartBody
                .FORM);
        // Every parameter becomes a plain text form field.
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            requestBodyBuilder.addFormDataPart(entry.getKey(), entry.getValue());
        }
        for (int i = 0; i < mPagerAdapter.getClothImagesAdapter().getItemCount(); i++) {
            // Images are sent in slot order up to the first empty slot. For example, with slots
            // [full, empty, full] only the first image is sent.
            if (mPagerAdapter.getClothImagesAdapter().getClothImages()[i].isEmpty()) {
                break;
            }

            // Every image uses the same IMAGES field name, together with its own file name and
            // bytes.
            requestBodyBuilder.addFormDataPart(ClothKey.IMAGES.getValue(),
                    mPagerAdapter.getClothImagesAdapter().getClothImages()[i].getBytesFile().name,
                    RequestBody.create(MediaType.parse("image/*"),
                            mPagerAdapter.getClothImagesAdapter().getClothImages()[i].getBytesFile().bytes));
        }

        return requestBodyBuilder.build();
    }

    private void moveToNextPage(final CrystalViewPager cvpUploadCloth) {
        // The page change is posted to run after the current click handling finishes rather than
        // inside it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                cvpUploadCloth.setCurrentItem(cvpUploadCloth.getCurrentItem() + 1, true);
            }
        });
    }

    public void moveToPage(final int position) {
        final CrystalViewPager cvpUploadCloth = (CrystalViewPager) findViewById(R.id.cvpUploadCloth);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                cvpUploadCloth.setCurrentItem(position, true);
            }
        });
    }

    private void displayShareView() {
        // The adapter is told to allow moving on before the jump to page 3 is requested.
        mPagerAdapter.allowNext();
        moveToPage(3);
    }

    private void displayCloseConfirmationDialog() {
        // With four pages the activity closes at once with RESULT_OK; otherwise, also before the
        // pager is set up, a dialog asks first and closes without setting a result.
        if (mPagerAdapter != null && mPagerAdapter.getCount() == 4) {
            setResult(RESULT_OK);
            finish();
        } else {
            new MaterialDialog.Builder(this)
                    .title("¿Estás seguro?")
                    .content("Se perderán los datos no guardados.")
                    .positiveText("Cerrar")
                    .negativeText("No")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            finish();
                        }
                    })
                    .show();
        }
    }

    /**
     * Returns null until an upload has succeeded.
     */
    public Cloth getCloth() {
        return mCloth;
    }
}
