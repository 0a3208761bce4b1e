/*
 * Shows another user's public profile: the user comes either as a serialized "user" extra or is
 * fetched by id from a "UserID" int extra, and in both cases setUP binds and fills the views once
 * the user is known. setUP starts the product board, which loads page one through getDataProd and
 * later pages through moreProducts, driven by a scroll listener and guarded by the loading flag
 * and the pag counter. Follow and unfollow buttons are wired there too, and setFollowAlready keeps
 * exactly one of them visible after the server answers. Each network call builds its own Retrofit
 * client on Constants.BASE_URL and updates views from its callback.
 */
package com.talvetor.hangapp.UI;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talvetor.hangapp.Config;
import com.talvetor.hangapp.Constants;
import com.talvetor.hangapp.MainApp;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.UI.Fragments.BlurDialog.ErrorDialog;
import com.talvetor.hangapp.UI.Fragments.BlurDialog.LoginDialogFragment;
import com.talvetor.hangapp.UI.Fragments.BlurDialog.NoInternetDialog;
import com.talvetor.hangapp.activities.EditClothActivity;
import com.talvetor.hangapp.mAdapter.BoardPublicAdapterRV;
import com.talvetor.hangapp.mData.List.InitSesion;
import com.talvetor.hangapp.mData.List.ListProducts;
import com.talvetor.hangapp.mData.ListUsers;
import com.talvetor.hangapp.mData.Pagination;
import com.talvetor.hangapp.models.Cloth;
import com.talvetor.hangapp.models.User;
import com.talvetor.hangapp.utils.BranchHelper;
import com.talvetor.hangapp.utils.NetworkManager;
import com.talvetor.hangapp.utils.retrofit.RetrofitService;
import com.github.ornolfr.ratingview.RatingView;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@Deprecated
public class PublicProfileActivity extends AppCompatActivity {

    private String URL;
    /**
     * Request code that goAddProduct passes when it starts EditClothActivity for a result.
     */
    private static final int REQUEST_ADDPRODUCT = 888;
    private Boolean more = false;
    private TextView nickName;
    private TextView followers;
    private TextView follow;
    private RecyclerView boardRV;
    private ImageView friendMore;
    private ImageView friendLess;
    private ImageView imageShare;
    private BoardPublicAdapterRV boardAdapter;
    private String id;
    private String userNick;
    private String userFollowers;
    private String userFollow;
    private TextView bio;
    private TextView toolbarTitle;
    /**
     * Copied from the user's score in setUP and handed straight to the RatingView.
     */
    private float ratingScore;
    private String views;
    private RatingView score;
    private TextView userProfileViews;
    private ImageView userAvatar;
    private MaterialDialog mDialog;

    /**
     * These three scroll metrics are recomputed on every onScrolled call and only compared inside
     * the listener.
     */
    private int visibleItemCount;
    private int totalItemCount;
    private int pastVisibleItems;
    /**
     * Highest page number requested so far; it starts at 1 because getDataProd loads the first
     * page, and moreProducts requests a page only when its number is above this value.
     */
    private int pag = 1;
    /**
     * True while more pages may be fetched; the scroll listener clears it when it starts a
     * request, and moreProducts sets it again from the returned pagination.
     */
    private boolean loading = true;

    /**
     * Pagination metadata from the latest product response; moreProducts derives the next page
     * number from it, so getDataProd must have stored it before the first scroll-triggered load.
     */
    private Pagination pagination;

    private StaggeredGridLayoutManager staggeredGridLayoutManager;
    private Config config;

    private User user;

    /**
     * Request code that onActivityResult checks before it forwards a result and finishes.
     */
    private static int REQUEST_PRODUCT = 222;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_public_profile);


        Toolbar toolbar = (Toolbar) findViewById(R.id.publicProfileToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        config = new Config(PublicProfileActivity.this);

        Intent intent = getIntent();

        // Two entry paths: with "UserID" the user is fetched first and setUP runs from the
        // callback; otherwise the user is read from the extras and set up at once.
        if(intent.hasExtra("UserID")){

            // getIntExtra returns -1 only when the extra exists under another type, and that value
            // is still passed on to descargarUser.
            int idUser = intent.getIntExtra("UserID", -1);
            descargarUser(String.valueOf(idUser));

        }else{


            // The progress dialog is shown only when online; getDataProd dismisses it from each of
            // its callbacks.
            if (NetworkManager.isOnline(getApplicationContext())) {
                // Show Progress Dialog
                showDialog();
            }

            // If the extras hold no "user", the cast yields null, and setUP then binds the views
            // but leaves them unfilled.
            user = (User) getIntent().getExtras().getSerializable("user");
            setUP();

        }


    }


    /**
     * Finds every view first so that the listeners and callbacks below can reach them; the rest
     * runs only when a user is present.
     */
    private void setUP() {


        nickName = (TextView) findViewById(R.id.textNick);
        followers = (TextView) findViewById(R.id.userFollowers);
        follow = (TextView) findViewById(R.id.userFollow);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        userProfileViews = (TextView) findViewById(R.id.userProfileViews);
        bio = (TextView) findViewById(R.id.bio);
        score = (RatingView) findViewById(R.id.userRating);
        userAvatar = (ImageView) findViewById(R.id.pf_imageAvatar);
        friendMore = (ImageView) findViewById(R.id.friendMore);
        friendLess = (ImageView) findViewById(R.id.friendLess);
        imageShare = (ImageView) findViewById(R.id.imagenShare);


        if(user != null) {


            // Numeric values are turned into Strings here because the TextViews below display them
            // directly.
            id = String.valueOf(user.getId());
            userNick = user.getNickname();
            userFollowers = String.valueOf(user.getFollowers());
            userFollow = String.valueOf(user.getFollowed());
            ratingScore = user.getScore();
            views = String.valueOf(user.getViews());

            // avatar must be non-null, because downloadUserAvatar calls isEmpty on it.
            downloadUserAvatar(user.getAvatar());


            // The follow check sends the stored API key, so it runs only for a logged-in session;
            // otherwise the follow buttons keep the visibility they have in the layout.
            if (config.getIsLogged()) {

                alredyFollow(id);
            }

            // Sharing passes the whole User object to BranchHelper with the generic share type.
            imageShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    BranchHelper branchHelper = new BranchHelper(PublicProfileActivity.this, BranchHelper.ShareType.SHARE_GENERIC);
                    branchHelper.shareUser(user);
                }
            });


            // Creates the board adapter and starts the first page fetch before the labels are
            // filled.
            setProducts(id);

            nickName.setText("@" + userNick);
            // The title is upper-cased with the default locale, so a nickname "ana" gives "PERFIL
            // DE @ANA".
            toolbarTitle.setText("PERFIL DE @" + userNick.toUpperCase());


            // A null biography leaves the bio view with its layout text.
            if(user.getBiography() != null){
                bio.setText(user.getBiography());
            }

            followers.setText(userFollowers);

            follow.setText(userFollow);

            score.setRating(ratingScore);

            userProfileViews.setText(views);

            // These two calls only attach click listeners that capture the id and nickname;
            // nothing is sent until a button is tapped.
            followUser(id);
            unFollowUser(id, userNick);

            // Tapping the rating opens ValoracionesActivity only when logged in, and it passes the
            // id as a String extra named "UserID".
            score.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (config.getIsLogged()) {

                        Intent intent = new Intent(PublicProfileActivity.this, ValoracionesActivity.class);
                        intent.putExtra("UserID", String.valueOf(user.getId()));
                        startActivity(intent);

                    }
                }
            });

        }

    }

    /**
     * An empty URL shows the placeholder picture; otherwise Ion loads the bitmap asynchronously,
     * and if it arrives as null the view keeps its current image.
     */
    private void downloadUserAvatar(String avatar) {

        if (avatar.isEmpty()) {

            userAvatar.setImageDrawable(getResources().getDrawable(R.drawable.ic_profilepicture));

        } else {
            Ion.with(getApplicationContext())
                    .load(avatar)
                    .asBitmap()
                    .setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, Bitmap bitmap) {

                            if (bitmap != null) {

                                userAvatar.setImageBitmap(bitmap);
                            }

                        }
                    });

        }

    }

    /**
     * Opens the cloth editor for a result, tagged with REQUEST_ADDPRODUCT.
     */
    private void goAddProduct() {
        Intent intent = new Intent(getApplicationContext(), EditClothActivity.class);
        startActivityForResult(intent, REQUEST_ADDPRODUCT);
    }

    /**
     * Fetches the first page of the user's products; every outcome dismisses the progress dialog
     * if one exists, and both the unsuccessful and the failed outcome also show the error dialog.
     */
    private void getDataProd(String id) {


        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // prepare call in Retrofit 2.0
        RetrofitService service = retrofit.create(RetrofitService.class);
        Call<ListProducts> call = service.getProductsByUser(id);
        call.enqueue(new Callback<ListProducts>() {
            @Override
            public void onResponse(Call<ListProducts> call, Response<ListProducts> response) {
                if (!response.isSuccessful()) {
                    Log.e("FAIL", "" + response.code());

                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    errorDialog();

                } else {


                    // Reads both the item list and meta.pagination from the body; the stored
                    // pagination is what moreProducts later uses to pick the next page.
                    List<Cloth> productos = response.body().clothes;
                    pagination = response.body().meta.pagination;

                    Log.v("Pagination", "TOTAL PRODS: " + pagination.getTotal_pages());

                    // An empty first page only closes the dialog and leaves the grid empty.
                    if (productos.isEmpty()) {

                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                        }


                    } else {

                        // Appends to the adapter that setProducts has just created, so the first
                        // page becomes the first items of the grid.
                        boardAdapter.addAll(productos);

                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                    }

                }
            }

            @Override
            public void onFailure(Call<ListProducts> call, Throwable t) {
                t.printStackTrace();
                Log.e("FAIL", "" + t.getCause());

                if (mDialog != null) {
                    mDialog.dismiss();
                }
                errorDialog();

            }
        });
    }

    /**
     * Shown by network callbacks on failure, through the framework fragment manager under the tag
     * "error".
     */
    private void errorDialog() {


        ErrorDialog dialog = ErrorDialog.newInstance();


        dialog.show(getFragmentManager(), "error");
    }

    /**
     * Follows only when logged in; otherwise the tap opens the login prompt instead of sending a
     * request.
     */
    private void followUser(String userID) {

        friendMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (config.getIsLogged()) {
                    follow(userID);

                } else {

                    registerMessage();

                }


            }
        });

    }

    /**
     * Login prompt with the welcome title and default message, shown under the tag "LOGIN DIALOG".
     */
    private void registerMessage() {

        LoginDialogFragment dialog = LoginDialogFragment.newInstance(getResources().getString(R.string.welcome1), getResources().getString(R.string.defaultMessage));


        dialog.show(getFragmentManager(), "LOGIN DIALOG");
    }

    /**
     * Asks for confirmation first; only the positive button calls unFollow, and the negative one
     * just dismisses.
     */
    private void unFollowUser(final String userID, final String userNick) {

        friendLess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new MaterialDialog.Builder(PublicProfileActivity.this)
                        .content("Estas seguro que quieres dejar de seguir a @" + userNick)
                        .positiveText(R.string.yes)
                        .negativeText(R.string.no)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                unFollow(userID, userNick);

                            }
                        }).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });

    }

    /**
     * Builds a two-column vertical staggered grid with nested scrolling turned off, then loads
     * page one, or offers a retry dialog when offline.
     */
    private void setProducts(final String id) {

        boardRV = (RecyclerView) findViewById(R.id.boardRV);
        boardRV.setNestedScrollingEnabled(false);
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        boardRV.setLayoutManager(staggeredGridLayoutManager);
        boardAdapter = new BoardPublicAdapterRV(getApplicationContext(), this);
        boardRV.setAdapter(boardAdapter);

        // When offline no fetch starts here; closing the NoInternetDialog shows the progress
        // dialog and calls getDataProd again.
        if (NetworkManager.isOnline(getApplicationContext())) {
            getDataProd(id);
        } else {

            noInternetDialog();
        }

        // Pages further products in as the user nears the end of the grid.
        boardRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {


                visibleItemCount = staggeredGridLayoutManager.getChildCount();
                totalItemCount = staggeredGridLayoutManager.getItemCount();

                // Passing null makes the layout manager return a new array with one first-visible
                // position per span, and only the first span is used: for spans at [4, 5],
                // pastVisibleItems becomes 4.
                int[] firstVisibleItems = null;
                firstVisibleItems = staggeredGridLayoutManager.findFirstVisibleItemPositions(firstVisibleItems);
                if (firstVisibleItems != null && firstVisibleItems.length > 0) {
                    pastVisibleItems = firstVisibleItems[0];
                }

                if (loading) {
                    // The end counts as reached when visible plus skipped items cover the total;
                    // for example 6 visible with 10 above and 16 in total gives 16 >= 16, so a
                    // load starts.
                    if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                        // Cleared here until the requested page arrives.
                        loading = false;
                        Log.d("tag", "LOAD NEXT ITEM");
                        moreProducts(id);
                    }
                }
            }


        });

    }

    /**
     * Requests the page after the last stored one, only once per page number, and updates
     * pagination, loading and the adapter when it arrives.
     */
    private void moreProducts(String id) {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // prepare call in Retrofit 2.0
        RetrofitService service = retrofit.create(RetrofitService.class);
        // Next page is the stored current page plus one; after page 1 it is 2, which is above
        // pag=1, so pag becomes 2 and page 2 is requested, while another scroll before the answer
        // again computes 2 and skips the request.
        int nextpage = Integer.valueOf(pagination.getCurrent_page()) + 1;

        Log.v("NEXTPAGE", "" + nextpage);

        if (nextpage > pag) {
            pag++;
            Call<ListProducts> call = service.getNextProductsByUser(id, String.valueOf(nextpage));
            call.enqueue(new Callback<ListProducts>() {
                @Override
                public void onResponse(Call<ListProducts> call, Response<ListProducts> response) {
                    // An unsuccessful response leaves loading false, so scrolling starts no
                    // further page requests.
                    if (!response.isSuccessful()) {
                        Log.e("FAIL", "" + response.code());
                    } else {

                        List<Cloth> productos = response.body().clothes;
                        pagination = response.body().meta.pagination;
                        // Loading stays on only while pages remain: current 2 of 5 gives true, and
                        // current 5 of 5 gives false, which stops paging.
                        loading = Integer.valueOf(pagination.getCurrent_page()) < Integer.valueOf(pagination.getTotal_pages());
                        boardAdapter.addAll(productos);

                        Log.v("Pagination", "TOTAL PRODS: " + pagination.getTotal_pages());

                    }
                }


                @Override
                public void onFailure(Call<ListProducts> call, Throwable t) {
                    t.printStackTrace();
                    Log.e("FAIL", "" + t.getCause());

                    errorDialog();
                }
            });

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainApp) getApplication()).trackScreenView("Public Profile");
        ((MainApp) getApplication()).trackEvent("Public Profile");

    }

    /**
     * Sends the follow request with the session API key; userID must be numeric for
     * Integer.valueOf, and a successful answer announces the nickname from the response and swaps
     * the buttons.
     */
    private void follow(String userID) {


        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // prepare call in Retrofit 2.0
        RetrofitService service = retrofit.create(RetrofitService.class);
        Call<ListUsers> call = service.userFollow(config.getUserApiKey(), Integer.valueOf(userID));
        call.enqueue(new Callback<ListUsers>() {
            @Override
            public void onResponse(Call<ListUsers> call, Response<ListUsers> response) {
                if (!response.isSuccessful()) {
                    Log.e("FAIL", "" + response.code());


                } else {

                    // The first user in the returned list is taken as the followed account.
                    User result = response.body().users.get(0);

                    Log.v("result", "" + result.getNickname());

                    messageFollow(result.getNickname());

                    setFollowAlready(true);

                }
            }

            @Override
            public void onFailure(Call<ListUsers> call, Throwable t) {
                t.printStackTrace();
                Log.e("FAIL", "" + t.getCause());

                errorDialog();
            }
        });

    }

    /**
     * Sends the unfollow request; on success the buttons switch back and the snackbar uses the
     * nickname passed in, not anything from the response body.
     */
    private void unFollow(String userID, final String nickname) {


        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // prepare call in Retrofit 2.0
        RetrofitService service = retrofit.create(RetrofitService.class);
        Call<User> call = service.userUnfollow(config.getUserApiKey(), Integer.valueOf(userID));
        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if (!response.isSuccessful()) {
                    Log.e("FAIL", "" + response.code());
                } else {

                    setFollowAlready(false);
                    messageUnFollow(nickname);

                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                t.printStackTrace();
                Log.e("FAIL", "" + t.getCause());

                errorDialog();
            }
        });


    }


    private void messageFollow(String user) {

        SpannableStringBuilder snackbarText = new SpannableStringBuilder();
        snackbarText.append("Ahora sigues a ");
        int boldStart = snackbarText.length();
        snackbarText.append("@" + user);
        snackbarText.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.textGreen)),
                boldStart,
                snackbarText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Snackbar snackbar = Snackbar.make(findViewById(R.id.profilelayout), snackbarText, Snackbar.LENGTH_SHORT);

        snackbar.show();
    }

    /**
     * Same layout as messageFollow; the prefix here is 23 characters, so the color starts at
     * position 23.
     */
    private void messageUnFollow(String user) {

        SpannableStringBuilder snackbarText = new SpannableStringBuilder();
        snackbarText.append("has dejado de seguir a ");
        int boldStart = snackbarText.length();
        snackbarText.append("@" + user);
        snackbarText.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.textGreen)),
                boldStart,
                snackbarText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Snackbar snackbar = Snackbar.make(findViewById(R.id.profilelayout), snackbarText, Snackbar.LENGTH_SHORT);

        snackbar.show();


    }

    /**
     * Fetches the list of users that the session follows and compares ids as Strings; on the first
     * match the buttons switch to the followed state and the loop stops, and with no match the
     * buttons are left as they are.
     */
    private void alredyFollow(final String followID) {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // prepare call in Retrofit 2.0
        RetrofitService service = retrofit.create(RetrofitService.class);
        Call<ListUsers> call = service.checkFollow(config.getUserApiKey());
        call.enqueue(new Callback<ListUsers>() {
            @Override
            public void onResponse(Call<ListUsers> call, Response<ListUsers> response) {
                if (!response.isSuccessful()) {
                    Log.e("FAIL", "" + response.code());


                } else {

                    List<User> users = response.body().users;

                    for (int i = 0; i < users.size(); i++) {

                        if (followID.equals(String.valueOf(users.get(i).getId()))) {
                            setFollowAlready(true);
                            return;
                        }

                    }
                }
            }

            @Override
            public void onFailure(Call<ListUsers> call, Throwable t) {
                t.printStackTrace();
                Log.e("FAIL", "" + t.getCause());

                errorDialog();
            }
        });
    }

    /**
     * Exactly one of the two buttons is visible after each call: friendLess when followed,
     * friendMore when not.
     */
    private void setFollowAlready(Boolean followAlready) {

        if (followAlready) {

            friendMore.setVisibility(View.GONE);
            friendLess.setVisibility(View.VISIBLE);

        }
        if (!followAlready) {

            friendMore.setVisibility(View.VISIBLE);
            friendLess.setVisibility(View.GONE);

        }
    }

    /**
     * A non-cancelable indeterminate progress dialog kept in mDialog so that the network callbacks
     * can dismiss it; each call replaces the stored reference.
     */
    private void showDialog() {
        mDialog = new MaterialDialog.Builder(this)
                .content(R.string.loading)
                .cancelable(false)
                .progress(true, 0)
                .widgetColor(getResources().getColor(R.color.colorPrimary))
                .show();
    }

    /**
     * The toolbar's home arrow behaves like the back button; other items go to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                ret = true;
                break;
            default:

                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    /**
     * The retry listener is attached after show; when it fires it shows the progress dialog and
     * fetches page one again.
     */
    private void noInternetDialog() {

        NoInternetDialog dialog = NoInternetDialog.newInstance();

        dialog.show(getFragmentManager(), "noInternet");

        dialog.setListener(new NoInternetDialog.Listener() {
            @Override
            public void dismissListener() {

                // Show Progress Dialog
                showDialog();

                // Uses the id field, which setUP has set before setProducts ran, so it holds the
                // shown profile's id.
                getDataProd(id);

            }
        });

    }



    /**
     * When the REQUEST_PRODUCT request ends with result code 5, the same code is passed to this
     * activity's caller and the profile closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_PRODUCT && resultCode == 5) {
            setResult(5);
            finish();
        }
    }

    /**
     * Fetches the user by id with the session API key; on success the profile is set up from the
     * response, and on any error only the error dialog appears and the views stay unfilled.
     */
    private void descargarUser(String idUser) {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // prepare call in Retrofit 2.0
        RetrofitService service = retrofit.create(RetrofitService.class);
        Call<InitSesion> call = service.getUser(config.getUserApiKey(), Integer.valueOf(idUser));
        call.enqueue(new Callback<InitSesion>() {
            @Override
            public void onResponse(Call<InitSesion> call, Response<InitSesion> response) {
                if (!response.isSuccessful()) {
                    Log.e("FAIL", "" + response.code());
                    errorDialog();

                } else {

                    // Stored before setUP, because setUP reads the user from this field rather
                    // than from a parameter.
                    PublicProfileActivity.this.user = response.body().user;
                    setUP();
                }
            }

            @Override
            public void onFailure(Call<InitSesion> call, Throwable t) {
                t.printStackTrace();
                Log.e("FAIL", "" + t.getCause());
                errorDialog();

            }
        });

    }

}
