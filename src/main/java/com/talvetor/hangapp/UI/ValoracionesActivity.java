/*
 * Downloads the reviews of the user whose id arrives in the UserID extra and shows them in a
 * ListView. onCreate binds ListReviewsAdapter to the valoraciones list, then descargarValoraciones
 * requests page pag through Retrofit behind a blocking progress dialog. On success the list
 * contents are replaced, the adapter is notified, and the more flag is set from the returned
 * pagination.
 */
package com.talvetor.hangapp.UI;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.talvetor.hangapp.Config;
import com.talvetor.hangapp.Constants;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.mAdapter.ListReviewsAdapter;
import com.talvetor.hangapp.mData.List.ListValoraciones;
import com.talvetor.hangapp.mData.Pagination;
import com.talvetor.hangapp.mData.Valoracion;
import com.talvetor.hangapp.utils.Utils;
import com.talvetor.hangapp.utils.retrofit.RetrofitService;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ValoracionesActivity extends AppCompatActivity {

    private ListView listaReviews;
    private LinearLayout layoutLista;
    private ScrollView scroll;
    private Toolbar toolbar;
    /**
     * Backing list owned by the adapter; it is changed in place with clear and addAll rather than
     * reassigned, so the adapter keeps seeing the same list.
     */
    private ArrayList<Valoracion> valoraciones;
    private ListReviewsAdapter valoracionesAdapter;
    private String userID;
    private Config config;
    /**
     * Page number sent with the request; it starts at 1.
     */
    private int pag = 1;
    private Pagination pagination;
    /**
     * True when the server reports more pages than pag.
     */
    private Boolean more = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_valoraciones);

        // Obtener vistas
        this.toolbar = findViewById(R.id.valoracionesToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        this.layoutLista = findViewById(R.id.layout_list_reviews);
        this.listaReviews = findViewById(R.id.list_reviews);
        this.valoraciones = new ArrayList<>();
        this.valoracionesAdapter = new ListReviewsAdapter(this,valoraciones);
        listaReviews.setAdapter(valoracionesAdapter);

        Bundle bundle = getIntent().getExtras();
        // getExtras is dereferenced directly, so the intent must carry extras; the id is passed to
        // the request unchanged.
        this.userID = bundle.getString("UserID");

        this.config = new Config(this);
        // Runs after the adapter is bound, so the callback only has to fill the list.
        descargarValoraciones();
    }

    private void descargarValoraciones() {

        // Kept final so the anonymous callbacks can dismiss it.
        final MaterialDialog mDialog = new MaterialDialog.Builder(this)
                .widgetColor(getResources().getColor(R.color.colorPrimary))
                .content(R.string.loading)
                .progress(true,0)
                .cancelable(false)
                .show();


        // set up retrofit object
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        //create retrofit service
        RetrofitService service = retrofit.create(RetrofitService.class);
        // prepare the call in Retrofit 2.0
        Call<ListValoraciones> call = service.getReviews(userID,String.valueOf(pag));

        call.enqueue(new retrofit2.Callback<ListValoraciones>() {
            @Override
            public void onResponse(Call<ListValoraciones> call, Response<ListValoraciones> response) {

                okhttp3.Response respuesta = response.raw();
                Log.e("Datos Valoraciones", String.valueOf(respuesta));

                if(!response.isSuccessful()) {
                    // An HTTP error is only logged and the dialog closed; the list keeps its
                    // previous contents.
                    Log.e("Valoraciones - error", response.code() + " - " + response.errorBody());
                    mDialog.dismiss();
                } else{
                    // Extrae los datos de la respuesta
                    List<Valoracion> valoracionesTmp = response.body().valoraciones;
                    // total_pages is parsed with Integer.valueOf, which throws on a non-numeric
                    // value; e.g. "3" with pag 1 sets more to true, and "1" sets it to false.
                    pagination = response.body().meta.pagination;

                    if(Integer.valueOf(pagination.getTotal_pages()) > pag) {
                        more = true;
                    } else {
                        more = false;
                    }

                    Log.i("Numero Valoraciones", String.valueOf(valoracionesTmp.size()));

                    // Verifica si hay valoraciones disponibles antes de actualizar la vista
                    if(valoracionesTmp.isEmpty()) {
                        // An empty page hides the whole list layout and leaves the list contents
                        // untouched.
                        layoutLista.setVisibility(View.GONE);
                    } else {
                        layoutLista.setVisibility(View.VISIBLE);
                        // Clearing first makes each load replace the shown reviews rather than
                        // append to them.
                        valoraciones.clear();
                        valoraciones.addAll(valoracionesTmp);
                        valoracionesAdapter.notifyDataSetChanged();
                    }
                    // Both onResponse branches dismiss the dialog, so the screen is never left
                    // blocked.
                    mDialog.dismiss();
                }
            }
            @Override
            public void onFailure(Call<ListValoraciones> call, Throwable t) {
                // Network failure closes the dialog, leaves the list as it was and shows the error.
                mDialog.dismiss();
                t.printStackTrace();
                Utils.displayServerErrorDialog(ValoracionesActivity.this);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow acts as back; other items go to the superclass.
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
}
