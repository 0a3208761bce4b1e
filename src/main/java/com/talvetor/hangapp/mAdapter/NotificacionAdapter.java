/*
 * Shows push notifications in a list, one row per PushNotification, and getView fills in only the
 * message text. The private helpers cover the rest of a notification's data. They fetch a user or
 * a chat over Retrofit, write a nickname line into a row, load the avatar asynchronously with Ion,
 * open the chat screen and parse timestamp strings.
 */
package com.talvetor.hangapp.mAdapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvetor.hangapp.Config;
import com.talvetor.hangapp.Constants;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.UI.Fragments.NotificationsFragment;
import com.talvetor.hangapp.activities.ChatActivity;
import com.talvetor.hangapp.interfaces.RetrofitResponse;
import com.talvetor.hangapp.mData.Chat;
import com.talvetor.hangapp.mData.List.InitSesion;
import com.talvetor.hangapp.models.PushNotification;
import com.talvetor.hangapp.models.User;
import com.talvetor.hangapp.utils.Utils;
import com.talvetor.hangapp.utils.retrofit.RetrofitHelper;
import com.talvetor.hangapp.utils.retrofit.RetrofitService;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@Deprecated
public class NotificacionAdapter extends ArrayAdapter<PushNotification> {

    /**
     * This is the same list handed to the ArrayAdapter constructor, and getView reads positions
     * from it directly.
     */
    private List<PushNotification> datos;
    private Activity activity;

    /**
     * Metodo constructor de clase
     *
     * @param activity La actividad contexto
     * @param datos    La información a mostrar.
     */
    public NotificacionAdapter(Activity activity, List<PushNotification> datos) {
        // The row layout passed to super is not what rows show, because getView inflates its own
        // notification layout.
        super(activity, R.layout.item_mine_message, datos);
        this.datos = datos;
        this.activity = activity;
    }


    @Override
    public int getViewTypeCount() {
        return 2;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        PushNotification not = datos.get(position);

        View view;
        // convertView is not used, so each call inflates a new row.
        view = LayoutInflater.from(getContext()).inflate(R.layout.item_sample_notification_2, parent, false);
        TextView message = (TextView) view.findViewById(R.id.ntf_message);
        message.setText(not.getMessage());

        return view;
    }

    /**
     * Pone los datos del usuario en su item en la lista de notifiaciones
     *
     * @param notificationType tipo de notificacion --> 1 = mensaje
     * @param user             el usuario
     * @param image            layout imagen
     * @param message          Layout Textview
     */
    private void setUserInfo(int notificationType, final User user, final ImageView image, TextView message) {

        // Only type 1, a new message, is handled, and any other type leaves the row's text and
        // image untouched.
        if (notificationType == 1) {

            message.setText("Tienes un nuevo mensaje de @" + user.getNickname());
            // The avatar loads asynchronously, and the bitmap is applied only when the download
            // ends without an exception and with a bitmap; otherwise the image keeps what it
            // showed.
            Ion.with(activity)
                    .load(user.getAvatar())
                    .withBitmap()
                    .asBitmap()
                    .setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, Bitmap result) {
                            if (e == null && result != null) {
                                image.setImageBitmap(result);
                            }
                        }
                    });
        }
    }

    /**
     * Obtiene el chat a partir de su id
     *
     * @param chatId El id del chat
     */
    private void getChat(String chatId) {

        // Integer.valueOf throws NumberFormatException for a non-numeric chat id before any
        // request is made. A successful response is ignored, and a failure shows an error dialog
        // built from the reported code.
        new RetrofitHelper().withLoader(activity).build()
                .getChat(new Config(activity).getUserApiKey(), Integer.valueOf(chatId), new RetrofitResponse() {
                    @Override
                    public void onSuccess(Response response) {
                    }

                    @Override
                    public void onFailure(String error, int code) {
                        Utils.displayErrorDialog(activity, code);
                    }
                });
    }


    private void startChatActivity(Chat chat) {

        // The chat travels under KEY_CHAT_EXTRA and the NotificationsFragment class string under
        // KEY_PREVIOUS_ACTIVITY. putExtra accepts the Chat only as a Serializable or Parcelable.
        Intent in = new Intent(activity, ChatActivity.class);
        in.putExtra("KEY_CHAT_EXTRA", chat);
        in.putExtra("KEY_PREVIOUS_ACTIVITY", NotificationsFragment.class.toString());
        activity.startActivity(in);
    }


    /**
     * Builds its own Retrofit client against Constants.BASE_URL with Gson conversion, instead of
     * using RetrofitHelper. It then requests the user by id and fills the row when the response
     * arrives.
     */
    private void ponerInformacionUser(final int tipoNotificacion, String idUser, final ImageView imagen, final TextView mensaje) {

        final Config config = new Config(getContext());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RetrofitService service = retrofit.create(RetrofitService.class);
        Call<InitSesion> call = service.getUser(config.getUserApiKey(), Integer.valueOf(idUser));
        call.enqueue(new Callback<InitSesion>() {
            @Override
            public void onResponse(Call<InitSesion> call, retrofit2.Response<InitSesion> response) {
                response.raw();
                Log.e("Datos Descubre", String.valueOf(response.raw()));
                // A non-successful response is only logged, and the row keeps what it showed.
                if (!response.isSuccessful()) {
                    Log.e("Inspirame - product", response.code() + " - " + response.errorBody());
                } else {
                    InitSesion respuesta = null;
                    respuesta = response.body();
                    User user = respuesta.user;
                    // Type 1 repeats the steps of setUserInfo, writing the nickname line and
                    // loading the avatar, while type 2 does nothing yet.
                    if (tipoNotificacion == 1) {
                        mensaje.setText("Tienes un nuevo mensaje de @" + user.getNickname());
                        Ion.with(activity)
                                .load(user.getAvatar())
                                .withBitmap()
                                .asBitmap()
                                .setCallback(new FutureCallback<Bitmap>() {
                                    @Override
                                    public void onCompleted(Exception e, Bitmap result) {
                                        if (e == null && result != null) {
                                            imagen.setImageBitmap(result);
                                        }
                                    }
                                });
                    } else if (tipoNotificacion == 2) {

                    }
                }
            }

            @Override
            public void onFailure(Call<InitSesion> call, Throwable t) {
                // A network failure is only printed, and the row is not changed.
                t.printStackTrace();
            }
        });

    }

    /**
     * Falls back to the current time when date is null or fails to parse, so the caller always
     * receives a Date.
     */
    private Date getDateFromString(String date) {

        Date dateToFormat = new Date();

        if (date == null) Log.v("NULL DATE", "NULL");
        else {

            // hh is the 12-hour-clock field, and a ParseException is printed while the current
            // time is kept as the result.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            try {
                dateToFormat = sdf.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

        return dateToFormat;
    }
}
