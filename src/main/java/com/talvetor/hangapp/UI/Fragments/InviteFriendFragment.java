/*
 * Shows the user's nickname, uppercased, as an invite code, lets the user send it or a general app
 * invite through the system share chooser, and lists the users who signed up with it. onCreateView
 * inflates the layout and hands off to setUp, which binds the views and click listeners, creates
 * the Config and then starts the single request for referrals. That request runs asynchronously
 * through Retrofit, and its callback fills the list the adapter was built with, or hides the list
 * section when nothing comes back. A blocking progress dialog stays up from the request until
 * either callback dismisses it.
 */
package com.talvetor.hangapp.UI.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class InviteFriendFragment extends Fragment {

    private View view;
    private ImageView imageShare;
    private View shareHangapp;
    private ListView listaInvitados;
    private static final int REQUEST_INVITATION_FACEBOOK = 666;
    private Config config;
    private TextView codigoAmigo;
    private LinearLayout layoutLista;
    /**
     * Backing list for the adapter; after the adapter is created it is only refilled in place, so
     * setUp and the response callback work on one object.
     */
    private ArrayList<Referido> referidos;
    private ListInvitacionesAdapter invitacionAdapter;
    private Pagination pagination;
    /**
     * pag is never advanced here, so more only records whether the server reports more than one
     * page; for example, a total_pages of 3 gives 3 > 1 and more is true.
     */
    private Boolean more = false;
    private int pag = 1;
    private ScrollView scroll;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_invite_friend, container, false);


        //Inicializa las vistas, los listeners y la lista de referidos.
        setUp();

        return view;
    }

    private void setUp() {

        imageShare = (ImageView) view.findViewById(R.id.imageShare);
        codigoAmigo = (TextView) view.findViewById(R.id.codigo_invitar);
        shareHangapp = view.findViewById(R.id.shareHangapp);
        listaInvitados = (ListView) view.findViewById(R.id.list_invitados);
        layoutLista = (LinearLayout) view.findViewById(R.id.layout_lista_usuarios);
        referidos = new ArrayList<>();

        //Boton para compartir codigo de referido con otro usuario.
        imageShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The nickname is read when the user taps, after setUp has assigned config further
                // down; a nickname "ana" is sent as "ANA".
                String mensaje = "Te regalo 4 hangers para tu primer HangAppeo en @PercheroModa. Regístrate a la nueva app de moda con este código: "+
                        config.getUserNickname().toUpperCase();
                sendIntent.putExtra(Intent.EXTRA_TEXT, mensaje);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Compartir a través de"));

            }
        });

        //Compartir app con amigos a través de apps compatibles
        shareHangapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainApp) getActivity().getApplication()).trackEvent("Compartir App");
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String m = "Te regalo 4 hangers para tu primer HangAppeo en @PercheroModa. Regístrate a la nueva app de moda con este código: "+
                        config.getUserNickname().toUpperCase();
                // The text actually put in the intent is the share_app_text string resource.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_text));
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Compartir a través de"));

            }
        });

        //Lista de usuarios referidos por codigo.
        referidos = new ArrayList<>();
        // The adapter gets the same list instance that the response callback later clears and
        // refills.
        invitacionAdapter = new ListInvitacionesAdapter(getContext(), referidos);
        listaInvitados.setAdapter(invitacionAdapter);

        // config has to exist before obtenerAmigosInvitados runs, since the request reads the API
        // key from it; the click listeners above use it only once tapped.
        config = new Config(getContext());
        String codigo = config.getUserNickname();

        codigoAmigo.setText(codigo.toUpperCase());
        obtenerAmigosInvitados();



    }

    private void obtenerAmigosInvitados() {
        // The dialog is not cancelable, so the screen stays blocked until one of the callbacks
        // dismisses it; every branch below calls dismiss.
        final MaterialDialog dialog = new MaterialDialog.Builder(getContext()) //cargando los usuarios referidos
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

        Call<ListReferidos> call;

            // One request with only the API key, with no page or location; later pages are never
            // requested.
            call = service.getReferidos(config.getUserApiKey());

        call.enqueue(new Callback<ListReferidos>() {

            @Override
            public void onResponse(Call<ListReferidos> call, Response<ListReferidos> response) {

                okhttp3.Response raw=response.raw();
                Log.e("Datos Descubre", String.valueOf(raw));
                // Si la respuesta detecto algun tipo de error en las validacines.
                if (!response.isSuccessful()) {
                    Log.e("Inspirame - product", response.code() + " - " + response.errorBody());
                    dialog.dismiss();
                } else {

                    List<Referido> referidosTmp = response.body().referidos;

                    pagination = response.body().meta.pagination;
                    //Verifica si hay más de 1 página y ( primera_página: 1 < total_páginas: ) es mayor a 1, para traer la siguiente página
                    if ((Integer.valueOf(pagination.getTotal_pages()) > pag)) {
                        more = true;
                    } else {
                        more = false;
                    }
                    Log.i("Numero Referidos", String.valueOf(referidosTmp.size()));
                    // An empty result hides the whole list section instead of showing an empty
                    // list.
                    if (referidosTmp.isEmpty())
                        layoutLista.setVisibility(View.GONE);
                    else {
                        layoutLista.setVisibility(View.VISIBLE);
                        // The old rows are cleared before the new ones are added, so loading the
                        // fragment again does not duplicate referrals.
                        referidos.clear();
                        referidos.addAll(referidosTmp);
                        invitacionAdapter.notifyDataSetChanged();
                    }



                    dialog.dismiss();

                }
            }

            @Override
            public void onFailure(Call<ListReferidos> call, Throwable t) {
                // On a network or parsing failure, the dialog is closed and the error printed;
                // nothing retries the request.
                dialog.dismiss();
                t.printStackTrace();

            }

        });
    }


    @Override
    public void onResume() {
        // The screen view and the event are reported each time the fragment resumes, not only when
        // it is first created.
        super.onResume();
        ((MainApp) getActivity().getApplication()).trackScreenView("Panatalla Invitar Amigos");
        ((MainApp) getActivity().getApplication()).trackEvent("Pantalla Invitar Amigos");
    }

}
