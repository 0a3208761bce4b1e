/*
 * Shows a searchable list whose content depends on the integer extra GETFROM: brands (1),
 * categories (3), or the subcategories of the category whose id arrives in categoryID (4), while 2
 * only sets a search hint. onCreate picks an init method, which sets the toolbar title and
 * textHint and then calls a loader. The loader shows a blocking progress dialog, fetches data from
 * the server through Retrofit and hands the result to one of the setUp methods. Those methods bind
 * an ArrayAdapter, filter it as the user types, and on a tap map the visible row back to its
 * source index with searchPosition, return the choice through setResult and finish. The loaders
 * and setUp methods share the listViewBrands, editText, adapter and mDialog fields.
 */
package com.talvetor.hangapp.UI;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.talvetor.hangapp.Config;
import com.talvetor.hangapp.Constants;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.UI.Fragments.BlurDialog.ErrorDialog;
import com.talvetor.hangapp.UI.Fragments.BlurDialog.NoInternetDialog;
import com.talvetor.hangapp.mData.Category;
import com.talvetor.hangapp.mData.List.CategoryResponse;
import com.talvetor.hangapp.mData.List.ListCategories;
import com.talvetor.hangapp.mData.List.ListMarcas;
import com.talvetor.hangapp.mData.Marca;
import com.talvetor.hangapp.mData.Subcategory;
import com.talvetor.hangapp.utils.NetworkManager;
import com.talvetor.hangapp.utils.retrofit.RetrofitService;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 *
 * This activity is no longer in use
 */
@Deprecated
public class SearchItemsActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private TextView toolbarTitle;
    /**
     * Brand names, filled by getAllBrands in the same order as idBrands, so one index describes
     * one brand in both arrays.
     */
    private String[] marcas;
    private String[] idBrands;
    private ListView listViewBrands;
    private EditText editText;
    /**
     * Replaced by whichever setUp method ran last; the text watchers read this field, not a
     * captured local.
     */
    private ArrayAdapter<String> adapter;
    /**
     * Must be set before a loader runs, because each loader copies it into the EditText hint.
     */
    private String textHint;
    /**
     * Mode code read from the GETFROM extra; only 1 to 4 select a branch in onCreate.
     */
    private int From;
    private Config config;
    /**
     * Only used in mode 4, where it is parsed as an integer for the request.
     */
    private String categoryID;
    /**
     * Progress dialog of the most recent load; each response and failure callback dismisses it.
     */
    private MaterialDialog mDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_items);
        config = new Config(this);

        //init Toolbar
        toolbar = (Toolbar) findViewById(R.id.SearchToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);

        // getExtras is dereferenced directly, so the launching intent must carry extras; getInt
        // gives 0 when GETFROM is absent, which matches no branch and leaves the default title and
        // an empty list.
        Bundle bundle = getIntent().getExtras();
        From = bundle.getInt("GETFROM");
        categoryID = bundle.getString("categoryID");

        //check if is from Brands Activity
        if (From == 1) {
            //check for internet conexion
            if (NetworkManager.isOnline(getApplicationContext())) {
                // Loading needs the network; when offline, the retry dialog calls initFromBrand
                // itself once connectivity is back.
                initFromBrand();
            } else {
                noInternetDialogBrand();
            }
        }
        //check if is from Tags Activity
        if (From == 2) {
            //check for internet conexion
            if (NetworkManager.isOnline(getApplicationContext())) {
                initFromStyle();
            } else {
                noInternetDialogStyle();
            }
        }
        //check if is from Category Activity
        if (From == 3) {

            //check for internet conexion
            if (NetworkManager.isOnline(getApplicationContext())) {
                initFromCategories();
            } else {
                noInternetDialogCategories();
            }
        }
        //check if is from Subcategory Activity
        if (From == 4) {
            // Mode 4 requests without a connectivity check; a failed request reaches onFailure and
            // the error dialog instead.
            initFromSubcategories(categoryID);
        }
    }

    /**
     * Dialog for error conection
     */
    private void noInternetDialogBrand() {
        // When the dialog is dismissed the listener checks connectivity again: if online it loads
        // the brands, otherwise it opens a fresh dialog, so the user stays in this loop until the
        // network returns.
        NoInternetDialog noInternetDialog = NoInternetDialog.newInstance();
        noInternetDialog.show(getFragmentManager(), "noInternet");
        noInternetDialog.setListener(new NoInternetDialog.Listener() {
            @Override
            public void dismissListener() {
                if (NetworkManager.isOnline(getApplicationContext())) {
                    initFromBrand();
                } else {
                    noInternetDialogBrand();

                }
            }
        });

    }

    /**
     * Same retry loop as noInternetDialogBrand, ending in initFromStyle.
     */
    private void noInternetDialogStyle() {
        NoInternetDialog noInternetDialog = NoInternetDialog.newInstance();
        noInternetDialog.show(getFragmentManager(), "noInternet");
        noInternetDialog.setListener(new NoInternetDialog.Listener() {
            @Override
            public void dismissListener() {
                if (NetworkManager.isOnline(getApplicationContext())) {
                    initFromStyle();
                } else {
                    noInternetDialogStyle();

                }
            }
        });

    }

    /**
     * Same retry loop as noInternetDialogBrand, ending in initFromCategories.
     */
    private void noInternetDialogCategories() {
        NoInternetDialog noInternetDialog = NoInternetDialog.newInstance();
        noInternetDialog.show(getFragmentManager(), "noInternet");
        noInternetDialog.setListener(new NoInternetDialog.Listener() {
            @Override
            public void dismissListener() {
                if (NetworkManager.isOnline(getApplicationContext())) {
                    initFromCategories();
                } else {
                    noInternetDialogCategories();

                }
            }
        });

    }

    /**
     * functions for diferent activities
     */

    private void initFromBrand() {
        // Title and hint come first because getAllBrands reads textHint when it sets up the
        // EditText.
        toolbarTitle.setText("Marcas");
        textHint = "Buscar por marcas";
        getAllBrands();
    }

    private void initFromStyle() {
        toolbarTitle.setText("TAGS");
        textHint = "Buscar por TAGs";
        getAllStyles();
    }

    private void initFromCategories() {
        toolbarTitle.setText("Categorias");
        textHint = "Buscar por categorias";
        getallCategories();
    }

    private void initFromSubcategories(String categoryID) {

        toolbarTitle.setText("Subcategorias");
        textHint = "Buscar por Subcategorias";

        getALLSubcategories(categoryID);
    }

    /**
     * Brands functions
     */
    private void getAllBrands() {

        // The non-cancelable progress dialog blocks the screen until a callback dismisses it; the
        // success, HTTP-error and failure paths below all do so.
        mDialog = new MaterialDialog.Builder(this)
                .content(R.string.loading)
                .cancelable(false)
                .progress(true, 0)
                .widgetColor(getResources().getColor(R.color.colorPrimary))
                .show();

        listViewBrands = (ListView) findViewById(R.id.listViewBrands);
        editText = (EditText) findViewById(R.id.texteditBrand);
        editText.setHint(textHint);


        // A new Retrofit instance and service are built for every load.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        //create retrofit service
        RetrofitService service = retrofit.create(RetrofitService.class);

        // prepare the call in Retrofit 2.0
        Call<ListMarcas> call = service.getBrands();

        // enqueue runs the request off the main thread, and Retrofit on Android delivers the
        // callbacks on the main thread, so they may touch views.
        call.enqueue(new retrofit2.Callback<ListMarcas>() {
            @Override
            public void onResponse(Call<ListMarcas> call, Response<ListMarcas> response) {
                // On an HTTP error the non-cancelable loading dialog is closed and the error shown.
                if (!response.isSuccessful()) {
                    Log.e("FAIL", response.code() + " " + response.message());
                    mDialog.dismiss();
                    errorDialog();
                    return;
                } else {

                    // The body is read only after isSuccessful; index i of both arrays holds the
                    // same brand, e.g. the third brand has its name in marcas[2] and its id in
                    // idBrands[2].
                    List<Marca> brands = response.body().marcas;
                    marcas = new String[brands.size()];
                    idBrands = new String[brands.size()];

                    for (int i = 0; i < brands.size(); i++) {
                        idBrands[i] = brands.get(i).getId();
                        marcas[i] = brands.get(i).getName();
                    }
                    mDialog.dismiss();
                    setUpAdapter(listViewBrands, marcas, idBrands);
                }
            }

            @Override
            public void onFailure(Call<ListMarcas> call, Throwable t) {
                t.printStackTrace();
                Log.e("FAIL", t.getCause() + "");
                mDialog.dismiss();
                errorDialog();
            }
        });
    }

    /**
     * Shared by all three loaders for HTTP errors and network failures.
     */
    private void errorDialog() {
        ErrorDialog errorDialog = ErrorDialog.newInstance();
        errorDialog.show(getFragmentManager(), "error");
    }


    private void getAllStyles() {
        // Mode 2 only looks up the EditText and sets its hint; no request is made and no adapter
        // or text watcher is attached.
        editText = (EditText) findViewById(R.id.texteditBrand);
        editText.setHint(textHint);
    }

    /**
     * Category functions
     */
    private void getallCategories() {

        mDialog = new MaterialDialog.Builder(this)
                .content(R.string.loading)
                .cancelable(false)
                .progress(true, 0)
                .widgetColor(getResources().getColor(R.color.colorPrimary))
                .show();

        listViewBrands = (ListView) findViewById(R.id.listViewBrands);
        editText = (EditText) findViewById(R.id.texteditBrand);
        editText.setHint(textHint);


        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        //create retrofit service
        RetrofitService service = retrofit.create(RetrofitService.class);

        // prepare the call in Retrofit 2.0
        Call<ListCategories> call = service.getCategories();

        call.enqueue(new retrofit2.Callback<ListCategories>() {
            @Override
            public void onResponse(Call<ListCategories> call, Response<ListCategories> response) {
                if (!response.isSuccessful()) {
                    Log.e("FAIL", response.code() + " " + response.message());
                    mDialog.dismiss();
                    errorDialog();
                    return;
                } else {

                    // The whole Category list is passed on because the click handler also returns
                    // each category's id and subcategories.
                    List<Category> Categories = response.body().categories;

                    setUpCatAdapter(listViewBrands, Categories);
                    mDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<ListCategories> call, Throwable t) {
                mDialog.dismiss();
                errorDialog();
            }
        });


    }

    /**
     * SubCategory functions
     */

    private void getALLSubcategories(String categoryID) {
        mDialog = new MaterialDialog.Builder(this)
                .content(R.string.loading)
                .cancelable(false)
                .progress(true, 0)
                .widgetColor(getResources().getColor(R.color.colorPrimary))
                .show();

        listViewBrands = (ListView) findViewById(R.id.listViewBrands);
        editText = (EditText) findViewById(R.id.texteditBrand);
        editText.setHint(textHint);


        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        //create retrofit service
        RetrofitService service = retrofit.create(RetrofitService.class);

        // Integer.valueOf throws NumberFormatException if categoryID is null or not numeric,
        // before any request is sent.
        Call<CategoryResponse> call = service.getCategory(Integer.valueOf(categoryID));

        call.enqueue(new retrofit2.Callback<CategoryResponse>() {
            @Override
            public void onResponse(Call<CategoryResponse> call, Response<CategoryResponse> response) {
                if (!response.isSuccessful()) {
                    Log.e("FAIL", response.code() + " " + response.message());
                    mDialog.dismiss();
                    errorDialog();
                    return;
                } else {

                    // The subcategories come from the single category in the response.
                    List<Subcategory> subcategories = response.body().category.getSubcategories();

                    setUpSubcategory(listViewBrands, subcategories);
                    mDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<CategoryResponse> call, Throwable t) {
                mDialog.dismiss();
                errorDialog();
            }
        });
    }


    /////////////ADAPTERS/////////////////


    private void setUpSubcategory(ListView listView, List<Subcategory> subcategories) {

        // Names are copied into an array for the adapter, keeping index i equal to
        // subcategories.get(i).
        final String[] arraySub = new String[subcategories.size()];

        for (int i = 0; i < subcategories.size(); i++) {

            arraySub[i] = subcategories.get(i).getName();

        }


        // getView forces black text on the text1 view of each simple_list_item_1 row.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, arraySub) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = (TextView) view.findViewById(android.R.id.text1);
                textView.setTextColor(Color.BLACK);
                return view;
            }
        };

        listView.setAdapter(adapter);

        // Each keystroke filters the adapter, so the visible rows and their positions can differ
        // from the source array order.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                SearchItemsActivity.this.adapter.getFilter().filter(s);
                Log.v("FILTER", s + "");

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the filtered rows, so the row text is mapped back to its source
                // index by name; e.g. with ["Camisas","Pantalones"] and the filter leaving only
                // "Pantalones" at position 0, searchPosition returns 1. With duplicate names the
                // first match wins.
                String valor = adapter.getItem(position);
                int posicion = searchPosition(arraySub, valor);
                if (posicion != -1) {
                    // The chosen subcategory's name and id go back to the calling activity as the
                    // RESULT_OK data.
                    Intent intent = new Intent();
                    intent.putExtra("subcategory", subcategories.get(posicion).getName());
                    intent.putExtra("subcategory_id", subcategories.get(posicion).getId());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

        });
    }


    /**
     * arrayString and arayIDs are the parallel arrays from getAllBrands, so one index gives both
     * the name and the id.
     */
    private void setUpAdapter(ListView listView, final String[] arrayString, final String[] arayIDs) {
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, arrayString) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = (TextView) view.findViewById(android.R.id.text1);
                textView.setTextColor(Color.BLACK);
                return view;
            }
        };

        listView.setAdapter(adapter);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                SearchItemsActivity.this.adapter.getFilter().filter(s);
                Log.v("FILTER", s + "");

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Filtering shifts positions, so the tapped text is looked up in the full array to
                // find the matching id.
                String valor = adapter.getItem(position);
                int posicion = searchPosition(arrayString, valor);
                if (posicion != -1) {
                    Intent intent = new Intent();
                    // Returned to the caller under the keys "brand" and "BRANDID".
                    intent.putExtra("brand", arrayString[posicion]);
                    intent.putExtra("BRANDID", arayIDs[posicion]);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

    }

    private void setUpCatAdapter(ListView listView, final List<Category> Cat) {

        final String[] arrayCat = new String[Cat.size()];

        // Besides collecting the category names, this loop logs every subcategory name of each
        // category.
        for (int i = 0; i < Cat.size(); i++) {

            arrayCat[i] = Cat.get(i).getName();
            for (int e = 0; e < Cat.get(i).getSubcategories().size(); e++) {
                Log.v("subcategories", Cat.get(i).getSubcategories().get(e).getName());

            }

        }


        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, arrayCat) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = (TextView) view.findViewById(android.R.id.text1);
                textView.setTextColor(Color.BLACK);
                return view;
            }
        };

        listView.setAdapter(adapter);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                SearchItemsActivity.this.adapter.getFilter().filter(s);
                Log.v("FILTER", s + "");

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Works like the brand click handler: the filtered row is mapped back to the full category
        // list by name.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String valor = adapter.getItem(position);
                int posicion = searchPosition(arrayCat, valor);
                if (posicion != -1) {
                    Intent intent = new Intent();
                    intent.putExtra("category", Cat.get(posicion).getName());
                    intent.putExtra("category_id", Cat.get(posicion).getId());
                    // The result also carries the category's subcategory list under "Subcategory",
                    // alongside its name and id.
                    intent.putExtra("Subcategory", Cat.get(posicion).getSubcategories());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean toReturn = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                toReturn = true;
                break;
            default:
                toReturn = super.onOptionsItemSelected(item);
                break;
        }
        return toReturn;
    }

    /**
     * Returns the index of the first entry equal to valor, or -1 when none matches. The counter is
     * bumped once more after the match, so the result is contador - 1; with ["A","B","C"] and "B"
     * the loop stops at contador 2 and returns 1.
     */
    private int searchPosition(String[] arrayString, String valor) {
        int contador = 0;
        boolean encontrado = false;
        while (contador < arrayString.length && !encontrado) {
            if (valor.equals(arrayString[contador])) {
                encontrado = true;
            }
            contador++;
        }
        return encontrado ? contador - 1 : -1;
    }
}
