/*
 * Shows the signed-in user's invite code and lists the people they have referred. setUp binds the
 * views, wires two share buttons that open the system share chooser with plain text, reads the
 * nickname and API key from Config, and then calls obtenerAmigosInvitados. That method fetches the
 * referrals with Retrofit while a blocking progress dialog is shown. The asynchronous callback
 * fills the same ArrayList the adapter was built on, and sets the pagination fields. onResume logs
 * a screen view and an event each time the screen comes to the front.
 */
package com.talvetor.hangapp.UI;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.talvetor.hangapp.Config;
import com.talvetor.hangapp.Constants;
import com.talvetor.hangapp.MainApp;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.mAdapter.ListInvitacionesAdapter;
import com.talvetor.hangapp.mData.List.ListReferidos;
import com.talvetor.hangapp.mData.Pagination;
import com.talvetor.hangapp.mData.Referido;
import com.talvetor.hangapp.utils.retrofit.RetrofitService;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class InviteFriendActivity extends AppCompatActivity{


    /**
     * WIDGET
     */
    private ImageView imageShare;
    private TextView codigoAmigo;
    private View shareHangapp;
    private ListView listaInvitados;
    private ListInvitacionesAdapter invitacionAdapter;
    private LinearLayout layoutLista;

    /**
     * List DATA
     */
    private ArrayList<Referido> referidos;


    /**
     * DATA
     */
    private Config config;

    /**
     * LOAD DATA
     * */
    private Boolean more = false;
    /**
     * pag is the page number compared against the server's total_pages, and more records whether
     * pages exist beyond it; pagination holds the last meta block received.
     */
    private int pag = 1;
    private Pagination pagination;
    private ScrollView scroll;

    /*
    * CONST
    * */
    private static final int REQUEST_INVITATION_FACEBOOK = 666;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_invite_friend);
        Toolbar toolbar = (Toolbar) findViewById(R.id.ToolbarCH);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        setUp();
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

    private void setUp(){
        imageShare = (ImageView) findViewById(R.id.imageShare);
        codigoAmigo = (TextView) findViewById(R.id.codigo_invitar);
        shareHangapp = findViewById(R.id.shareHangapp);
        listaInvitados = (ListView) findViewById(R.id.list_invitados);
        layoutLista = (LinearLayout) findViewById(R.id.layout_lista_usuarios);

        referidos = new ArrayList<Referido>();

        imageShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Crear el recurso Intent
                Intent sendIntent = new Intent();

                // Agrregar a nuestro Intent un string como acción para enviar (ACTION_Send)
                sendIntent.setAction(Intent.ACTION_SEND);

                // The invite text ends with the nickname in upper case, so it matches the code
                // shown in codigoAmigo; config is read only when the user taps, which is after
                // setUp has assigned it.
                String mensaje = "Te regalo 4 hangers para tu primer HangAppeo en @HangApp. Regístrate a la nueva app de moda con este código: "+config.getUserNickname().toUpperCase();

                // Agregar dato extra text-string para enviar
                sendIntent.putExtra(Intent.EXTRA_TEXT, mensaje);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Compartir a través de"));
            }
        });

        shareHangapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainApp) getApplication()).trackEvent("Compartir App");
                // Crear el recurso Intent
                Intent sendIntent = new Intent();

                // Agrregar a nuestro Intent un string como acción para enviar (ACTION_Send)
                sendIntent.setAction(Intent.ACTION_SEND);

                String mensaje = "Te regalo 4 hangers para tu primer HangAppeo en @HangApp. Regístrate a la nueva app de moda con este código: "+config.getUserNickname().toUpperCase();
                // Agregar dato extra text-string para enviar
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_text));
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Compartir a través de"));

            }
        });

        // The adapter keeps a reference to this list, and the response callback clears and refills
        // it in place and then notifies, so the field must not be replaced with a new list later.
        referidos = new ArrayList<>();
        invitacionAdapter = new ListInvitacionesAdapter(this, referidos);
        listaInvitados.setAdapter(invitacionAdapter);

        // Config is created here, after the click listeners are attached; this is safe only
        // because the listeners run later, and the fetch below needs config for the API key.
        config = new Config(this);
        String codigo = config.getUserNickname();
        codigoAmigo.setText(codigo.toUpperCase());



        obtenerAmigosInvitados();

    }

    private void obtenerAmigosInvitados(){

        // The dialog cannot be cancelled, so every path through the callback has to dismiss it, or
        // the screen stays blocked.
        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .widgetColor(getResources().getColor(R.color.colorPrimary))
                .content(R.string.loading)
                .progress(true, 0)
                .cancelable(false)
                .show();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RetrofitService service = retrofit.create(RetrofitService.class);
        // Authentication is by the user's stored API key; enqueue runs the request off the main
        // thread and delivers onResponse or onFailure back on it.
        Call<ListReferidos> call = service.getReferidos(config.getUserApiKey());

        call.enqueue(new retrofit2.Callback<ListReferidos>() {
            @Override
            public void onResponse(Call<ListReferidos> call, Response<ListReferidos> response) {

                response.raw();
                Log.e("Datos Descubre",String.valueOf(response.raw()));

                // A non-2xx status only logs the code and error body; the list and layoutLista
                // keep whatever state they had before.
                if (!response.isSuccessful()) {
                    Log.e("Inspirame - product",response.code() + " - " + response.errorBody());
                    dialog.dismiss();
                } else {

                    List<Referido> referidosTmp = response.body().referidos;
                    pagination = response.body().meta.pagination;

                    // total_pages arrives as a string and is parsed each time; for example, with
                    // total_pages "3" and pag 1, more becomes true, and with "1" it becomes false.
                    if (Integer.valueOf(pagination.getTotal_pages())>pag){
                        more = true;
                    }else {
                        more = false;
                    }


                    Log.i("Numero Referidos" , String.valueOf(referidosTmp.size()));
                    // An empty result hides the whole list section. Otherwise the list contents
                    // are replaced rather than appended, so calling this again does not duplicate
                    // rows.
                    if (referidosTmp.isEmpty()){
                        layoutLista.setVisibility(View.GONE);
                    }else {
                        layoutLista.setVisibility(View.VISIBLE);
                        referidos.clear();
                        referidos.addAll(referidosTmp);
                        invitacionAdapter.notifyDataSetChanged();
                    }
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<ListReferidos> call, Throwable t) {
                // A network or conversion failure only closes the dialog and prints the trace;
                // nothing is shown to the user.
                dialog.dismiss();
                t.printStackTrace();
            }
        });


    }

    /**
     * Tracking runs on every resume, including a return from the share chooser, not only on first
     * creation.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainApp) this.getApplication()).trackScreenView("Panatalla Invitar Amigos");
        ((MainApp) this.getApplication()).trackEvent("Pantalla Invitar Amigos");
    }

}
