/*
 * Shows the user's push notifications in a ListView, fetched page by page through a Retrofit call
 * built for each download. onCreateView creates Config and the view. setUP then binds an adapter
 * to the fragment's notificacions list and starts the download behind a progress dialog the user
 * cannot cancel. A successful reply fills the list, notes whether more pages exist, resets the
 * alerts counter in Config and notifies ALERTS_OBSERVER. A network failure shows ErrorDialog,
 * whose dismissal starts the download again, and onDestroyView cancels any call still running.
 */
package com.talvetor.hangapp.UI.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.talvetor.hangapp.Config;
import com.talvetor.hangapp.Constants;
import com.talvetor.hangapp.MainApp;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.UI.Fragments.BlurDialog.ErrorDialog;
import com.talvetor.hangapp.mAdapter.NotificacionAdapter;
import com.talvetor.hangapp.mData.List.ListNotificaciones;
import com.talvetor.hangapp.mData.Pagination;
import com.talvetor.hangapp.models.PushNotification;
import com.talvetor.hangapp.utils.ObservingService;
import com.talvetor.hangapp.utils.retrofit.RetrofitService;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@Deprecated
public class NotificationsFragment extends Fragment {

    private View view;
    private NotificacionAdapter adapter;

    /**
     * The backing list is shared with the adapter and lives as long as the fragment, not the view.
     */
    private List<PushNotification> notificacions = new ArrayList<>();
    private ListView listNotificaciones;
    private Pagination pagination;
    /**
     * more records whether the reply's total_pages exceeds pag, the page number sent with each
     * request.
     */
    private Boolean more = false;
    private int pag = 1;
    private FragmentActivity myContext;
    private Config config;
    private MaterialDialog dialog;
    private Call<ListNotificaciones> call;

    public NotificationsFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        // Throws ClassCastException unless the host is a FragmentActivity. Its fragment manager
        // shows ErrorDialog.
        myContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_notifications, container, false);
        config = new Config(getContext());

        setUP();
        return view;
    }

    private void setUP() {
        listNotificaciones = (ListView) view.findViewById(R.id.listNotificaciones);
        // A view built again for the same fragment shows its page once, not twice.
        notificacions.clear();
        adapter = new NotificacionAdapter(getActivity(), notificacions);
        listNotificaciones.setAdapter(adapter);

        descargarNotificaciones();
    }

    private void descargarNotificaciones() {
        // The spinner cannot be dismissed by the user, so only the callbacks or onDestroyView
        // close it.
        dialog = new MaterialDialog.Builder(getContext())
                .widgetColor(getResources().getColor(R.color.colorPrimary))
                .content(R.string.loading)
                .progress(true, 0)
                .cancelable(false)
                .show();

        // A new client is built for each download, against Constants.BASE_URL, with Gson turning
        // the JSON body into ListNotificaciones.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RetrofitService service = retrofit.create(RetrofitService.class);
        // The user's API key from Config goes with the page number. The call is kept in a field so
        // onDestroyView can cancel it.
        call = service.getMoreNotificaciones(config.getUserApiKey(), pag);
        // descarga en segundo plano
        call.enqueue(new Callback<ListNotificaciones>() {
            @Override
            public void onResponse(Call<ListNotificaciones> call, Response<ListNotificaciones> response) {

                okhttp3.Response myResponse = response.raw();
                Log.e("Datos Descubre", String.valueOf(myResponse));

                // A reply outside the 2xx range only logs its code and closes the spinner; no
                // error dialog or retry follows.
                if (!response.isSuccessful()) {
                    Log.e("Inspirame - product", response.code() + " - " + response.errorBody());
                    dialog.dismiss();
                } else {
                    List<PushNotification> notificaciones = response.body().notificaciones;
                    pagination = response.body().meta.pagination;
                    // With total_pages 3 and pag 1, more becomes true. With total_pages 1 it
                    // becomes false.
                    if (Integer.valueOf(pagination.getTotal_pages()) > pag) {
                        more = true;
                    } else {
                        more = false;
                    }
                    // Appends to the adapter's list, which setUP empties for each new view.
                    adapter.addAll(notificaciones);
                    dialog.dismiss();

                    // Reseteamos el contador de notificaciones
                    config.resetAlertsNotificationNumber();
                    // Posts ALERTS_OBSERVER with no payload, so anything registered for that name
                    // hears that the counter was reset.
                    ObservingService.getInstance().postNotification("ALERTS_OBSERVER", null);
                }

            }

            @Override
            public void onFailure(Call<ListNotificaciones> call, Throwable t) {
                dialog.dismiss();
                t.printStackTrace();
                // A download cancelled with its view offers no retry.
                if (call.isCanceled()) return;
                errorDialog();
            }
        });
    }

    private void errorDialog() {

        // Dismissing the error dialog always retries, which opens a new spinner and sends a new
        // call.
        final ErrorDialog dialog = ErrorDialog.newInstance();
        dialog.show(myContext.getFragmentManager(), "error");
        dialog.setListener(new ErrorDialog.Listener() {
            @Override
            public void dismissListener() {
                descargarNotificaciones();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A download still on its way ends with the view, and so does its spinner; a new view
        // downloads again.
        call.cancel();
        dialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainApp) getActivity().getApplication()).trackScreenView("Notificaciones");
        ((MainApp) getActivity().getApplication()).trackEvent("Notificaciones");
    }
}
