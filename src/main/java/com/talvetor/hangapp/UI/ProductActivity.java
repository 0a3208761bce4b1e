/*
 * Shows one clothing item's detail screen, taking the item from the launching intent's "producto"
 * extra or, if that is absent, downloading it by the "ProdID" extra and calling setView again once
 * the download has filled the product field. setView binds the item's texts, image pager, owner
 * avatar, geocoded city and map. It also wires the share, favourite, chat, take-it, report or
 * delete, and profile buttons, depending on whether the logged-in user owns the item. Most actions
 * build a Retrofit service on Constants.BASE_URL and update views from the asynchronous callback,
 * and chat results open a chat screen. The product, latitude and longitude fields are shared state
 * that click handlers and onMapReady read later, so setView must finish binding before any of them
 * run.
 */
package com.talvetor.hangapp.UI;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.talvetor.hangapp.Config;
import com.talvetor.hangapp.Constants;
import com.talvetor.hangapp.MainApp;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.UI.Fragments.BlurDialog.DeleteProductDialog;
import com.talvetor.hangapp.UI.Fragments.BlurDialog.ErrorDialog;
import com.talvetor.hangapp.UI.Fragments.BlurDialog.LoginDialogFragment;
import com.talvetor.hangapp.UI.Fragments.BlurDialog.NoInternetDialog;
import com.talvetor.hangapp.activities.dialogs.TakeItDialog;
import com.talvetor.hangapp.interfaces.RetrofitResponse;
import com.talvetor.hangapp.mAdapter.ProductSlidePagerAdapter;
import com.talvetor.hangapp.mData.Chat;
import com.talvetor.hangapp.mData.DataChat;
import com.talvetor.hangapp.mData.DataProduct;
import com.talvetor.hangapp.mData.List.ApiResponse;
import com.talvetor.hangapp.mData.List.ListProducts;
import com.talvetor.hangapp.mData.Pagination;
import com.talvetor.hangapp.mData.Product;
import com.talvetor.hangapp.models.Cloth;
import com.talvetor.hangapp.models.ClothImage;
import com.talvetor.hangapp.utils.DecodeImage;
import com.talvetor.hangapp.utils.NetworkManager;
import com.talvetor.hangapp.utils.ShareIntentBuilder;
import com.talvetor.hangapp.utils.Utils;
import com.talvetor.hangapp.utils.retrofit.RetrofitHelper;
import com.talvetor.hangapp.utils.retrofit.RetrofitService;
import com.github.ornolfr.ratingview.RatingView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.viewpagerindicator.CirclePageIndicator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@Deprecated
public class ProductActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Log tag used by the take-it failure path.
     */
    private static String TAG = ProductActivity.class.getSimpleName();

    /**
     * Request codes passed to startActivityForResult; onActivityResult acts only on
     * REQUEST_EDIT_PRODUCT and ignores results for the others.
     */
    private static int REQUEST_CHAT = 111;
    private static int REQUEST_USER = 888;
    private static int REQUEST_PUBLIC_USER = 999;
    private static int REQUEST_EDIT_PRODUCT = 777;

    private TextView nombre;
    private TextView description;
    private TextView hangs;
    private TextView views;
    private TextView nickName;
    private TextView marca;
    private TextView talla;
    private TextView cp;
    private TextView city;
    private View newChat;
    private View newTrueque;
    private View ownerProd;
    private CircleImageView circleAvatar;
    private RatingView puntuacionUsuario;
    private ImageView imagenFavorite;
    private ImageView imagenFavoriteBar;
    private ImageView imageOptions;
    private ImageView imageAdd;
    private ImageView imageHand;
    private ImageView imageChat;
    private ImageView imageShare;
    private TextView textHand;
    private TextView textChat;

    private ViewPager mViewPager;
    private PagerAdapter mPagerAdapter;

    private ImageView messengerShare;
    private ImageView whatsappShare;
    private ImageView twitterShare;
    private ImageView mailShare;
    private ImageView facebookShare;

    /**
     * The item being shown. It is set in setView from the intent, by descargarPrendaByID after a
     * download, or by onActivityResult after an edit. Listeners that read this field at click time
     * see the latest value.
     */
    private Cloth product;

    private MaterialDialog progressDialog;

    /**
     * Wishlist paging state filled by checkFavourite: more becomes true when the reported total
     * pages exceed pag, which starts at 1.
     */
    private Pagination pagination;

    private int pag = 1;
    private Boolean more;

    private Config config;
    private ShareIntentBuilder shareIntent;

    /**
     * Favourite count shown on screen, seeded from the item's favourites string in setView and
     * raised by one after each successful favourite request.
     */
    private int nFavoritos = 0;
    private TextView favoritos;

    /**
     * Parsed in setView and read in onMapReady. The map is requested only at the end of setView,
     * so both are assigned before the callback can fire.
     */
    private double latitude;
    private double longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every id looked up in setView, or the casts and listener calls
        // below fail with a null view.
        setContentView(R.layout.activity_cloth_old);

        Toolbar toolbar = (Toolbar) findViewById(R.id.ProdToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        config = new Config(ProductActivity.this);

        shareIntent = new ShareIntentBuilder(getApplicationContext());

        // Built before any network call because deleteCloth shows this dialog as soon as it
        // starts.
        initProgressDialog();

        // With no connection nothing is bound; the no-internet dialog keeps coming back until a
        // dismissal finds the device online.
        if (NetworkManager.isOnline(getApplicationContext()))
            setView();
        else
            noInternetDialog();
    }

    /**
     * Each dismissal re-checks connectivity: if online it calls setView, otherwise it shows a new
     * dialog with the same listener, so the screen stays blocked until there is a connection.
     */
    private void noInternetDialog() {
        NoInternetDialog d = NoInternetDialog.newInstance();
        d.show(getFragmentManager(), "noInternet");
        d.setListener(new NoInternetDialog.Listener() {
            @Override
            public void dismissListener() {
                if (NetworkManager.isOnline(getApplicationContext())) {
                    if (NetworkManager.isOnline(getApplicationContext()))
                        setView();
                    else
                        noInternetDialog();
                } else {
                    noInternetDialog();
                }
            }
        });
    }

    /**
     * The adapter is set on the pager before the indicator is attached, because the indicator
     * takes its dot count from the pager's adapter.
     */
    private void setViewPager(List<ClothImage> images) {
        mViewPager = (ViewPager) findViewById(R.id.viewPagerProducts);
        mPagerAdapter = new ProductSlidePagerAdapter(this, images);
        mViewPager.setAdapter(mPagerAdapter);

        final CirclePageIndicator titleIndicator = (CirclePageIndicator) findViewById(R.id.titles);
        titleIndicator.setViewPager(mViewPager);

    }


    /**
     * Handles three cases. If there is no "producto" extra and no loaded product, it starts a
     * download and returns; the download's success callback calls setView again, and that second
     * pass takes the else branch because product is now set. Otherwise it binds the views from the
     * extra, or from the downloaded product.
     */
    private void setView() {
        /**
         * Get the cloth from the intent
         */
        Intent i = getIntent();
        // getSerializableExtra returns null when the extra is absent, which selects the download
        // path below.
        Cloth cloth = (Cloth) i.getSerializableExtra("producto");

        /**
         * If the intent extra is empty, get the product from its id
         */
        if (cloth == null && product == null) {
            Log.v("HERE1", "HERE1");

            // The id arrives as a string extra; Integer.valueOf throws NumberFormatException if it
            // is missing or not numeric.
            String idCloth = i.getStringExtra("ProdID");

            descargarPrendaByID(Integer.valueOf(idCloth));

        /**
         * Otherwise, set the product intent
         */
        } else {

            // A "producto" extra takes precedence over a previously loaded product, because the
            // intent is read again on every call.
            if (cloth != null) {
                Log.v("HERE2", "HERE2");
                product = cloth;
            } else {
                if (product == null) {
                    Log.v("HERE3", "HERE3");
                    Log.e("Producto", "Nulo");
                    return;
                }
            }

            // The model stores the coordinates as strings; both must parse as decimals or
            // Double.valueOf throws here.
            latitude = Double.valueOf(product.getLatitude());
            longitude = Double.valueOf(product.getLongitude());

            nombre = (TextView) findViewById(R.id.tvClothName);
            description = (TextView) findViewById(R.id.tvClothDescription);
            hangs = (TextView) findViewById(R.id.textProdHangs);
            views = (TextView) findViewById(R.id.textProdViews);
            cp = (TextView) findViewById(R.id.tvClothPostalCode);
            city = (TextView) findViewById(R.id.tvClothCity);
            nickName = (TextView) findViewById(R.id.textNickName);
            marca = (TextView) findViewById(R.id.tvClothBrand);
            talla = (TextView) findViewById(R.id.tvClothSize);
            textHand = (TextView) findViewById(R.id.textHand);
            textChat = (TextView) findViewById(R.id.textChatear);
            newChat = findViewById(R.id.newChat);
            newTrueque = findViewById(R.id.newTrueque);
            ownerProd = findViewById(R.id.ownerProd);
            circleAvatar = (CircleImageView) findViewById(R.id.OwnerAvatar);
            puntuacionUsuario = (RatingView) findViewById(R.id.userRating);
            imagenFavorite = (ImageView) findViewById(R.id.imageFavorite);
            imagenFavoriteBar = (ImageView) findViewById(R.id.imageFavoriteBar);
            imageShare = (ImageView) findViewById(R.id.imageShare);
            imageOptions = (ImageView) findViewById(R.id.imagenOptions);
            imageAdd = (ImageView) findViewById(R.id.imageAdd);
            imageHand = (ImageView) findViewById(R.id.imageHand);
            imageChat = (ImageView) findViewById(R.id.imageChat);
            mailShare = (ImageView) findViewById(R.id.mailShare);
            messengerShare = (ImageView) findViewById(R.id.messengerShare);
            whatsappShare = (ImageView) findViewById(R.id.whatsappShare);
            twitterShare = (ImageView) findViewById(R.id.twitterShare);
            facebookShare = (ImageView) findViewById(R.id.facebookShare);
            favoritos = (TextView) findViewById(R.id.numeroFavoritos);

            // Each share listener reads product.getId() when clicked, so the link it appends
            // points at the item currently held in the field.
            twitterShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareIntent.shareByTwitter("¡Mira lo que he visto en HangApp! http://www.clothswap.example/cloth?id=" + product.getId());
                }
            });

            messengerShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareIntent.shareByMessanger("¡Mira lo que he visto en HangApp! http://www.clothswap.example/cloth?id=" + product.getId(),findViewById(R.id.product));
                }
            });

            mailShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareIntent.shareByEmail("Mira esto en HangApp!!","¡Mira lo que he visto en HangApp! http://www.clothswap.example/cloth?id=" + product.getId(),findViewById(R.id.product));
                }
            });

            facebookShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This share action receives the activity itself rather than a prepared
                    // message text.
                    shareIntent.shateByFacebook(ProductActivity.this);
                }
            });

            whatsappShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setPackage restricts the send intent to a single app. If that app is not
                    // installed, startActivity throws ActivityNotFoundException, which is caught
                    // below and shown as a Snackbar.
                    Intent whatsappIntent = new Intent(android.content.Intent.ACTION_SEND);
                    whatsappIntent.setType("text/plain");
                    whatsappIntent.setPackage("com.whatsapp");

                    String mensaje = "";
                    // One of two message texts is chosen by isAuth(config) on the item's user; the
                    // same choice appears in the generic share listener below.
                    if (product.getUser().isAuth(config)) {


                        mensaje = "¿Has visto que cosita tengo en mi armario de HangApp? http://www.clothswap.example/cloth?id=" + product.getId() + " ¿Hangappeas conmigo?";

                    } else {

                        mensaje = "¿Has visto que cosita más chula en HangApp? http://www.clothswap.example/cloth?id=" + product.getId() + " ¡He pensado que te va a encantar!";
                    }

                    whatsappIntent.putExtra(android.content.Intent.EXTRA_TEXT, mensaje);

                    try {
                        startActivity(whatsappIntent);
                    } catch (android.content.ActivityNotFoundException ex) {
                        Snackbar
                                .make(findViewById(R.id.product), "No tienes Whatsapp instalado", Snackbar.LENGTH_SHORT)
                                .show();
                    }
                }
            });

            imageShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Wrapping the intent in createChooser makes Android show the system app
                    // picker, so the user picks the target app here.
                    Intent sendIntent = new Intent();

                    String mensaje = "";

                    sendIntent.setAction(Intent.ACTION_SEND);

                    if (product.getUser().isAuth(config)) {


                        mensaje = "¿Has visto que cosita tengo en mi armario de HangApp? http://www.clothswap.example/cloth?id=" + product.getId() + " ¿Hangappeas conmigo?";

                    } else {

                        mensaje = "¿Has visto que cosita más chula en HangApp? http://www.clothswap.example/cloth?id=" + product.getId() + " ¡He pensado que te va a encantar!";
                    }

                    sendIntent.putExtra(Intent.EXTRA_TEXT, mensaje);
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, "Compartir a través de"));
                }
            });

            // Runs only when logged in. If the stored user id equals the owner's id, the options
            // icon becomes delete, the favourite icon is hidden, and chat and take-it are disabled
            // and dimmed. For any other user it becomes report, and the favourite state is
            // fetched. When logged out, none of this runs, and the chat and take-it listeners show
            // register prompts instead.
            if (config.getIsLogged()) {
                // The stored user id is a string, so the owner's numeric id is converted before
                // comparing; for example an owner id of 42 matches a stored "42".
                if (config.getUserId().equals(String.valueOf(product.getUser().getId()))) {

                    imageOptions.setImageResource(R.drawable.ic_delete_black);
                    imageOptions.setVisibility(View.VISIBLE);
                    setOnClickListenerGoEditImage();
                    imagenFavorite.setVisibility(View.GONE);
                    newTrueque.setEnabled(false);
                    newChat.setEnabled(false);
                    imageHand.setAlpha(0.5F);
                    textHand.setAlpha(0.5F);
                    textChat.setAlpha(0.5F);
                    imageChat.setAlpha(0.5F);

                } else {
                    imageOptions.setImageResource(R.drawable.ic_report);
                    imageOptions.setVisibility(View.VISIBLE);
                    setOnClickListenerGoReport();
                    imagenFavorite.setVisibility(View.VISIBLE);
                    // The favourite icons are only updated once the wishlist request returns.
                    checkFavourite(product.getId());
                    newTrueque.setEnabled(true);
                    newChat.setEnabled(true);
                }
            }

            nombre.setText(product.getName());
            description.setText(product.getDescription());
            hangs.setText(String.valueOf(product.getHangsCost()));
            views.setText(String.valueOf(product.getVisualizations()));
            nickName.setText("@" + product.getUser().getNickname());
            talla.setText(product.getSize());
            // The favourites count is held as a string and parsed here; a non-numeric value would
            // throw.
            nFavoritos = Integer.valueOf(product.getFavourites());
            favoritos.setText(String.valueOf(nFavoritos));
            if (product.getBrand() != null)
                marca.setText(product.getBrand().getName());

            ponerImagenPerfil(product.getUser().getAvatar());

            puntuacionUsuario.setRating(product.getUser().getScore());

            // With an empty image list the pager gets no adapter and the indicator is not
            // attached.
            if (!product.getImages().isEmpty()) {
                setViewPager(product.getImages());
            }
            setOnClickListenerStartNewChat();

            // Any status other than 1 leaves take-it unclickable, with no listener, and dims it
            // with a zero-length AlphaAnimation that fillAfter holds at 0.5. For example, status
            // "2" gives a dimmed, inert button, while "1" attaches the take-it listener.
            if (Integer.valueOf(product.getStatus()) != 1) {
                newTrueque.setClickable(false);

                AlphaAnimation alpha = new AlphaAnimation(0.5F, 0.5F);
                alpha.setDuration(0); // Make animation instant
                alpha.setFillAfter(true); // Tell it to persist after the animation ends
                newTrueque.startAnimation(alpha);
            } else {
                setOnClickListenerStartTrueque();
            }

            // The geocoder lookup inside getCity runs synchronously on the thread that calls
            // setView.
            getCity(city, cp, product.getLatitude(), product.getLongitude());

            setOnClickListenerGoToProfile(product);
            setOnClickListenerFavorite(product.getId());

            // getMapAsync calls onMapReady later, and that callback reads the coordinates assigned
            // earlier in this method.
            MapFragment mapFragment = (MapFragment) getFragmentManager()
                    .findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        }
    }

    /**
     * Loads the avatar URL from product's user, not from the avatar argument, asynchronously
     * through Ion. A null bitmap, as after a failed load, falls back to the default profile
     * drawable.
     */
    private void ponerImagenPerfil(String avatar) {

        final CircleImageView imagenUsuario = circleAvatar;

        Ion.with(getApplicationContext())
                .load(product.getUser().getAvatar())
                .asBitmap()
                .setCallback(new FutureCallback<Bitmap>() {
                    @Override
                    public void onCompleted(Exception e, Bitmap result) {
                        if (result != null) {
                            imagenUsuario.setImageBitmap(result);
                        }else{
                            imagenUsuario.setImageResource(R.drawable.ic_profilepicture);
                        }
                    }
                });

    }

    /**
     * Requests the current user's wishlist and marks both favourite icons selected if the item's
     * id is in the returned list. Every non-matching entry before a match resets the icons to
     * unselected. An empty list leaves them as they are. HTTP errors are only logged, while
     * network failures show the error dialog.
     */
    private void checkFavourite(int clothID) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RetrofitService service = retrofit.create(RetrofitService.class);

        Call<ListProducts> call = service.getWishlist(config.getUserApiKey());

        call.enqueue(new Callback<ListProducts>() {
            @Override
            public void onResponse(Call<ListProducts> call, Response<ListProducts> response) {
                if (response.isSuccessful()) {

                    List<Cloth> productos = response.body().clothes;

                    // Coger Paginación
                    pagination = response.body().meta.pagination;
                    Log.v("Pagination", "TOTAL PAGS: " + pagination.getTotal_pages());
                    // Determinar si hay que cargar más productos al hacer scroll
                    if (Integer.valueOf(pagination.getTotal_pages()) > pag) {
                        more = true;
                    } else {
                        more = false;
                    }

                    // Example: with clothID 7 and wishlist ids [3, 7], id 3 sets the icons
                    // unselected, then id 7 selects them and breaks. With [7, 3], the loop stops
                    // at the first entry and the icons stay selected.
                    for (int i = 0; i < productos.size(); i++) {
                        if (clothID == productos.get(i).getId()) {
                            imagenFavorite.setSelected(true);
                            imagenFavoriteBar.setSelected(true);
                            imagenFavoriteBar.setColorFilter(null);

                            break;
                        } else {
                            imagenFavorite.setSelected(false);
                            imagenFavoriteBar.setSelected(false);
                            imagenFavoriteBar.setColorFilter(ContextCompat.getColor(ProductActivity.this, R.color.secondaryText));
                        }
                    }
                } else {
                    Log.e("FAIL", "" + response.code());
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

    private void errorDialog() {
        ErrorDialog e = ErrorDialog.newInstance();
        e.show(getFragmentManager(), "error");
    }

    /**
     * Posts the favourite with the user's API key; only a successful response raises the displayed
     * count. The icons themselves are toggled by the click handler before this call returns.
     */
    private void setClothFavorite(int clothID) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RetrofitService service = retrofit.create(RetrofitService.class);

        Call call = service.postClothFavourite(config.getUserApiKey(), clothID);

        call.enqueue(new Callback<Product>() {
            @Override
            public void onResponse(Call<Product> call, Response<Product> response) {
                if (!response.isSuccessful()) {
                    Log.e("onResponse", response.code() + " - " + response.message());
                } else {
                    Log.v("RESULT", "OK");
                    nFavoritos = nFavoritos + 1;
                    favoritos.setText(String.valueOf(nFavoritos));
                }
            }

            @Override
            public void onFailure(Call<Product> call, Throwable t) {
                t.printStackTrace();
                Log.e("onFailure", "" + t.getCause());
                errorDialog();
            }
        });
    }

    /**
     * Deletes the favourite; the displayed count is not changed on success. HTTP errors are
     * logged, and network failures show the error dialog.
     */
    private void setClothUnfavorite(int clothID) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RetrofitService service = retrofit.create(RetrofitService.class);

        Call call = service.deleteClothFavourite(config.getUserApiKey(), clothID);

        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    Log.e("FAIL", response.code() + " - " + response.message());
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                t.printStackTrace();
                Log.e("FAIL", "" + t.getCause());
                errorDialog();
            }
        });
    }

    /**
     * Runs the decode on AsyncTask.THREAD_POOL_EXECUTOR, so it can run in parallel with other
     * tasks instead of waiting on AsyncTask's default serial executor.
     */
    private void setOwnerAvatar(String avatar, ImageView image) {
        new DecodeImage(avatar, image).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            //Button click event that finished the activity
            case android.R.id.home:

                // The result code is set before going back so that the calling activity receives 5
                // when the toolbar home button is used.
                setResult(5);
                this.onBackPressed();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Both icons run the same toggle and read the current state only from imagenFavorite, and each
     * branch updates both icons, so they stay in step. The icons change right away, before the
     * server answers. Logged-out users get the favourites register prompt instead.
     */
    private void setOnClickListenerFavorite(final int clothID) {

        imagenFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (config.getIsLogged()) {

                    if (imagenFavorite.isSelected()) {

                        setClothUnfavorite(clothID);
                        imagenFavorite.setSelected(false);
                        imagenFavoriteBar.setSelected(false);
                        imagenFavoriteBar.setColorFilter(ContextCompat.getColor(ProductActivity.this, R.color.secondaryText));

                    } else {

                        setClothFavorite(clothID);
                        imagenFavorite.setSelected(true);
                        imagenFavoriteBar.setSelected(true);
                        imagenFavoriteBar.setColorFilter(null);
                    }
                } else {
                    showDialogRegisterToAddFavs();
                }
            }
        });

        imagenFavoriteBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (config.getIsLogged()) {

                    if (imagenFavorite.isSelected()) {

                        setClothUnfavorite(clothID);
                        imagenFavorite.setSelected(false);
                        imagenFavoriteBar.setSelected(false);
                        imagenFavoriteBar.setColorFilter(ContextCompat.getColor(ProductActivity.this, R.color.secondaryText));
                    } else {

                        setClothFavorite(clothID);
                        imagenFavorite.setSelected(true);
                        imagenFavoriteBar.setSelected(true);
                        imagenFavoriteBar.setColorFilter(null);
                    }
                } else {
                    showDialogRegisterToAddFavs();
                }
            }
        });
    }

    /**
     * Shown only to the item's owner: the options icon opens the delete confirmation instead of
     * the report email.
     */
    private void setOnClickListenerGoEditImage() {

        imageOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("DELETE CLOTH", String.valueOf(product.getId()));
                showDeletePopup();
            }
        });
    }

    /**
     * Only the delete choice acts; dismissing the dialog does nothing.
     */
    private void showDeletePopup() {
        DeleteProductDialog d = DeleteProductDialog.newInstance();
        d.show(getFragmentManager(), "delete");
        d.setListener(new DeleteProductDialog.Listener() {
            @Override
            public void dismissListener() {

            }

            @Override
            public void deleteClothListener() {

                deleteCloth(product.getId());
            }
        });
    }

    /**
     * Shows the blocking progress dialog before enqueuing and dismisses it on both the response
     * and failure paths. A successful delete sets result 205 and closes the screen, while an HTTP
     * error is only logged.
     */
    private void deleteCloth(int clothId) {
        progressDialog.show();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(new OkHttpClient())
                .build();

        RetrofitService service = retrofit.create(RetrofitService.class);

        Call<ApiResponse> call = service.deleteCloth(config.getUserApiKey(), clothId);

        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                progressDialog.dismiss();

                if (!response.isSuccessful()) {
                    Log.e("onResponse", response.code() + " - " + response.message());
                } else {
                    setResult(205);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                progressDialog.dismiss();
                t.printStackTrace();
                Log.e("onFailure", "" + t.getCause());
                errorDialog();
            }
        });

    }

    /**
     * Builds an email-typed send intent whose subject carries the item id and the reporting user's
     * id. If no app can handle it, a toast is shown instead.
     */
    private void setOnClickListenerGoReport() {
        imageOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.support_email)});
                i.putExtra(Intent.EXTRA_SUBJECT, "Report Prenda: " + product.getId() + " User: " + config.getUserId());
                i.putExtra(Intent.EXTRA_TEXT, getString(R.string.msj_report_email));

                try {
                    startActivity(Intent.createChooser(i, "Reportar Producto"));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(ProductActivity.this, R.string.error_no_email_client, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The parameter shadows the field, and the listener keeps the object passed in from setView. A
     * product later replaced by onActivityResult is therefore not seen here. For another user's
     * item it opens their public profile; for the current user's own item it sets result 9 and
     * finishes.
     */
    private void setOnClickListenerGoToProfile(final Cloth product) {
        ownerProd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!product.getUser().isAuth(config)) {
                    Intent intent = new Intent(getApplicationContext(), PublicProfileActivity.class);
                    intent.putExtra("user", product.getUser());
                    startActivityForResult(intent, REQUEST_PUBLIC_USER);
                } else {
                    setResult(9);
                    finish();
                }
            }
        });
    }

    /**
     * Posts a view for the item without an API key; a successful response is ignored, and a
     * network failure shows the error dialog.
     */
    private void increaseView(int prodID) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RetrofitService service = retrofit.create(RetrofitService.class);

        Call<Object> call = service.visualizeCloth(prodID);

        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {

            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                t.printStackTrace();
                Log.e("FAIL", "" + t.getCause());
                errorDialog();
            }
        });
    }

    /**
     * The three register prompts differ only in the title and message string resources passed to
     * the dialog.
     */
    private void showDialogRegisterGeneric() {
        LoginDialogFragment lf = LoginDialogFragment.newInstance(getResources().getString(R.string.welcome1), getResources().getString(R.string.defaultMessage));
        lf.show(getFragmentManager(), "LOGIN DIALOG");
    }

    private void showDialogRegisterSendMessage() {
        LoginDialogFragment lf = LoginDialogFragment.newInstance(getResources().getString(R.string.welcome2), getResources().getString(R.string.chatMessage));
        lf.show(getFragmentManager(), "LOGIN DIALOG");
    }

    private void showDialogRegisterToAddFavs() {
        LoginDialogFragment lf = LoginDialogFragment.newInstance(getResources().getString(R.string.welcome3), getResources().getString(R.string.favoritesMessage));
        lf.show(getFragmentManager(), "LOGIN DIALOG");

    }

    /**
     * A chat id of 0 means no chat exists yet for this product and user, so a new one is created.
     * Otherwise the existing chat is loaded. The caller must be logged in, or the register prompt
     * is shown instead.
     */
    private void setOnClickListenerStartNewChat() {
        newChat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (config.getIsLogged()) {

                    if (product.getChatId() != 0) {
                        getChat(product.getChatId());
                    } else {
                        createChat(String.valueOf(product.getId()));
                    }

                } else {
                    showDialogRegisterSendMessage();
                }
            }
        });
    }

    /**
     * withLoader makes RetrofitHelper show a loader during the call. On success the body is cast
     * to DataChat and its chat opens the chat screen; on failure the error code picks the dialog.
     */
    private void getChat(int chatId) {
        new RetrofitHelper()
                .withLoader(this)
                .build().getChat(config.getUserApiKey(), chatId, new RetrofitResponse() {
            @Override
            public void onSuccess(Response response) {
                startChatActivity(((DataChat) response.body()).getChat());
            }

            @Override
            public void onFailure(String error, int code) {
                Utils.displayErrorDialog(ProductActivity.this, code);
            }
        });
    }

    /**
     * The id arrives as a string and is parsed back to an int for the request; it follows the same
     * success and failure handling as getChat.
     */
    private void createChat(String productId) {
        new RetrofitHelper()
                .withLoader(this)
                .build()
                .createChat(config.getUserApiKey(), Integer.valueOf(productId), new RetrofitResponse() {
                    @Override
                    public void onSuccess(Response response) {
                        startChatActivity(((DataChat) response.body()).getChat());
                    }

                    @Override
                    public void onFailure(String error, int code) {
                        Utils.displayErrorDialog(ProductActivity.this, code);
                    }
                });
    }

    /**
     * Creates a chat for the item. A 410 response has its error body read once and passed to
     * identificarMensaje, and any other HTTP error shows the error dialog. Success opens this
     * package's ChatActivity for the item, with flags marking where the chat was started.
     */
    private void storeChat() {

        String clothID = String.valueOf(product.getId());

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RetrofitService service = retrofit.create(RetrofitService.class);

        Call<DataChat> call = service.newChat(config.getUserApiKey(), Integer.valueOf(clothID));

        call.enqueue(new Callback<DataChat>() {
            @Override
            public void onResponse(Call<DataChat> call, Response<DataChat> response) {
                if (!response.isSuccessful()) {
                    Log.e("FAIL", "" + response.code());
                    if (response.code() == 410) {
                        try {
                            // errorBody().string() consumes the body, so it can be read only once;
                            // a read failure falls back to the error dialog.
                            identificarMensaje(response.errorBody().string());
                        } catch (IOException e1) {
                            errorDialog();
                            e1.printStackTrace();
                        }
                    } else {
                        errorDialog();
                    }

                } else {
                    Chat chat = null;
                    Intent intent = new Intent(getApplicationContext(), ChatActivity.class);

                    intent.putExtra("Chat", chat);
                    intent.putExtra("producto", product);
                    intent.putExtra("ChatFrom", 2);
                    intent.putExtra("OwnerFron", 1);
                    intent.putExtra("KEY_PREVIOUS_ACTIVITY", ProductActivity.class.toString());
                    startActivityForResult(intent, REQUEST_CHAT);
                }
            }

            @Override
            public void onFailure(Call<DataChat> call, Throwable t) {
                t.printStackTrace();
                Log.e("FAIL", "" + t.getCause());
            }
        });
    }

    /**
     * Fetches the item by id. On success it stores the product and calls setView again to bind it.
     * A 410 goes through identificarMensaje, other HTTP errors show the error dialog, and network
     * failures are only logged.
     */
    private void descargarPrendaByID(int clothID) {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RetrofitService service = retrofit.create(RetrofitService.class);

        Call<DataProduct> call = service.getProductById(config.getUserApiKey(), clothID);

        call.enqueue(new Callback<DataProduct>() {
            @Override
            public void onResponse(Call<DataProduct> call, Response<DataProduct> response) {
                if (!response.isSuccessful()) {
                    Log.e("FAIL", "" + response.code());

                    if (response.code() == 410) {
                        try {
                            identificarMensaje(response.errorBody().string());
                        } catch (IOException e1) {
                            errorDialog();
                            e1.printStackTrace();
                        }
                    } else {
                        errorDialog();
                    }

                } else {
                    product = response.body().getProduct();
                    setView();
                }
            }

            @Override
            public void onFailure(Call<DataProduct> call, Throwable t) {
                t.printStackTrace();
                Log.e("FAIL", "" + t.getCause());
            }
        });
    }

    /**
     * Attached only when the item's status is 1. Logged-in users get the confirmation dialog and
     * an analytics event, and logged-out users get the generic register prompt.
     */
    private void setOnClickListenerStartTrueque() {
        newTrueque.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (config.getIsLogged()) {
                    displayTakeItDialog();
                    ((MainApp) getApplication()).trackEvent("Boton Lo Quiero");

                } else {
                    showDialogRegisterGeneric();
                }
            }
        });
    }

    /**
     * The confirm callback reads the product field at that moment, so it requests the item
     * currently shown.
     */
    private void displayTakeItDialog() {
        new TakeItDialog(this, new TakeItDialog.OnTakeItListener() {
            @Override
            public void onTakeIt() {
                takeIt(product.getId());
            }
        }).show();

    }

    /**
     * Runs without a loader. On success the returned DataChat's chat opens the chat screen; on
     * failure the error is logged and its code picks the message.
     */
    private void takeIt(int clothId) {
        new RetrofitHelper().build().takeIt(config.getUserApiKey(), clothId, new RetrofitResponse() {
            @Override
            public void onSuccess(Response response) {
                startChatActivity(((DataChat) response.body()).getChat());
            }

            @Override
            public void onFailure(String error, int errorCode) {
                Log.e(TAG, error);
                handleTakeItError(errorCode);
            }
        });
    }

    /**
     * Codes 3 and 5 get dedicated messages, for too few hangers and for an item already in a deal.
     * Every other code goes to the generic error dialog; for example code 5 asks the user to chat
     * with the owner.
     */
    private void handleTakeItError(int errorCode) {
        switch (errorCode) {
            case 3:
                Utils.displayGenericDialog(this, "Upss..!", "No tienes los hangers suficientes para comprar esta prenda! :(");
                break;

            case 5:
                Utils.displayGenericDialog(this, "Upss..!", "La prenda ya esta en trato! Chatea con el usuario para convencerlo ;)");
                break;

            default:
                Utils.displayErrorDialog(this, errorCode);
        }
    }

    /**
     * Opens the ChatActivity from the activities package with a models.Chat extra. This is a
     * different class from the ChatActivity in this package, which storeChat and
     * identificarMensaje open.
     */
    private void startChatActivity(com.talvetor.hangapp.models.Chat chat) {
        Intent intent = new Intent(this, com.talvetor.hangapp.activities.ChatActivity.class);
        intent.putExtra("KEY_CHAT_EXTRA", chat);
        intent.putExtra("KEY_PREVIOUS_ACTIVITY", ProductActivity.class.toString());
        startActivity(intent);
    }

    /**
     * Reverse-geocodes the coordinates synchronously, asking for at most one address. An empty
     * result sets fixed fallback city and postal code texts. An IOException leaves both text views
     * unchanged. The parameters shadow the fields with the same names.
     */
    private void getCity(TextView ciudad, TextView codigoPostal, String lati, String longi) {

        Geocoder geocoder;
        List<Address> addresses;
        String city;
        String postalCode;

        geocoder = new Geocoder(this, Locale.getDefault());

        Double latitude = Double.valueOf(lati);
        Double longitude = Double.valueOf(longi);

        try {
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
            // Here 1 represent max location result to returned, by documents it recommended 1 to 5

            if(!addresses.isEmpty()){
                city = addresses.get(0).getLocality();
                postalCode = addresses.get(0).getPostalCode();
            }else {
                city = "Amposta";
                postalCode = "43870";
            }


            ciudad.setText(city);
            codigoPostal.setText(postalCode);


        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an edit result with RESULT_OK is handled: it replaces product and refreshes the
        // text fields. The pager, favourites, city and map keep their previous values.
        if (requestCode == REQUEST_EDIT_PRODUCT) {
            if (resultCode == RESULT_OK) {
                // With RESULT_OK, data must carry a "producto" extra, or the following getters
                // fail on null.
                product = (Cloth) data.getSerializableExtra("producto");
                nombre.setText(product.getName());
                description.setText(product.getDescription());
                hangs.setText(String.valueOf(product.getHangsCost()));
                views.setText(String.valueOf(product.getVisualizations()));
                nickName.setText("@" + product.getUser().getNickname());
                talla.setText(product.getSize());
                if (product.getBrand() != null)
                    marca.setText(product.getBrand().getName());
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        Log.v("CoorMap", latitude + " " + longitude);
        LatLng ciudad = new LatLng(latitude, longitude);
        map.moveCamera(CameraUpdateFactory.newLatLng(ciudad));
        map.moveCamera(CameraUpdateFactory.zoomTo(13.5f));
        UiSettings ui = map.getUiSettings();
        ui.setZoomControlsEnabled(true);

        drawCircle(ciudad, map);
    }

    private void drawCircle(LatLng point, GoogleMap map) {

        // Instantiating CircleOptions to draw a circle around the point
        CircleOptions circleOptions = new CircleOptions();

        // Specifying the center of the circle
        circleOptions.center(point);

        // Radius of the circle
        circleOptions.radius(1000);

        // Border color of the circle
        circleOptions.strokeColor(Color.BLACK);

        // Fill color of the circle
        circleOptions.fillColor(0x30FF0000);

        // Border width of the circle
        circleOptions.strokeWidth(2);

        // Adding the circle to the GoogleMap
        map.addCircle(circleOptions);

    }

    /**
     * Expects an error body of the form {"error": {"message": ...}}. A message containing
     * "dealing" shows a pending-offer dialog; any other message opens this package's ChatActivity
     * for the item with ChatFrom 1. Malformed JSON, or JSON missing those keys, is only printed.
     */
    private void identificarMensaje(String message) {
        JSONObject obj = null;
        try {
            obj = new JSONObject(message);


            String mensaje = obj.getJSONObject("error").getString("message");

            if (mensaje.contains("dealing")) {
                new MaterialDialog.Builder(this)
                        .content("El producto ya tiene un oferta pendiente")
                        .positiveText(getResources().getString(R.string.ok))
                        .show();
            } else {
                Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
                intent.putExtra("producto", product);
                intent.putExtra("ChatFrom", 1);

                intent.putExtra("KEY_PREVIOUS_ACTIVITY", ProductActivity.class.toString());

                startActivityForResult(intent, REQUEST_CHAT);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initProgressDialog() {
        // Indeterminate and not cancelable, so only the deleteCloth callbacks, which dismiss it,
        // can close it.
        progressDialog = new MaterialDialog.Builder(this)
                .widgetColor(getResources().getColor(R.color.colorPrimary))
                .content(R.string.loading)
                .progress(true, 0)
                .cancelable(false)
                .build();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Anlytics
        ((MainApp) getApplication()).trackScreenView("Producto Publico");
        ((MainApp) getApplication()).trackEvent("Producto Publico");
    }
}
