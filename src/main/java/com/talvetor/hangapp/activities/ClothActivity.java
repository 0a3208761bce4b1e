/*
 * Shows one cloth listing. The cloth either comes serialized in the launching Intent or is fetched
 * by id with Retrofit, and it is stored in this screen's mCloth that every other method reads and
 * changes. Once the cloth is set, initView fills the text, image pager, listeners and a delayed
 * map, and visualizeCloth reports the view to the server. One onClick sends each button to the
 * favourite, chat, owner profile, share, edit or delete flow; most of these call the API with the
 * user's key and update the screen in their callbacks. The edit and profile screens send results
 * back through onActivityResult, which replaces or patches mCloth.
 */
package com.talvetor.hangapp.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvetor.hangapp.MainApp;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.UI.Fragments.BlurDialog.DeleteProductDialog;
import com.talvetor.hangapp.activities.dialogs.TakeItDialog;
import com.talvetor.hangapp.adapters.ClothImagesAdapter;
import com.talvetor.hangapp.interfaces.RetrofitResponse;
import com.talvetor.hangapp.mData.DataChat;
import com.talvetor.hangapp.mData.DataProduct;
import com.talvetor.hangapp.models.Chat;
import com.talvetor.hangapp.models.Cloth;
import com.talvetor.hangapp.models.User;
import com.talvetor.hangapp.utils.BranchHelper;
import com.talvetor.hangapp.utils.CustomMapView;
import com.talvetor.hangapp.utils.NetworkManager;
import com.talvetor.hangapp.utils.PermissionsHelper;
import com.talvetor.hangapp.utils.TimeUtils;
import com.talvetor.hangapp.utils.Utils;
import com.talvetor.hangapp.utils.retrofit.RetrofitHelper;
import com.talvetor.hangapp.views.SelectableSpinner;
import com.talvetor.hangapp.views.SquareViewPager;
import com.github.ornolfr.ratingview.RatingView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import retrofit2.Response;

public class ClothActivity extends MainAppCompatActivity {
    private final static String TAG = ClothActivity.class.getSimpleName();

    /**
     * This screen's cloth, so a cloth screen opened over another leaves the other's alone. It
     * stays null until getClothFromExtra, downloadCloth or an edit result assigns it, so all view
     * setup must run after one of those.
     */
    public Cloth mCloth;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloth);
        // Runs after setContentView because both data paths end in initView, which looks up views
        // in this layout.
        getData();
    }

    @Override
    public void onResume() {
        super.onResume();
        track("Producto");
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Ids not listed here get only the handling done by super.onClick.
        switch (view.getId()) {
            case R.id.iClothChatButton:
                clothChatAction();
                break;
            case R.id.iClothOwnerButton:
                clothOwnerAction();
                break;
            case R.id.ivClothFavourite:
                favouriteClothAction();
                break;
            case R.id.ivFacebookShare:
                shareClothAction(BranchHelper.ShareType.SHARE_ON_FACEBOOK);
                break;
            case R.id.ivMessengerShare:
                shareClothAction(BranchHelper.ShareType.SHARE_ON_MESSENGER);
                break;
            case R.id.ivWhatsappShare:
                shareClothAction(BranchHelper.ShareType.SHARE_ON_WHATSAPP);
                break;
            case R.id.ivMailShare:
                shareClothAction(BranchHelper.ShareType.SHARE_ON_EMAIL);
                break;
            case R.id.ivTwitterShare:
                shareClothAction(BranchHelper.ShareType.SHARE_ON_TWITTER);
                break;
            case R.id.ivClothBack:
                finish();
                break;
            case R.id.ivClothEdit:
                editClothAction();
                break;
            case R.id.ivClothDelete:
                deleteClothAction();
                break;
            case R.id.ivClothShare:
                shareClothAction(BranchHelper.ShareType.SHARE_GENERIC);
                break;
        }
    }

    /*
     * Data
     */

    private void getData() {
        // A serialized cloth in the Intent takes priority; the id extra is read only when no cloth
        // was passed.
        if (getIntent().getSerializableExtra("KEY_CLOTH_EXTRA") != null) {
            getClothFromExtra();
        } else {
            // The default -1 marks a missing id. Being offline and having no id both end in the
            // no-internet dialog, and the screen is then never filled.
            if (NetworkManager.isOnline(this) && (getIntent().getIntExtra("KEY_CLOTH_ID_EXTRA", -1) != -1)) {
                downloadCloth(getIntent().getIntExtra("KEY_CLOTH_ID_EXTRA", -1));
            } else {
                Utils.displayNoInternetDialog(this, true);
            }
        }
    }

    private void getClothFromExtra() {
        // The cloth is shown from the Intent copy at once, with no network round trip.
        mCloth = (Cloth) getIntent().getSerializableExtra("KEY_CLOTH_EXTRA");
        initView();
        visualizeCloth();
    }

    private void downloadCloth(int clothId) {
        // Uses the loader-enabled helper, unlike the favourite and visualize calls further down.
        new RetrofitHelper()
                .withLoader(this)
                .build()
                .getCloth(mConfig.getUserApiKey(), clothId, new RetrofitResponse() {
                    @Override
                    public void onSuccess(Response response) {
                        // initView and visualizeCloth run only on success, so after a failure the
                        // layout keeps its empty views and only the error dialog appears.
                        mCloth = ((DataProduct) response.body()).getProduct();
                        initView();
                        visualizeCloth();
                    }

                    @Override
                    public void onFailure(String errorResponse, int statusCode) {
                        Utils.displayErrorDialog(ClothActivity.this, statusCode);
                    }
                });
    }

    private void setMap() {
        // Creating the Handler here binds it to the current thread's looper. The map is added 100
        // ms later, after the rest of initView has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                addMapView();

            }
        }, 100L);

    }

    private void addMapView() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.llClothMapHolder);
        if (Utils.isValidLocation(mCloth.getLatitude(), mCloth.getLongitude())) {
            // initView runs again after a successful edit, so this check keeps a second map
            // component from being inflated into the holder.
            if (layout.getChildCount() == 0) {
                final View childView = getLayoutInflater().inflate(R.layout.component_cloth_map, null);
                layout.addView(childView);
            }
            // The address labels are filled before the map loads, because both depend on the same
            // valid coordinates.
            setCountryAndPostalCode();
            loadGoogleMap(Double.valueOf(mCloth.getLatitude()), Double.valueOf(mCloth.getLongitude()));
        } else {
            final View childView = getLayoutInflater().inflate(R.layout.component_cloth_map_unavailable, null);
            layout.addView(childView);
        }
    }

    private void setCountryAndPostalCode() {
        try {
            List<Address> addresses;
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            // Geocoder runs synchronously on the calling thread and returns at most one address
            // for the cloth's coordinates.
            addresses = geocoder.getFromLocation(Double.valueOf(mCloth.getLatitude()), Double.valueOf(mCloth.getLongitude()), 1);
            // With an empty result, the city and postal code views keep whatever text they already
            // had.
            if (!addresses.isEmpty()) {
                ((TextView) findViewById(R.id.tvClothCity)).setText(addresses.get(0).getLocality());
                ((TextView) findViewById(R.id.tvClothPostalCode)).setText(addresses.get(0).getPostalCode());
            }
        } catch (IOException | NullPointerException exception) {
            // A geocoder IOException or a null value only prints a stack trace, and the map still
            // loads on the next line of addMapView.
            exception.printStackTrace();
        }
    }

    private void loadGoogleMap(final double latitude, final double longitude) {
        // The map fragment lives inside component_cloth_map, so this lookup needs the inflation
        // done in addMapView to have happened first.
        final CustomMapView customMapView = (CustomMapView) getSupportFragmentManager().findFragmentById(R.id.fragment_map);
        // When the map is reloaded after an edit, this clears whatever the previous load drew
        // before the new location is set.
        if (customMapView.getGoogleMap() != null) {
            customMapView.getGoogleMap().clear();
        }
        customMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                customMapView.setGoogleMap(googleMap);
                customMapView.setLocation(new LatLng(latitude, longitude));
                // Every map touch tells the NestedScrollView not to intercept, so dragging the map
                // pans it instead of scrolling the page.
                customMapView.setListener(new CustomMapView.OnTouchListener() {
                    @Override
                    public void onTouch() {
                        NestedScrollView mScrollView = (NestedScrollView) findViewById(R.id.nsvCloth);
                        mScrollView.requestDisallowInterceptTouchEvent(true);
                    }
                });
            }
        });
    }

    /**
     * Order matters: text and listeners come first, and setMap queues the map last because it
     * reads coordinates from the same mCloth.
     */
    private void initView() {
        Log.v(TAG, "initView");
        setToolbar();
        setClothData();
        setClothImageAdapter();
        setClickListeners();
        setMap();
    }

    private void setClothImageAdapter() {
        SquareViewPager mClothImagePager = (SquareViewPager) findViewById(R.id.vpClothImages);
        // The preview bitmap always comes from the launching Intent, even when initView is re-run
        // after an edit. If that extra is missing, getParcelable yields null.
        ClothImagesAdapter clothImagesAdapter = new ClothImagesAdapter(this, (Bitmap) getIntent().getExtras().getParcelable("KEY_CLOTH_IMAGE_EXTRA"), mCloth.getImages());
        mClothImagePager.setAdapter(clothImagesAdapter);
        CirclePageIndicator mPageIndicatorViews = (CirclePageIndicator) findViewById(R.id.cpiClothImages);
        mPageIndicatorViews.setViewPager(mClothImagePager);
    }

    private void setToolbar() {
        findViewById(R.id.ivClothBack).setOnClickListener(this);
        findViewById(R.id.ivClothShare).setOnClickListener(this);
        findViewById(R.id.ivClothDelete).setOnClickListener(this);
        findViewById(R.id.ivClothEdit).setOnClickListener(this);
        SelectableSpinner mClothOptionsSpinner = (SelectableSpinner) findViewById(R.id.acsClothOptions);
        mClothOptionsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only position 0 delivered with a null view starts a report; every other
                // selection is ignored.
                if (view == null && position == 0) {
                    reportClothAction();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void setClickListeners() {
        findViewById(R.id.ivClothFavourite).setOnClickListener(this);
        findViewById(R.id.iClothOwnerButton).setOnClickListener(this);
        findViewById(R.id.iClothChatButton).setOnClickListener(this);
        findViewById(R.id.ivFacebookShare).setOnClickListener(this);
        findViewById(R.id.ivMessengerShare).setOnClickListener(this);
        findViewById(R.id.ivWhatsappShare).setOnClickListener(this);
        findViewById(R.id.ivMailShare).setOnClickListener(this);
        findViewById(R.id.ivTwitterShare).setOnClickListener(this);
    }

    private void setClothData() {
        ((TextView) findViewById(R.id.tvClothHangsCost)).setText(String.valueOf(mCloth.getHangsCost()));
        ((TextView) findViewById(R.id.tvClothVisualizations)).setText(String.valueOf(mCloth.getVisualizations()));
        ((TextView) findViewById(R.id.tvClothFavourites)).setText(String.valueOf(mCloth.getFavourites()));
        ((TextView) findViewById(R.id.tvClothOwnerNickname)).setText(getString(R.string.nickname_holder, String.valueOf(mCloth.getUser().getNickname())));
        ((RatingView) findViewById(R.id.rvClothOwnerRating)).setRating(mCloth.getUser().getScore());
        ((TextView) findViewById(R.id.tvClothName)).setText(mCloth.getName());
        ((TextView) findViewById(R.id.tvClothDescription)).setText(mCloth.getDescription());
        ((TextView) findViewById(R.id.tvClothDate)).setText(String.valueOf(TimeUtils.getRelativeTime(mCloth.getDate().getTime())));

        // getUserId is null when no user id is stored, so the ownership check is skipped and buyer
        // controls stay in place.
        if (mConfig.getUserId() != null) {
            // The user id is stored as a string and parsed here. When it matches the cloth's
            // owner, owner-only controls replace the buyer controls.
            if (mCloth.getUser().getId() == Integer.valueOf(mConfig.getUserId())) {
                setMyClothView();
            }
        }

        // The icon's selected state starts from the server's flag; favouriteClothAction later
        // treats this state as the current favourite status.
        changeFavouriteStatus(mCloth.getIsFavourite());

        // For the cloth whose id equals 292, the hangers info container is hidden.
        if (mCloth.getId() == 292) {
            findViewById(R.id.llClothInfoHangersContainer).setVisibility(View.GONE);
        }

        // The bio view is left untouched when the owner has no biography.
        if (mCloth.getUser().getBiography() != null) {
            ((TextView) findViewById(R.id.tvClothOwnerBio)).setText(mCloth.getUser().getBiography());
        }

        // The suffix is passed to getAvatarThumbnailUrl to pick the owner's thumbnail variant for
        // the avatar view.
        Utils.downloadImageIntoImageView(this, mCloth.getUser().getAvatarThumbnailUrl("-thumbnail(250x250)"), (ImageView) findViewById(R.id.civClothOwnerAvatar), false);
    }

    /*
     * Favourites Action
     */

    private void setMyClothView() {
        // Removing the listener means a tap on the favourite icon does nothing when the viewer
        // owns the cloth.
        findViewById(R.id.ivClothFavourite).setOnClickListener(null);
        findViewById(R.id.ivClothDelete).setVisibility(View.VISIBLE);
        findViewById(R.id.ivClothEdit).setVisibility(View.VISIBLE);
        findViewById(R.id.llClothOptions).setVisibility(View.GONE);
        // The chat button is disabled and its label faded to half opacity, so owners cannot open a
        // chat about their own cloth.
        findViewById(R.id.iClothChatButton).setEnabled(false);
        findViewById(R.id.tvClothChatButton).setAlpha(0.5f);
    }

    /**
     * Works optimistically. The snackbar and icon toggle happen when the request is issued, not
     * when it completes. For example, an unselected icon calls postClothFavourite, shows the
     * "added" message and becomes selected; if the server then fails, favouriteError flips it
     * back.
     */
    private void favouriteClothAction() {
        if (!mConfig.getIsLogged()) {
            startLoginActivity();
        } else {
            View clothFavouriteView = findViewById(R.id.ivClothFavourite);
            // The icon's selected state is the only record of whether the cloth is currently a
            // favourite.
            if (clothFavouriteView.isSelected()) {
                deleteClothFavourite(clothFavouriteView);
                Utils.displaySnackbar(findViewById(android.R.id.content), "Prenda eliminada de tus favoritos.");
            } else {
                postClothFavourite(clothFavouriteView);
                Utils.displaySnackbar(findViewById(android.R.id.content), "Prenda añadida a tus favoritos.");
            }
            // Flips the icon straight after issuing the request, so favouriteError later inverts
            // this new state.
            changeFavouriteStatus(!clothFavouriteView.isSelected());
        }
    }

    private void startLoginActivity() {
        startActivity(new Intent(this, LoginActivity.class));
    }

    private void postClothFavourite(final View clothFavouriteView) {
        new RetrofitHelper()
                .build()
                .postClothFavourite(mConfig.getUserApiKey(), mCloth.getId(), new RetrofitResponse() {
                    @Override
                    public void onSuccess(Response response) {
                        // Counts up from the stored value, so 7 favourites become 8, and mCloth
                        // and the label both get the new count.
                        updateClothFavourites(mCloth.getFavourites() + 1);
                    }

                    @Override
                    public void onFailure(String errorResponse, int statusCode) {
                        favouriteError(clothFavouriteView, "No se ha podido guardar el favorito.");
                    }
                });
    }

    private void deleteClothFavourite(final View clothFavouriteView) {
        new RetrofitHelper()
                .build()
                .deleteClothFavourite(mConfig.getUserApiKey(), mCloth.getId(), new RetrofitResponse() {
                    @Override
                    public void onSuccess(Response response) {
                        // Counts down from the stored value, so 8 favourites become 7.
                        updateClothFavourites(mCloth.getFavourites() - 1);
                    }

                    @Override
                    public void onFailure(String errorResponse, int statusCode) {
                        favouriteError(clothFavouriteView, "No se ha podido eliminar el favorito.");
                    }
                });
    }

    private void changeFavouriteStatus(boolean isFavourite) {
        findViewById(R.id.ivClothFavourite).setSelected(isFavourite);
    }

    private void updateClothFavourites(int favourites) {
        mCloth.setFavourites(favourites);
        ((TextView) findViewById(R.id.tvClothFavourites)).setText(String.valueOf(mCloth.getFavourites()));
    }

    private void favouriteError(View clothFavouriteView, String errorMessage) {
        // Inverts the icon's current state instead of setting a fixed value, undoing the
        // optimistic toggle from favouriteClothAction.
        changeFavouriteStatus(!clothFavouriteView.isSelected());
        Utils.displaySnackbar(findViewById(android.R.id.content), errorMessage);
    }

    /*
     * Delete Action
     */

    private void deleteClothAction() {
        showDeletePopup();
    }

    private void showDeletePopup() {
        DeleteProductDialog dialog = DeleteProductDialog.newInstance();
        // The listener is attached right after show. Confirming calls deleteCloth with the current
        // cloth's id, and dismissing does nothing.
        dialog.show(getFragmentManager(), "delete");
        dialog.setListener(new DeleteProductDialog.Listener() {
            @Override
            public void deleteClothListener() {
                deleteCloth(mCloth.getId());
            }

            @Override
            public void dismissListener() {

            }
        });
    }

    private void deleteCloth(int clothId) {
        new RetrofitHelper()
                .withLoader(this)
                .build()
                .deleteCloth(mConfig.getUserApiKey(), clothId, new RetrofitResponse() {
                    @Override
                    public void onSuccess(Response response) {
                        // An onSuccess with an unsuccessful response leaves the screen open and
                        // shows nothing.
                        if (response.isSuccessful()) {
                            // Result code 205 tells the caller the cloth was deleted before this
                            // screen closes.
                            setResult(205);
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(String errorResponse, int statusCode) {
                        Utils.displaySnackbar(findViewById(android.R.id.content), "No se ha podido eliminar la prenda.");
                    }
                });
    }

    /*
     * Edit Action
     */

    private void editClothAction() {
        final Intent intent = new Intent(this, EditClothActivity.class);
        // The editor receives the current mCloth under the same key that getData reads.
        intent.putExtra("KEY_CLOTH_EXTRA", mCloth);
        mPermissionsHelper = new PermissionsHelper(this, PermissionsHelper.STORAGE_PERMISSION);
        mPermissionsHelper.request(new PermissionsHelper.PermissionCallback() {
                    @Override
                    public void onAction(boolean isPermissionGranted) {
                        // Runs whether or not storage permission was granted. Request code 103 is
                        // matched in onActivityResult.
                        startActivityForResult(intent, 103);
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mPermissionsHelper.getHelper().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 103:
                if (resultCode == RESULT_OK) {
                    // On RESULT_OK the edited cloth replaces mCloth and initView redraws the
                    // screen. Result 204 is set for whoever started this activity; data must be
                    // non-null here.
                    mCloth = (Cloth) data.getSerializableExtra("KEY_CLOTH_EXTRA");
                    initView();
                    setResult(204);
                }
                break;
            case 107:
                // Only result code 207 with a user extra replaces the cloth's owner. The owner
                // views are not redrawn, so they keep the old data until initView runs again.
                if (resultCode == 207)
                    if (data.getSerializableExtra("KEY_USER_EXTRA") != null) {
                        mCloth.setUser((User) data.getSerializableExtra("KEY_USER_EXTRA"));
                    }
                break;
        }
    }

    /*
     * Take It + Chat Action
     */

    private void takeItAction() {
        // Logged-out users are sent to login instead of the confirmation dialog.
        if (mConfig.getIsLogged()) {
            displayTakeItDialog();
            ((MainApp) getApplication()).trackEvent("Boton Lo Quiero");
        } else {
            startLoginActivity();
        }
    }

    private void displayTakeItDialog() {
        new TakeItDialog(this, new TakeItDialog.OnTakeItListener() {
            @Override
            public void onTakeIt() {
                // The request is sent only after the user confirms in the dialog.
                takeIt(mCloth.getId());
            }
        }).show();
    }

    private void takeIt(int clothId) {
        // The tracking event is logged before the request, so it is recorded even when the request
        // fails.
        trackEvent("Botón Lo Quiero");

        new RetrofitHelper()
                .withLoader(this)
                .build()
                .takeIt(mConfig.getUserApiKey(), clothId, new RetrofitResponse() {
                    @Override
                    public void onSuccess(Response response) {
                        // A successful take-it returns a chat, which opens right away.
                        startChatActivity(((DataChat) response.body()).getChat());
                    }

                    @Override
                    public void onFailure(String errorResponse, int statusCode) {
                        Log.e(TAG, errorResponse);
                        handleTakeItError(statusCode);
                    }
                });
    }

    private void startChatActivity(Chat chat) {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("KEY_CHAT_EXTRA", chat);
        intent.putExtra("KEY_PREVIOUS_ACTIVITY", ClothActivity.class.toString());
        startActivity(intent);
    }

    /**
     * Codes 3 and 5 get their own messages, for too few hangers and a cloth already in a deal. Any
     * other code goes to the generic error dialog.
     */
    private void handleTakeItError(int errorCode) {
        switch (errorCode) {
            case RetrofitHelper.ERROR_CODE_FORBIDDEN:
                Utils.displayGenericDialog(this, "Upss..!", "No tienes los hangers suficientes para comprar esta prenda! :(");
                break;
            case RetrofitHelper.ERROR_CODE_GONE:
                Utils.displayGenericDialog(this, "Upss..!", "La prenda ya esta en trato! Chatea con el usuario para convencerlo ;)");
                break;
            default:
                Utils.displayErrorDialog(this, errorCode);
        }
    }

    private void clothOwnerAction() {
        Intent intent = new Intent(this, ProfileActivity.class);
        // Brings an existing ProfileActivity instance forward instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("KEY_USER_EXTRA", mCloth.getUser());
        // Request code 107 routes the result to the owner-update branch of onActivityResult.
        startActivityForResult(intent, 107);
    }

    /*
     * Chat Action
     */

    private void clothChatAction() {
        if (!mConfig.getIsLogged()) {
            startLoginActivity();
        } else {
            // A chat id of 0 means no chat exists yet, so one is created; otherwise the existing
            // chat is fetched.
            if (mCloth.getChatId() != 0) {
                getChat(mCloth.getChatId());
            } else {
                createChat(mCloth.getId());
            }
        }
    }

    private void getChat(int chatId) {
        new RetrofitHelper()
                .withLoader(this)
                .build()
                .getChat(mConfig.getUserApiKey(), chatId, new RetrofitResponse() {
                    @Override
                    public void onSuccess(Response response) {
                        startChatActivity(((DataChat) response.body()).getChat());
                    }

                    @Override
                    public void onFailure(String errorResponse, int statusCode) {
                        Utils.displayErrorDialog(ClothActivity.this, statusCode);
                    }
                });
    }

    private void createChat(int clothId) {
        new RetrofitHelper()
                .withLoader(this)
                .build()
                .createChat(mConfig.getUserApiKey(), clothId, new RetrofitResponse() {
                    @Override
                    public void onSuccess(Response response) {
                        Chat chat = ((DataChat) response.body()).getChat();
                        // Caches the new chat id on mCloth, so the next tap fetches this chat
                        // instead of creating another one.
                        mCloth.setChatId(chat.getId());
                        startChatActivity(chat);
                    }

                    @Override
                    public void onFailure(String errorResponse, int statusCode) {
                        Utils.displayErrorDialog(ClothActivity.this, statusCode);
                    }
                });
    }

    /*
     * Share View
     */

    private void shareClothAction(BranchHelper.ShareType shareType) {
        // Each share icon only picks a ShareType; BranchHelper builds and sends the shared content
        // for mCloth.
        new BranchHelper(this, shareType).shareCloth(mCloth);
    }

    /*
     * Report Cloth
     */

    private void reportClothAction() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString((R.string.support_email))});
        // Builds a subject such as "Report Prenda: 15 User: 42"; with no stored user id, the text
        // reads "null".
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Report Prenda: " + mCloth.getId() + " User: " + mConfig.getUserId());
        emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.msj_report_email));
        try {
            startActivity(Intent.createChooser(emailIntent, getString(R.string.report_cloth)));
        } catch (ActivityNotFoundException ex) {
            // When no app can take the chooser intent, a dialog explains there is no email client.
            Utils.displayGenericDialog(this, "Upss!", getString(R.string.error_no_email_client));
        }
    }

    private void visualizeCloth() {
        // Sends the view report without the user's API key. Both callbacks are empty, so the
        // result never affects the screen.
        new RetrofitHelper()
                .build()
                .visualizeCloth(mCloth.getId(), new RetrofitResponse() {
                    @Override
                    public void onSuccess(Response response) {
                    }

                    @Override
                    public void onFailure(String errorResponse, int statusCode) {
                    }
                });
    }

    private void inflateToolbarMenu(Menu menu) {
        // The menu is inflated for logged-out users, or when mCloth is set and belongs to someone
        // else. The logged-out check short-circuits first, so the user id is parsed only for
        // logged-in users.
        if (!mConfig.getIsLogged() || (mCloth != null && mCloth.getUser().getId() != Integer.valueOf(mConfig.getUserId()))) {
            getMenuInflater().inflate(R.menu.cloth_menu, menu);
        }
    }
}
