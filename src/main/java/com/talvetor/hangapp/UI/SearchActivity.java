/*
 * Turns typed words into deletable tags and runs a paged product search over Retrofit, showing
 * results in a two-column staggered grid. Pressing Enter goes through applyFilters, which adds the
 * new words to the tags and to textSearch and then calls performSearch. performSearch builds a
 * fresh adapter and loads the first page. A scroll listener calls moreProducts to fetch later
 * pages, using the shared pag, more, loading, pagination and name fields. Filter fields filled in
 * onActivityResult are sent with every request.
 */
package com.talvetor.hangapp.UI;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.expandablelayout.library.ExpandableLayout;
import com.talvetor.hangapp.Config;
import com.talvetor.hangapp.Constants;
import com.talvetor.hangapp.MainApp;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.UI.Fragments.BlurDialog.ErrorDialog;
import com.talvetor.hangapp.UI.Fragments.BlurDialog.NoInternetDialog;
import com.talvetor.hangapp.activities.UploadClothActivity;
import com.talvetor.hangapp.mAdapter.InspirameAdapterRV;
import com.talvetor.hangapp.mData.List.ListProducts;
import com.talvetor.hangapp.mData.Pagination;
import com.talvetor.hangapp.models.Cloth;
import com.talvetor.hangapp.utils.NetworkManager;
import com.talvetor.hangapp.utils.retrofit.RetrofitService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.kaede.tagview.OnTagDeleteListener;
import me.kaede.tagview.Tag;
import me.kaede.tagview.TagView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * SearchActivity
 * Pantalla de busqueda de la aplicacion
 * <p/>
 * Search Activity
 * Aplication search screen
 */

@Deprecated
public class SearchActivity extends AppCompatActivity {

    /**
     * When a result for this code comes back with result code 5, onActivityResult passes 5 on to
     * this screen's caller and closes the screen.
     */
    private static int REQUEST_PRODUCT = 222;
    /**
     * onActivityResult compares the returned request code with these values to decide which search
     * fields a result fills.
     */
    private static final int REQUEST_FILTERS = 5454;
    private static final int REQUEST_BRAND = 555;
    private static final int REQUEST_CATEGORY = 557;
    private static final int REQUEST_SUBCATEGORY = 558;
    private static final int REQUEST_SIZE = 559;
    private static final int REQUEST_ADDPRODUCT = 888;
    private static final int REQUEST_STYLE = 556;
    private Config config;

    private EditText searchField;
    private TagView tagView;
    /**
     * loadingView is shown only while moreProducts loads a page; performSearch uses a blocking
     * dialog instead.
     */
    private View loadingView, emptyLayout, recyclerProds;
    /**
     * Banner text showing the distance to a product, rewritten by comprareDistance on each scroll
     * callback.
     */
    private TextView floatingText;
    private RecyclerView inspirameRV;

    private InspirameAdapterRV inspirameAdapter;

    private StaggeredGridLayoutManager staggeredGridLayoutManager;

    /**
     * Every applied query's words joined by single spaces, in the same order as the tags. It is
     * null after restartFilters or deleteSearch.
     */
    private String textSearch;
    /**
     * Tracks only what showKeyboard and dismissKeyboard last set; the system keyboard state is
     * never read.
     */
    private boolean mKeyboardStatus;
    /**
     * The query last sent by performSearch; moreProducts sends it again for later pages.
     */
    private String name;

    /**
     * Paging metadata from the latest response; moreProducts takes the next page number from its
     * current_page.
     */
    private Pagination pagination;

    /**
     * Scroll gate: while false, the listener requests nothing, so a page being fetched cannot be
     * requested twice.
     */
    private boolean loading = true;

    private int visibleItemCount;
    private int totalItemCount;
    private int pastVisibleItems;
    /**
     * True while the server reports more pages than pag has reached.
     */
    private Boolean more = false;
    /**
     * Page counter: performSearch resets it to 1, and moreProducts increments it before each
     * request.
     */
    private int pag = 1;

    private FloatingActionButton fab;
    private ExpandableLayout expandableLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_old);

        //Setup toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.searchToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        config = new Config(this);

        searchField = (EditText) findViewById(R.id.searchField);
        loadingView = findViewById(R.id.loading);
        emptyLayout = findViewById(R.id.emptyLayout);
        recyclerProds = findViewById(R.id.recyclerProds);
        tagView = (TagView) findViewById(R.id.tagview);
        floatingText = (TextView) findViewById(R.id.tvClothDistanceText);
        // Alpha 200 out of 255 makes the banner background partly see-through.
        floatingText.getBackground().setAlpha(200);

        fab = (FloatingActionButton) findViewById(R.id.fab);
        // Stays hidden until a search returns products, when performSearch's response shows it.
        fab.setVisibility(View.GONE);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goAddProduct();
            }
        });

        //Expandable Layout Desplegable de Categorias
        expandableLayout = (ExpandableLayout) findViewById(R.id.expandableLayout);
        expandableLayout.getHeaderRelativeLayout().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // inspirameAdapter is null until the first performSearch, so closing the panel
                // shows the button only once results exist. Opening the panel hides both the
                // button and the keyboard.
                if (expandableLayout.isOpened()) {
                    if (!(inspirameAdapter == null || inspirameAdapter.isEmpty())) {
                        fab.show();
                    }
                    expandableLayout.hide();
                } else {
                    expandableLayout.show();
                    fab.hide();

                    dismissKeyboard();
                }
                Log.v("onclick", "onclick");
            }
        });

        //Escuchamos el evento del teclado
        searchField.setOnKeyListener(new View.OnKeyListener() {
            // Runs for every key event, both down and up. Only Enter is consumed, and it searches
            // once, as it goes down; every other key reaches the EditText.
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_ENTER || event.getAction() != KeyEvent.ACTION_DOWN) {
                    return keyCode == KeyEvent.KEYCODE_ENTER;
                }

                // When offline, the dialog retries the search on dismiss. An empty field sends
                // nothing, but Enter is still consumed.
                if (NetworkManager.isOnline(getApplicationContext())) {
                    if (searchField.length() != 0) {
                        applyFilters();
                    }
                } else {
                    noInternetDialog();
                }
                return true;
            }
        });

        searchField.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Toggles by the tracked flag, so the action follows what this class last did
                // rather than the real keyboard.
                if (!isKeyboardActive()) {
                    //mostrarTeclado
                    showKeyboard();
                } else {
                    //OcultarTeclado
                    dismissKeyboard();

                }
            }
        });

        searchField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * Each time the dialog is dismissed, the network is checked again. Online runs applyFilters;
     * offline opens a new dialog, so the prompt repeats until a connection exists.
     */
    private void noInternetDialog() {

        NoInternetDialog dialog = NoInternetDialog.newInstance();
        dialog.show(getFragmentManager(), "noInternet");
        dialog.setListener(new NoInternetDialog.Listener() {
            @Override
            public void dismissListener() {
                if (NetworkManager.isOnline(getApplicationContext())) {
                    applyFilters();
                } else {
                    noInternetDialog();
                }
            }
        });

    }

    /**
     * Clears the text and the filter fields the requests send. Distance, date, tags and adapter
     * contents are left as they are.
     */
    public void restartFilters() {
        textSearch = null;

        sex = null;


        minhangs = null;
        maxhangs = null;

        size = null;
        color = null;
        brandID = null;
        catID = null;
        subCatID = null;
        brand = null;
        cat = null;
        subcat = null;
    }

    /**
     * Requires a prior search, since inspirameAdapter is only created by performSearch.
     */
    private void deleteSearch() {
        textSearch = null;
        searchField.setText("");
        tagView.removeAllTags();
        inspirameAdapter.clear();
        inspirameAdapter.notifyDataSetChanged();
    }

    public void showLoader() {
        loadingView.setVisibility(View.VISIBLE);
        Animation animation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.expandable_show);
        loadingView.setAnimation(animation2);
    }

    public void hideLoader() {
        //Animation
        Animation animation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.expandable_hide);
        loadingView.setAnimation(animation2);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Add New Product Activity
     */
    private void goAddProduct() {

        Intent productSelectActivity = new Intent(getApplicationContext(), UploadClothActivity.class);
        startActivityForResult(productSelectActivity, REQUEST_ADDPRODUCT);
    }

    /**
     * Apply the filters to the search
     */
    public void applyFilters() {
        // setTags must run before performSearch, because it appends the field's text to
        // textSearch, which is what gets searched. With textSearch "red" and field "shirt", the
        // request carries "red shirt".
        floatingText.setVisibility(View.GONE);
        recyclerProds.setVisibility(View.VISIBLE);
        mKeyboardStatus = false;
        if (expandableLayout.isOpened()) {
            expandableLayout.hide();
        }

        name = searchField.getText().toString();
        Log.v("performSearch", name);
        setTags(name);

        performSearch(textSearch);
    }

    public void dismissKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
        mKeyboardStatus = false;

    }

    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard rather than only showing it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        mKeyboardStatus = true;

    }

    private boolean isKeyboardActive() {
        return mKeyboardStatus;
    }

    /**
     * Runs on every search. The grid has two vertical columns, and the paging listener reads the
     * staggeredGridLayoutManager field set here.
     */
    private void setAdapter() {

        inspirameRV = (RecyclerView) findViewById(R.id.rvDiscover);
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        inspirameRV.setLayoutManager(staggeredGridLayoutManager);
        inspirameAdapter = new InspirameAdapterRV(getApplicationContext(), this);
        inspirameRV.setAdapter(inspirameAdapter);
        setonScroll();
    }

    /**
     * Separate the string into words and add it to the tags
     */
    private void separateSearch(String searchText) {
        // Splitting on a single space yields empty strings for repeated spaces, and newTag skips
        // them. "red  shirt" gives ["red", "", "shirt"] and two tags.
        String separated[] = searchText.split(" ");
        for (int i = 0; i < separated.length; i++) {
            newTag(separated[i]);
        }
    }

    private void setTags(String name) {
        tagView.setVisibility(View.VISIBLE);
        separateSearch(name);
        // Words accumulate across searches instead of replacing the earlier query.
        if (textSearch == null) {

            textSearch = name;
        } else {
            textSearch = textSearch + " " + name;
        }

        // The listener is replaced on each call and reads textSearch when a tag is deleted, so it
        // always works on the current words.
        tagView.setOnTagDeleteListener(new OnTagDeleteListener() {
            @Override
            public void onTagDeleted(int position, Tag tag) {

                inspirameAdapter.clear();
                inspirameAdapter.notifyDataSetChanged();

                // The tags are the words of textSearch in order, so the word at the deleted tag's
                // position is dropped and the rest joined with single spaces. Deleting "red" from
                // "red blue shirt" gives "blue shirt".
                List<String> words = new ArrayList<>(Arrays.asList(textSearch.trim().split(" +")));
                words.remove(position);
                textSearch = TextUtils.join(" ", words);

                Log.v("TextSearch", textSearch);
                // Once the last tag is gone, no request is sent and the grid stays cleared.
                if (!textSearch.isEmpty()) {
                    performSearch(textSearch);
                }
                Log.v("TextSearch", "" + position);
            }

        });
    }

    private void newTag(String content) {

        // Null or empty words make no tag. Each tag that is added also clears the search field.
        if (content != null) {
            if (!content.equals("")) {
                Tag tag = new Tag(content);
                tag.isDeletable = true;
                tag.tagTextColor = Color.parseColor("#000000");
                tag.layoutColor = Color.parseColor("#FFFFFF");
                tag.deleteIndicatorColor = Color.parseColor("#000000"); //set color to delete indicator of the tag
                tag.layoutBorderSize = 1f;
                tag.layoutBorderColor = Color.parseColor("#f85757");    //set color to border of the tag

                searchField.setText("");
                tagView.addTag(tag);
            }
        }

    }

    /**
     * Perform the search by applied the filters.
     */
    private void performSearch(String name) {
        Log.v("performSearch", name);
        //Compruebo que el text search no este vacio
        if (name.trim().length() == 0) {
            // A query of only whitespace is sent as an empty string instead of spaces.
            name = "";
        }
        // moreProducts asks for the later pages of this same query.
        this.name = name;

        // A fresh adapter is built for every search, so the results of the previous query are
        // dropped before the new ones arrive, and its pages are counted from the first.
        setAdapter();
        pag = 1;

        // This non-cancelable progress dialog is dismissed on each response and failure path
        // below.
        final MaterialDialog mDialog = new MaterialDialog.Builder(this)
                .content(R.string.action_searching)
                .cancelable(false)
                .progress(true, 0)
                .show();


        // A new Retrofit client with Gson conversion is built for each request, against
        // Constants.BASE_URL.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RetrofitService service = retrofit.create(RetrofitService.class);

        Call<ListProducts> call;

        // Logged-in users also send their API key. Both variants send the same location, query and
        // filter values as they stand, nulls included.
        if (config.getIsLogged()) {
            call = service.searchProductsAuth(config.getUserApiKey(), config.getUserLatitude(), config.getUserLongitude(),
                    name, size, color, sex, minhangs, maxhangs, catID, subCatID, brandID);
        } else {
            call = service.searchProductsNoAuth(config.getUserLatitude(), config.getUserLongitude(), name, size, color, sex, minhangs, maxhangs, catID, subCatID, brandID);
        }

        call.enqueue(new Callback<ListProducts>() {
            @Override
            public void onResponse(Call<ListProducts> call, Response<ListProducts> response) {
                // A non-2xx reply leaves the newly built adapter empty and shows the error dialog.
                if (!response.isSuccessful()) {
                    Log.e("FAIL", "" + response.code());
                    errorDialog();
                    mDialog.dismiss();
                    return;
                }
                List<Cloth> productos = response.body().clothes;

                pagination = response.body().meta.pagination;
                // More pages exist while the total is above the page counter. With total_pages "3"
                // and pag 1, more becomes true and the scroll listener may ask for page 2.
                if (Integer.valueOf(pagination.getTotal_pages()) > pag) {
                    more = true;
                    loading = true;
                } else {
                    more = false;
                }
                Log.v("Pagination", "TOTAL PAGs: " + pagination.getTotal_pages());

                // An empty page shows the empty layout and leaves the add button as it was.
                if (productos.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    mDialog.dismiss();

                } else {
                    inspirameAdapter.clear();
                    inspirameAdapter.addAll(productos);
                    inspirameAdapter.notifyDataSetChanged();

                    fab.show();

                    emptyLayout.setVisibility(View.GONE);
                    mDialog.dismiss();


                }
            }

            @Override
            public void onFailure(Call<ListProducts> call, Throwable t) {
                t.printStackTrace();
                Log.e("FAIL", "" + t.getCause());
                mDialog.dismiss();
                errorDialog();
            }
        });
    }

    private void errorDialog() {

        ErrorDialog secondDialog = ErrorDialog.newInstance();
        secondDialog.show(getFragmentManager(), "error");

    }

    private void setonScroll() {
        inspirameRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Each scroll callback rewrites the distance banner from the coordinates held by
                // the adapter.
                comprareDistance(inspirameAdapter.latitude, inspirameAdapter.longitude);

                visibleItemCount = staggeredGridLayoutManager.getChildCount();
                totalItemCount = staggeredGridLayoutManager.getItemCount();
                int[] firstVisibleItems = null;
                // Returns one position per span (two here). Only the first span's position is used
                // to measure how far the list has scrolled.
                firstVisibleItems = staggeredGridLayoutManager.findFirstVisibleItemPositions(firstVisibleItems);
                if (firstVisibleItems != null && firstVisibleItems.length > 0) {
                    pastVisibleItems = firstVisibleItems[0];
                }

                // moreProducts is reached only while loading and more are both true. loading is
                // cleared before the call, so one scroll burst sends a single request. Each
                // search and page response sets it true again only when further pages remain.
                if (loading) {
                    if (more) {
                        // Example: with 6 children visible, first visible position 14 and 20
                        // items, 6 + 14 >= 20, so the next page is requested.
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                            loading = false;

                            moreProducts();
                        }
                    }
                }
            }
        });
    }

    /**
     * Compare the distance between the user and the recommendation product to show on the recyclerView
     */
    private void comprareDistance(String latitude, String longitude) {
        //Compare distance

        Location locationA = new Location("point A");
        locationA.setLatitude(Double.parseDouble(config.getUserLatitude()));
        locationA.setLongitude(Double.parseDouble(config.getUserLongitude()));

        Location locationB = new Location("point B");
        locationB.setLatitude(Double.parseDouble(latitude));
        locationB.setLongitude(Double.parseDouble(longitude));

        // distanceTo gives metres, hence the division by 1000 below.
        double distance = locationA.distanceTo(locationB);

        double distanceKm = distance / 1000;

        // Under 1 km is raised to 1, so the banner never reads 0 Km. For example, 300 m gives 0.3,
        // which is shown as 1. "%.0f" then rounds, so 2500 m shows as 3.
        if (distanceKm < 1) {
            distanceKm = 1;
        }

        String text;

        // With no query the banner is generic; otherwise it names the searched words.
        if (textSearch == null || textSearch.length() == 0) {
            text = String.format("Mostrando productos a %.0f Km de ti", distanceKm);
        } else {
            text = String.format("Mostrando %s a %.0f Km de ti", textSearch, distanceKm);
        }

        floatingText.setText(text);
        floatingText.setVisibility(View.VISIBLE);
    }

    private void moreProducts() {
        // pag is raised before the request, and the response compares total_pages against it. The
        // page sent is current_page + 1 from the server. With current_page "1", page "2" is
        // requested, pag becomes 2, and a total of 3 keeps more true.
        pag++;
        showLoader();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RetrofitService service = retrofit.create(RetrofitService.class);


        Call<ListProducts> call;

        int nextpage = Integer.valueOf(pagination.getCurrent_page()) + 1;

        Log.v("NextPage", "nº: " + nextpage);
        call = service.searchNextProductsNoAuth(config.getUserLatitude(), config.getUserLongitude(), name, size, color, sex, minhangs, maxhangs, catID, subCatID, brandID, String.valueOf(nextpage));

        // The logged-in branch adds the API key. Both send the same query, the same filters, and
        // the next page number as a string.
        if (config.getIsLogged()) {
            call = service.searchNextProductsAuth(config.getUserApiKey(), config.getUserLatitude(), config.getUserLongitude(), name, size, color, sex, minhangs, maxhangs, catID, subCatID, brandID, String.valueOf(nextpage));
        } else {

            call = service.searchNextProductsNoAuth(config.getUserLatitude(), config.getUserLongitude(), name, size, color, sex, minhangs, maxhangs, catID, subCatID, brandID, String.valueOf(nextpage));
        }

        call.enqueue(new Callback<ListProducts>() {
            @Override
            public void onResponse(Call<ListProducts> call, Response<ListProducts> response) {
                // A non-success reply is only logged, and the grid keeps its earlier items.
                if (!response.isSuccessful()) {
                    Log.e("FAIL", "" + response.code());
                    return;
                }
                List<Cloth> productos = response.body().clothes;

                pagination = response.body().meta.pagination;

                Log.v("Pagination", "TOTAL PAGs: " + pagination.getTotal_pages());
                if (Integer.valueOf(pagination.getTotal_pages()) > pag) {
                    more = true;
                    loading = true;
                } else {
                    more = false;
                }

                // New items are appended after the ones already shown, unlike performSearch, which
                // replaces them.
                inspirameAdapter.addAll(productos);

                hideLoader();
            }

            @Override
            public void onFailure(Call<ListProducts> call, Throwable t) {
                t.printStackTrace();
                Log.e("FAIL", "" + t.getCause());
                errorDialog();
            }
        });

    }

    //////////////////////////////////////////////////////////
    //SEARCH VARIABLES

    public String brandID;
    /**
     * Filter values filled from activity results and passed unchanged to every search and page
     * request.
     */
    public String catID;

    public String subCatID;

    public String size;

    public String sex;
    public String color;
    public String minhangs;
    public String maxhangs;

    /**
     * Kept from the filter screen's result; the requests here send only the IDs, not these names.
     */
    public String distance;
    public String brand;
    public String cat;
    public String subcat;

    public String date;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                // app icon in action bar clicked; go home
                onBackPressed();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    //////////////////////////////////////////////////////////
    //ON ACTIVITY RESULT
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The brand, size, category and subcategory results only store a value. The filters result
        // is the only one that searches again.
        if (requestCode == REQUEST_BRAND && resultCode == RESULT_OK) {
            brandID = data.getStringExtra("BRANDID");
            Log.v("BrandID", brandID + "");
        }

        if (requestCode == REQUEST_SIZE && resultCode == RESULT_OK) {
            size = data.getStringExtra("size");
        }


        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CATEGORY) {
                catID = data.getStringExtra("category_id");
            }
        }

        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_SUBCATEGORY) {
                subCatID = data.getStringExtra("subcategory_id");
            }
        }

        if (requestCode == REQUEST_PRODUCT && resultCode == 5) {
            setResult(5);
            finish();
        }

        // Every filter field is overwritten from the extras, and getStringExtra returns null for
        // any extra that is absent, clearing that filter.
        if (requestCode == REQUEST_FILTERS && resultCode == RESULT_OK) {

            distance = data.getStringExtra("distance");
            color = data.getStringExtra("color");

            brand = data.getStringExtra("brand");
            brandID = data.getStringExtra("BRANDID");

            catID = data.getStringExtra("catID");
            cat = data.getStringExtra("cat");

            subCatID = data.getStringExtra("subcatID");
            subcat = data.getStringExtra("subcat");

            minhangs = data.getStringExtra("minhangs");
            maxhangs = data.getStringExtra("maxhangs");

            sex = data.getStringExtra("sex");

            size = data.getStringExtra("size");

            // Searches with the field's current text, not textSearch, and adds no tags.
            performSearch(searchField.getText().toString());
        }
    }


    @Override
    public void onResume() {
        // Reports a screen view and an event to MainApp on every resume, including returns from
        // other screens.
        super.onResume();

        //Screen Name
        ((MainApp) getApplication()).trackScreenView("Buscador");

        //Event
        ((MainApp) getApplication()).trackEvent("Buscador");
    }
}
