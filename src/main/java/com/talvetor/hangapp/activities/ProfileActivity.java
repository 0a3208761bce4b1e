/*
 * Shows a user's profile: header data, avatar, verification state, follow button and a paged
 * two-column grid of the clothes that user has on sale. The User comes from the launching Intent
 * and drives everything else. It decides own profile or someone else's, and that choice picks the
 * adapter, the visible controls and whether a fresh copy of the logged user is fetched. Clothes
 * pages arrive through getClothes, which coordinates the inherited mCurrentPage, mTotalPages and
 * mIsLoading fields with the scroll pager and the refresh header. Camera and gallery picks go
 * through the cropper and then a multipart avatar upload, with results routed back by request code
 * in onActivityResult.
 */
package com.talvetor.hangapp.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.UI.ConfigurationsActivity;
import com.talvetor.hangapp.UI.ConsigueHangers;
import com.talvetor.hangapp.UI.EditProfileActivity;
import com.talvetor.hangapp.UI.InviteFriendActivity;
import com.talvetor.hangapp.activities.dialogs.ProfileVerificationDialog;
import com.talvetor.hangapp.adapters.ClothesAdapter;
import com.talvetor.hangapp.adapters.ProfileClothesAdapter;
import com.talvetor.hangapp.interfaces.PageChangeListener;
import com.talvetor.hangapp.interfaces.RetrofitResponse;
import com.talvetor.hangapp.mData.List.ListProducts;
import com.talvetor.hangapp.mData.List.UserResponse;
import com.talvetor.hangapp.models.Cloth;
import com.talvetor.hangapp.models.User;
import com.talvetor.hangapp.utils.BranchHelper;
import com.talvetor.hangapp.utils.FileUtils;
import com.talvetor.hangapp.utils.ManualGeocoder;
import com.talvetor.hangapp.utils.PermissionsHelper;
import com.talvetor.hangapp.utils.RecyclerViewEmptySupport;
import com.talvetor.hangapp.utils.RecyclerViewPager;
import com.talvetor.hangapp.utils.Utils;
import com.talvetor.hangapp.utils.retrofit.RetrofitHelper;
import com.talvetor.hangapp.views.RefreshHeaderView;
import com.talvetor.hangapp.views.SelectableSpinner;
import com.firebase.ui.auth.IdpResponse;
import com.github.ornolfr.ratingview.RatingView;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.wasabeef.recyclerview.animators.LandingAnimator;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;

/**
 * Serves as its own click, pull-to-refresh, next-page and spinner listener, so every wiring call
 * in setClickListeners and setUpRefreshView passes this.
 */
public class ProfileActivity extends MainAppCompatActivity implements OnRefreshListener,
        PageChangeListener, AdapterView.OnItemSelectedListener {

    private static final String TAG = "ProfileActivity";

    /**
     * Assigned in setUpRefreshView during initView. getClothes and hideLoaders dereference it, so
     * no clothes request may start before initView has run.
     */
    private RefreshLayout mRefreshLayout;

    public static final int CAMERA_REQUEST_CODE = 1001;

    public static final int GALLERY_REQUEST_CODE = 1002;

    /**
     * Either a ProfileClothesAdapter for the own profile or a plain ClothesAdapter for others. The
     * adapter also owns the layout manager the RecyclerView uses.
     */
    private ClothesAdapter mClothesAdapter;
    /**
     * Profile being shown. It is replaced by updateLoggedUser and updateLoggedUserInfo, and
     * mutated in place by avatar and follow changes.
     */
    private User mUser;


    /* LIFE CYCLE ---------------------------------------------------------------------------- */

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Order matters below: the adapter must exist before initView, because setUpRecyclerView
        // reads its layout manager, and initView must run before getClothes, because getClothes
        // uses mRefreshLayout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        mUser = getUserFromExtra();

        // A missing or null extra closes the screen at once, so every other method can assume
        // mUser is non-null.
        if (mUser == null) {
            finish();
        } else {
            // Own profile: the adapter starts with one blank Cloth entry. A fresh copy of the
            // logged user is also requested, and it may redraw the header when it arrives.
            if (mUser.isAuth(mConfig)) {
                mClothesAdapter = new ProfileClothesAdapter(this, new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL),
                        new ArrayList<Cloth>() {{ add(new Cloth());}});

                updateLoggedUser();
            } else {
                mClothesAdapter = new ClothesAdapter(this, new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL),
                        new ArrayList<Cloth>());
            }

            initView();

            // First page request uses the inherited current page value as it stands at creation.
            getClothes(mCurrentPage);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this screen under its Spanish name each time it becomes visible again, not only
        // on first creation.
        track("Perfil usuario");
    }

    /* ON CLICK ------------------------------------------------------------------------------ */

    @Override
    public void onClick(View view) {
        // The base class handles the click first, and then the ids below are dispatched. Unknown
        // ids fall through to the empty default.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.ivProfileBack:
                finish();
                break;
            case R.id.ivProfileShare:
                shareAction();
                break;
            case R.id.ivEditProfileImage:
                editProfileImageAction();
                break;
            case R.id.llProfileVerified:
                displayProfileVerificationDialog();
                break;
            case R.id.ivProfileFavourites:
                favouritesAction();
                break;
            case R.id.ivProfileInviteFriends:
                inviteFriendsAction();
                break;
            case R.id.ivProfileEarnHangers:
                earnHangersAction();
                break;
            case R.id.ivEditProfile:
                editProfileAction();
                break;
            case R.id.ivFollowProfile:
                followUserAction();
                break;
            default:
                break;
        }
    }

    /* LISTENERS ----------------------------------------------------------------------------- */

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Pull-to-refresh always restarts at page 1. Because the layout is refreshing, hideLoaders
        // later clears the adapter before the new page is appended.
        getClothes(1);
    }

    @Override
    public void onNextPage(int nextPage) {
        // Ignores requests past the last known page. For example, with mTotalPages 3 a request for
        // page 4 does nothing, so scrolling at the end sends no more calls.
        if (nextPage <= mTotalPages) {
            getClothes(nextPage);
        }
    }

    /* AUX METHODS ----------------------------------------------------------------------------*/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // A RESULT_OK here triggers autoRefresh, which runs the pull-to-refresh path and
            // reloads page 1 through onRefresh.
            case 102:
                if (resultCode == RESULT_OK) {
                    mRefreshLayout.autoRefresh();
                }
                break;
            // Settings screen; 206 means the user logged out
            case 104:
                if (resultCode == 206) {
                    userLoggedOut();
                }
                break;
            // Only the two result codes listed cause a reload. Any other result leaves the grid as
            // it is.
            case 105:
                if (resultCode == 204 || resultCode == 205) {
                    mRefreshLayout.autoRefresh();
                }
                break;
            // Edit profile screen
            case 106:
                // Runs for any result code, so the header is always rebuilt from the stored logged
                // user after the edit screen closes.
                updateLoggedUserInfo();
                break;
            // Image cropper result
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    setCroppedImage(data);
                }
                break;
            case CAMERA_REQUEST_CODE:
                // Reads back the same tmp.jpg path that startCameraIntent handed to the camera, so
                // both places must keep the same file name and directory.
                if (resultCode == RESULT_OK && getExternalCacheDir() != null) {
                    Uri file = Uri.fromFile(new File(getExternalCacheDir().getPath(), "tmp.jpg"));
                    startCropImageActivity(file);
                }
                break;
            case GALLERY_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // The picked content URI is passed straight to the cropper. Its result then
                    // comes back under the cropper case above.
                    startCropImageActivity(data.getData());
                }
                break;
            // Phone number verification
            case ProfileVerificationDialog.RC_VERIFY_PHONE_NUMBER:
                handlePhoneNumberVerificationResult(resultCode, data);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mPermissionsHelper != null) {
            mPermissionsHelper.getHelper().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Acts only when the callback carries no view. Position 0 opens settings and position 1
        // opens help, and selections reported with a view are ignored.
        if (view == null) {
            switch (position) {
                case 0:
                    settingsAction();
                    break;
                case 1:
                    helpAction();
                    break;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

    private void handlePhoneNumberVerificationResult(int resultCode, Intent data) {
        // The response is read before the result code is checked, so a cancelled flow with no data
        // still reaches the else branch and shows the failure dialog.
        IdpResponse response = IdpResponse.fromResultIntent(data);

        if (resultCode == RESULT_OK && response != null) {
            verifyAccount(response.getPhoneNumber());
        } else {
            Utils.displayGenericDialog(this, "Ups..", "No se ha podido verificar el número de teléfono.");
        }
    }

    private void verifyAccount(String phoneNumber) {
        // Sends the verified phone number to the back end with a loader shown. Only a success
        // marks the profile verified locally.
        new RetrofitHelper().withLoader(this).build()
                .verifyUser(mConfig.getUserApiKey(), phoneNumber, new RetrofitResponse() {
                    @Override
                    public void onSuccess(Response response) {
                        profileVerified();
                        Utils.displaySnackbar(findViewById(android.R.id.content), "Perfil verificado correctamente.");
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        // A server message containing "Duplicate entry" is reported as an
                        // already-used phone number. Every other failure gets the generic error
                        // dialog for its code.
                        if (message != null && message.contains("Duplicate entry")) {
                            Utils.displayGenericDialog(ProfileActivity.this, "Ups..",
                                    "El teléfono introducido ya existe.");
                        } else {
                            Utils.displayErrorDialog(ProfileActivity.this, code);
                        }
                    }
                });
    }

    /**
     * Persists the verified flag and removes the row's click listener so the verification dialog
     * can't be opened again. It then repaints the row with the same green styling setUserData uses
     * for verified users.
     */
    private void profileVerified() {
        mConfig.setUserVerified(true);
        findViewById(R.id.llProfileVerified).setOnClickListener(null);

        ImageView ivProfileVerified = (ImageView) findViewById(R.id.ivProfileVerified);
        TextView tvProfileVerified = (TextView) findViewById(R.id.tvProfileVerified);

        ivProfileVerified.setColorFilter(ContextCompat.getColor(this, R.color.greenColor), PorterDuff.Mode.SRC_IN);
        tvProfileVerified.setTextColor(ContextCompat.getColor(this, R.color.greenColor));
        tvProfileVerified.setText(R.string.verified_profile);
    }

    private void startCropImageActivity(Uri imageUri) {
        // Asks the cropper for a square crop, with aspect 4:4 meaning 1:1, scaled down to fit
        // within 1000x1000. The cropped result returns to onActivityResult.
        CropImage.activity(imageUri)
                .setRequestedSize(1000, 1000, CropImageView.RequestSizeOptions.RESIZE_INSIDE)
                .setBorderLineColor(ContextCompat.getColor(this, R.color.redColor))
                .setBorderCornerColor(ContextCompat.getColor(this, R.color.redColor))
                .setGuidelinesColor(ContextCompat.getColor(this, R.color.redColor))
                .setAspectRatio(4,4)
                .start(this);
    }

    private void setCroppedImage(Intent data) {
        try {
            // Any failure reading the cropper result, such as a missing URI, is caught below and
            // only printed. The avatar then stays unchanged.
            File imageFile = new File(CropImage.getActivityResult(data).getUri().getPath());
            FileUtils.fileToBytes(imageFile, new FileUtils.FileByteConverter() {
                @Override
                public void onConverted(final FileUtils.BytesFile convertedFile) {

                    // Hops back to the main thread before uploading, so the loader and later view
                    // updates run there whatever thread the converter calls back on.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateUserAvatar(convertedFile);
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateUserAvatar(FileUtils.BytesFile file) {
        // Builds a multipart form with a _method field set to PUT and the image bytes under
        // "avatar", using the converted file's name.
        final MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        requestBodyBuilder.addFormDataPart("_method", "PUT");
        requestBodyBuilder.addFormDataPart("avatar", file.name,
                RequestBody.create(MediaType.parse("image/*"), file.bytes));

        new RetrofitHelper().withLoader(this).build()
                .updateUserAvatar(mConfig.getUserApiKey(), requestBodyBuilder.build(),
                        new RetrofitResponse() {
                            @Override
                            public void onSuccess(Response response) {
                                // On success, the server's avatar URL replaces the local one. It
                                // is then shown, saved to config, and the discover screen is
                                // flagged for reload so it shows the new picture.
                                UserResponse userResponse = (UserResponse) response.body();
                                mUser.setAvatar(userResponse.user.getAvatar());
                                setUserProfileImage();
                                mConfig.setUserAvatar(mUser.getAvatar());
                                mConfig.setNeedReloadDiscover(true);
                            }
                            @Override
                            public void onFailure(String message, int code) {
                                Utils.displayErrorDialog(ProfileActivity.this, code);
                            }
                        });
    }

    /* INITIALIZE VIEW ----------------------------------------------------------------------- */

    private void initView() {
        // Favourites stays hidden here even though setClickListeners still wires its click.
        findViewById(R.id.ivProfileFavourites).setVisibility(View.GONE);
        setUpRecyclerView();
        setUpRefreshView();
        setClickListeners();
        setUserData();
    }

    private void setUpRecyclerView() {
        RecyclerViewEmptySupport mRecyclerView = (RecyclerViewEmptySupport) findViewById(R.id.rvUserClothes);
        // The layout manager comes from the adapter, so the grid's two-column vertical staggered
        // layout is decided when the adapter is built in onCreate.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mClothesAdapter.getLayoutManager());
        // The empty view is shown by the RecyclerView subclass when the adapter has no items.
        mRecyclerView.setEmptyView(findViewById(R.id.llEmptyView));
        mRecyclerView.setAdapter(mClothesAdapter);
        mRecyclerView.setItemAnimator(new LandingAnimator());

        final RecyclerViewPager recyclerViewPager = new RecyclerViewPager(this);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // On every scroll the pager gets the live loading flag and page counters. This is
                // how onNextPage is reached, and mIsLoading stops duplicate page requests while
                // one is in flight.
                recyclerViewPager.loadChecker(recyclerView, mIsLoading, mTotalPages, mCurrentPage);
            }
        });
    }

    private void setUpRefreshView() {
        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        mRefreshLayout.setRefreshHeader(new RefreshHeaderView(this));
        mRefreshLayout.setOnRefreshListener(this);
    }

    private void setClickListeners() {
        findViewById(R.id.ivProfileBack).setOnClickListener(this);
        findViewById(R.id.ivProfileShare).setOnClickListener(this);
        ((SelectableSpinner) findViewById(R.id.acsProfileOptions)).setOnItemSelectedListener(this);
        findViewById(R.id.ivEditProfileImage).setOnClickListener(this);
        findViewById(R.id.ivEditProfile).setOnClickListener(this);
        findViewById(R.id.ivProfileFavourites).setOnClickListener(this);
        findViewById(R.id.ivProfileInviteFriends).setOnClickListener(this);
        findViewById(R.id.ivProfileEarnHangers).setOnClickListener(this);
        findViewById(R.id.ivFollowProfile).setOnClickListener(this);

        // The verification row is clickable only on the logged user's own profile while it is
        // unverified. Other profiles, or an already verified one, get no listener.
        if (mUser.isAuth(mConfig) && !mUser.isVerified()) {
            findViewById(R.id.llProfileVerified).setOnClickListener(this);
        } else {
            findViewById(R.id.llProfileVerified).setOnClickListener(null);
        }
    }

    /**
     * Safe to call repeatedly: every view it touches is set in both branches. updateLoggedUser and
     * updateLoggedUserInfo call it again after replacing mUser.
     */
    private void setUserData() {
        ((TextView) findViewById(R.id.tvProfileNickname)).setText(getString(R.string.nickname_holder, mUser.getNickname()));

        ImageView ivProfileVerified = (ImageView) findViewById(R.id.ivProfileVerified);
        TextView tvProfileVerified = (TextView) findViewById(R.id.tvProfileVerified);

        if (mUser.isVerified()) {
            ivProfileVerified.setColorFilter(ContextCompat.getColor(this, R.color.greenColor), PorterDuff.Mode.SRC_IN);
            tvProfileVerified.setTextColor(ContextCompat.getColor(this, R.color.greenColor));
            tvProfileVerified.setText(R.string.verified_profile);
        } else {
            ivProfileVerified.setColorFilter(ContextCompat.getColor(this, R.color.gray), PorterDuff.Mode.SRC_IN);
            tvProfileVerified.setTextColor(ContextCompat.getColor(this, R.color.gray));
            tvProfileVerified.setText(R.string.not_verified_profile);
        }

        RatingView rvProfileScore = (RatingView) findViewById(R.id.rvProfileScore);
        // The rating bar only displays the score and ignores touch input.
        rvProfileScore.setEnabled(false);
        rvProfileScore.setRating(mUser.getScore());
        ((TextView) findViewById(R.id.tvProfileHangers)).setText(String.valueOf(mUser.getHangs()));
        ((TextView) findViewById(R.id.tvProfileFollowers)).setText(String.valueOf(mUser.getFollowers()));
        ((TextView) findViewById(R.id.tvProfileFollowed)).setText(String.valueOf(mUser.getFollowed()));
        ((TextView) findViewById(R.id.tvProfileViews)).setText(String.valueOf(mUser.getViews()));

        setUserProfileImage();

        // Own profile shows the editing, invite, hangers, options and location controls and hides
        // the follow button. Only then is the location lookup started.
        if (mUser.isAuth(mConfig)) {
            ((TextView) findViewById(R.id.tvToolbarTitle)).setText("MI PERFIL");
            findViewById(R.id.ivEditProfileImage).setVisibility(View.VISIBLE);
            findViewById(R.id.ivEditProfile).setVisibility(View.VISIBLE);
            findViewById(R.id.ivProfileInviteFriends).setVisibility(View.VISIBLE);
            findViewById(R.id.ivProfileEarnHangers).setVisibility(View.VISIBLE);
            findViewById(R.id.llProfileHangers).setVisibility(View.VISIBLE);
            findViewById(R.id.llProfileOptions).setVisibility(View.VISIBLE);
            findViewById(R.id.tvProfileLocation).setVisibility(View.VISIBLE);
            findViewById(R.id.ivFollowProfile).setVisibility(View.GONE);
            getUserLocation();
        } else {
            ((TextView) findViewById(R.id.tvToolbarTitle)).setText("PERFIL");
            findViewById(R.id.ivEditProfileImage).setVisibility(View.GONE);
            findViewById(R.id.ivEditProfile).setVisibility(View.GONE);
            findViewById(R.id.ivProfileInviteFriends).setVisibility(View.GONE);
            findViewById(R.id.ivProfileEarnHangers).setVisibility(View.GONE);
            findViewById(R.id.llProfileHangers).setVisibility(View.GONE);
            findViewById(R.id.llProfileOptions).setVisibility(View.GONE);
            findViewById(R.id.tvProfileLocation).setVisibility(View.GONE);

            // On another user's profile, the follow button appears only when someone is logged in.
            // Its selected state mirrors whether that user is already followed.
            if (mConfig.getIsLogged()) {
                findViewById(R.id.ivFollowProfile).setVisibility(View.VISIBLE);
                findViewById(R.id.ivFollowProfile).setSelected(mUser.isFollowedByMe());
            } else {
                findViewById(R.id.ivFollowProfile).setVisibility(View.GONE);
            }
        }
    }

    /**
     * The progress spinner is shown only while a download is in flight. It is hidden on both
     * success and failure.
     */
    private void setUserProfileImage() {
        String url = mUser.getAvatar();

        if (url != null) {
            findViewById(R.id.pbProfileAvatar).setVisibility(View.VISIBLE);

            Ion.with(this)
                    .load(url)
                    .asBitmap()
                    .setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, Bitmap result) {
                            findViewById(R.id.pbProfileAvatar).setVisibility(View.GONE);

                            // A failed or empty download falls back to the no-photo drawable, the
                            // same image used when the user has no avatar URL.
                            if (result != null) {
                                ((CircleImageView) findViewById(R.id.civProfileAvatar)).setImageBitmap(result);
                            } else {
                                ((CircleImageView) findViewById(R.id.civProfileAvatar)).setImageDrawable(ContextCompat.getDrawable(ProfileActivity.this, R.drawable.img_user_no_photo));
                            }
                        }
                    });
        } else {
            ((CircleImageView) findViewById(R.id.civProfileAvatar)).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.img_user_no_photo));
        }
    }

    /* CLOTHES ------------------------------------------------------------------------------- */

    private void getClothes(int nextPage) {
        // During pull-to-refresh the header already shows progress, so the separate loader view is
        // shown only for initial and next-page loads.
        if (!mRefreshLayout.isRefreshing()) {
            showLoader();
        }

        new RetrofitHelper().build()
                .getUserOnSaleClothes(mConfig.getUserApiKey(), mUser.getId(), nextPage, new RetrofitResponse() {
                    @Override
                    public void onSuccess(Response response) {
                        // Loaders are cleared before the data is applied. In the refresh case that
                        // empties the adapter, so the new page 1 replaces the old items instead of
                        // being appended to them.
                        hideLoaders();

                        ListProducts clothesResponse = (ListProducts) response.body();
                        loadData(clothesResponse);
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        // A failed refresh ends and keeps the clothes shown.
                        if (mRefreshLayout.isRefreshing()) mRefreshLayout.finishRefresh();
                        else hideLoader();
                        Utils.displayErrorDialog(ProfileActivity.this, code);
                    }
                });
    }

    /**
     * Picks which indicator to stop: a refresh in progress ends through dataRefreshed, and
     * otherwise the loader view is hidden.
     */
    private void hideLoaders() {
        if (mRefreshLayout.isRefreshing()) {
            dataRefreshed();
        } else {
            hideLoader();
        }
    }

    public void showLoader() {
        View loader = findViewById(R.id.loading);

        // mIsLoading changes only when the loading view exists in the layout. Without it the flag
        // keeps its previous value.
        if (loader != null) {
            mIsLoading = true;
            loader.setVisibility(View.VISIBLE);
            loader.setAnimation(AnimationUtils.loadAnimation(this, R.anim.expandable_show));
        }
    }

    public void hideLoader() {
        View loader = findViewById(R.id.loading);

        if (loader != null) {
            mIsLoading = false;
            loader.setVisibility(View.GONE);
            loader.setAnimation(AnimationUtils.loadAnimation(this, R.anim.expandable_hide));
        }
    }

    /**
     * Empties the adapter before the refreshed page is loaded, then stops the refresh header
     * animation.
     */
    private void dataRefreshed() {
        mClothesAdapter.deleteClothes();
        mRefreshLayout.finishRefresh();
    }

    private void loadData(final ListProducts clothesResponse) {
        // The pagination values arrive as strings and are parsed here, which throws if either one
        // is not numeric. For example, current "2" and total "5" let onNextPage accept pages up to
        // 5.
        mCurrentPage = Integer.valueOf(clothesResponse.meta.pagination.getCurrent_page());
        mTotalPages = Integer.valueOf(clothesResponse.meta.pagination.getTotal_pages());

        Handler handler = new Handler();
        // Page counters update immediately, but the items are added to the adapter 200 ms later on
        // the main thread's handler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mClothesAdapter.loadClothes(clothesResponse.clothes);
            }
        }, 200);
    }

    /* USER ---------------------------------------------------------------------------------- */

    private User getUserFromExtra() {
        // Reads the Serializable extra under KEY_USER_EXTRA. A missing extra yields null, which
        // makes onCreate finish.
        return getIntent().getSerializableExtra("KEY_USER_EXTRA") != null ?
                (User) getIntent().getSerializableExtra("KEY_USER_EXTRA") : null;
    }

    /* ACTIONS ------------------------------------------------------------------------------- */

    private void settingsAction() {
        Intent settingsActivity = new Intent(this, ConfigurationsActivity.class);
        // The settings result comes back under code 104, where a logout result closes this screen.
        startActivityForResult(settingsActivity, 104);
    }

    private void shareAction() {
        // Builds a generic share for this user through the BranchHelper utility.
        BranchHelper branchHelper = new BranchHelper(this, BranchHelper.ShareType.SHARE_GENERIC);
        branchHelper.shareUser(mUser);
    }

    private void editProfileImageAction() {
        new MaterialDialog.Builder(this)
                .title(R.string.add_image)
                .negativeText(R.string.cancel)
                .items(getString(R.string.take_photo), getString(R.string.take_from_gallery))
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // Item 0 takes a photo and item 1 picks from the gallery. Each path first
                        // requests its own permission.
                        switch (which) {
                            case 0:
                                checkCameraPermission();
                                break;
                            case 1:
                                checkStoragePermission();
                                break;
                        }
                    }
                })
                .show();
    }

    private void editProfileAction() {
        Intent editProfile = new Intent(this, EditProfileActivity.class);
        // Returning from this screen always reloads the header through updateLoggedUserInfo.
        startActivityForResult(editProfile, 106);
    }

    private void favouritesAction() {
        Log.e(TAG, "favouritesAction");
    }

    private void inviteFriendsAction() {
        Intent inviteFriends = new Intent(this, InviteFriendActivity.class);
        startActivity(inviteFriends);
    }

    private void earnHangersAction() {
        Intent earnHangers = new Intent(this, ConsigueHangers.class);
        startActivity(earnHangers);
    }

    private void userLoggedOut() {
        // Flags the discover screen to reload before closing, since the logged-in state has
        // changed.
        mConfig.setNeedReloadDiscover(true);
        finish();
    }

    private void updateLoggedUserInfo() {
        // Rebuilds the user from the stored logged-user data rather than from the network, then
        // redraws the header.
        mUser = User.logged(mConfig);
        setUserData();
    }

    private void checkCameraPermission() {
        mPermissionsHelper = new PermissionsHelper(this, PermissionsHelper.CAMERA_PERMISSION);
        mPermissionsHelper.request(new PermissionsHelper.PermissionCallback() {
            @Override
            public void onAction(boolean isGranted) {
                // A denied permission does nothing, and no message is shown.
                if (isGranted) {
                    startCameraIntent();
                }
            }
        });
    }

    private void startCameraIntent() {
        // The string action is the standard image capture action, and "output" is the extra naming
        // where the camera writes the full-size photo.
        Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");

        // Without an external cache directory there is nowhere to write tmp.jpg, so the camera is
        // not started at all.
        if (getExternalCacheDir() != null) {
            Uri file = Uri.fromFile(new File(getExternalCacheDir().getPath(), "tmp.jpg"));
            cameraIntent.putExtra("output", file);
            startActivityForResult(cameraIntent, CAMERA_REQUEST_CODE);
        }
    }

    private void checkStoragePermission() {
        mPermissionsHelper = new PermissionsHelper(this, PermissionsHelper.STORAGE_PERMISSION);
        mPermissionsHelper.request(new PermissionsHelper.PermissionCallback() {
            @Override
            public void onAction(boolean isGranted) {
                if (isGranted) {
                    startGalleryIntent();
                }
            }
        });
    }

    private void startGalleryIntent() {
        Intent intent = new Intent();
        // Requests a JPEG pick through a chooser. The selected URI returns under
        // GALLERY_REQUEST_CODE.
        intent.setType("image/jpeg");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_picture)),
                GALLERY_REQUEST_CODE);
    }

    private void getUserLocation() {
        // Starts a lookup only when both stored coordinates pass the validity check. Otherwise the
        // location text is left untouched.
        if (Utils.isValidCoordinate(mConfig.getUserLatitude()) && Utils.isValidCoordinate(mConfig.getUserLongitude())) {
            // Geocoding blocks on I/O, so it runs on a plain background thread, and the result is
            // posted back through setUserLocation.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    double latitude = Double.valueOf(mConfig.getUserLatitude());
                    double longitude = Double.valueOf(mConfig.getUserLongitude());

                    try {
                        Geocoder geocoder = new Geocoder(ProfileActivity.this, Locale.ENGLISH);
                        List<Address> addressList = geocoder.getFromLocation(latitude, longitude, 1);

                        // When the platform geocoder returns nothing, ManualGeocoder is tried. If
                        // that also yields no address, get(0) throws and the catch shows "-".
                        if (addressList == null || addressList.isEmpty()) {
                            addressList = ManualGeocoder.getFromLocation(latitude, longitude, 1);
                        }

                        // Shown as postal code, comma, locality. Either part can print as "null"
                        // when the address lacks it.
                        setUserLocation(addressList.get(0).getPostalCode() + ", " + addressList.get(0).getLocality());
                    } catch (Exception e) {
                        e.printStackTrace();
                        setUserLocation("-");
                    }
                }
            }).start();
        }
    }

    private void setUserLocation(final String location) {
        // Marshals the text update to the main thread, because getUserLocation calls this from its
        // background thread.
        runOnUiThread (new Runnable() {
            public void run() {
                ((TextView) findViewById(R.id.tvProfileLocation)).setText(location);
            }
        });
    }

    private void updateLoggedUser() {
        // Refreshes the logged user from the server and stores it through login. A failure is
        // silently ignored and keeps the Intent's copy.
        new RetrofitHelper().build().getLoggedUser(mConfig.getUserApiKey(), new RetrofitResponse() {
            @Override
            public void onSuccess(Response response) {
                User user = ((UserResponse) response.body()).user;
                user.login(mConfig);

                // Replaces the shown user and redraws only when the fetched id matches the profile
                // on screen.
                if (mUser.getId() == user.getId()) {
                    mUser = user;
                    setUserData();
                }
            }

            @Override
            public void onFailure(String message, int code) {}
        });
    }

    /* FOLLOW USER --------------------------------------------------------------------------- */

    private void followUserAction() {
        // The button's selected state is the source of truth for the current follow state, which
        // changeFollowedStatus keeps in step with mUser.
        if (findViewById(R.id.ivFollowProfile).isSelected()) {
            unfollowUser();
        } else {
            followUser();
        }
    }

    private void followUser() {
        // Updates the UI optimistically before the request. A failure calls the opposite change,
        // which undoes the follower count and selection.
        changeFollowedStatus(true);

        new RetrofitHelper().build()
                .followUser(mConfig.getUserApiKey(), mUser.getId(), new RetrofitResponse() {
                    @Override
                    public void onSuccess(Response response) {}
                    @Override
                    public void onFailure(String message, int code) {
                        changeFollowedStatus(false);
                    }
                });
    }

    private void unfollowUser() {
        // Same optimistic pattern as followUser: unfollow now, then restore the follow on failure.
        changeFollowedStatus(false);

        new RetrofitHelper().build()
                .unfollowUser(mConfig.getUserApiKey(), mUser.getId(), new RetrofitResponse() {
                    @Override
                    public void onSuccess(Response response) {
                    }
                    @Override
                    public void onFailure(String message, int code) {
                        changeFollowedStatus(true);
                    }
                });
    }

    /**
     * Each call changes the follower count by exactly one, so a rollback cancels the optimistic
     * step. For example, 10 followers shows 11 after follow and 10 again if the request fails,
     * with a snackbar each time.
     */
    private void changeFollowedStatus(boolean isFollowed) {
        findViewById(R.id.ivFollowProfile).setSelected(isFollowed);
        mUser.setFollowedByMe(isFollowed);

        if (isFollowed) {
            Utils.displaySnackbar(findViewById(android.R.id.content), "Ahora sigues a @" + mUser.getNickname());
            mUser.setFollowers(mUser.getFollowers() + 1);
        } else {
            Utils.displaySnackbar(findViewById(android.R.id.content), "Has dejado de seguir a @" + mUser.getNickname());
            mUser.setFollowers(mUser.getFollowers() - 1);
        }

        ((TextView) findViewById(R.id.tvProfileFollowers)).setText(String.valueOf(mUser.getFollowers()));

        // 207: follow status changed, updated user returned to the caller
        setResult(207, new Intent().putExtra("KEY_USER_EXTRA", mUser));
    }

    /* PROFILE VERIFICATION ------------------------------------------------------------------ */

    private void displayProfileVerificationDialog() {
        // Opens the verification dialog, which is reachable only through the verification row
        // wired in setClickListeners.
        ProfileVerificationDialog dialog = new ProfileVerificationDialog(this);
        dialog.show();
    }

    /* HELP CENTER --------------------------------------------------------------------------- */

    private void helpAction() {
        // Opened from spinner position 1 in onItemSelected. It is started without expecting a
        // result.
        startActivity(new Intent(this, HelpActivity.class));
    }

}
