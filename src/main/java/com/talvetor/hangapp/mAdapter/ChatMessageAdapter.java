/*
 * Shows a chat conversation as a list, choosing a layout for each message from its flags and, for
 * text, from JSON keys in its content. getView asks getItemViewType for the type, inflates the
 * matching layout and wires the offer and deal buttons. Accepting a counteroffer calls the server
 * and, on success, confirmarTakeIt sends a takeit message through the chat activity. Refusing a
 * deal deletes it on the server and then sends a refusing takeit message. Those takeit messages
 * come back as type 8 rows. Binding accepted deal rows also calls desactivarContraoferta and
 * desactivarMeloquedo on the activity.
 */
package com.talvetor.hangapp.mAdapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.talvetor.hangapp.Config;
import com.talvetor.hangapp.Constants;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.UI.ChatActivity;
import com.talvetor.hangapp.mData.ChatMessage;
import com.talvetor.hangapp.mData.Deal;
import com.talvetor.hangapp.mData.List.ListaOfertas;
import com.talvetor.hangapp.utils.retrofit.RetrofitService;
import com.google.gson.Gson;

import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * List adapter for ChatMessage rows. It holds the activity that sends messages and the Config that
 * supplies the API key for server calls.
 */
@Deprecated
public class ChatMessageAdapter extends ArrayAdapter<ChatMessage> {
    private Config config;
    private ChatActivity chatActivity;

    /**
     * The activity is kept for three jobs: sending messages, updating deal state and serving as
     * the dialog context. Config is built from the passed context.
     */
    public ChatMessageAdapter (Context context, List<ChatMessage> data, ChatActivity chatActivity) {
        super(context, R.layout.item_mine_message, data);
        this.config = new Config(context);
        this.chatActivity = chatActivity;
    }

    @Override
    public int getViewTypeCount() {
        // Types from getItemViewType range from 0 to 8, so the list keeps nine recycling buckets.
        // ListView recycling fails for any type at or above this count.
        return 9;
    }

    @Override
    public int getItemViewType(int position) {
        // Flags map first: mine text is 0, other text is 1, mine image is 2, other image is 3, mine
        // or other offer is 4 and mine trueque is 7. Any other flag mix keeps the default 0 and
        // goes through the JSON check.
        ChatMessage item = getItem(position);
        int tipo = 0;
        if (item.isMine() && !item.isImage() && !item.isOfert() && !item.isTrueque()) {
            tipo = 0;
        } else if (!item.isMine() && !item.isImage() && !item.isOfert() && !item.isTrueque()) {
            tipo = 1;
        } else if (item.isMine() && item.isImage() && !item.isOfert() && !item.isTrueque()) {
            tipo = 2;
        } else if (!item.isMine() && item.isImage() && !item.isOfert() && !item.isTrueque()) {
            tipo = 3;
        } else if (!item.isImage() && item.isOfert() && !item.isTrueque()) {
            tipo = 4;
        } else if (item.isMine() && !item.isImage() && !item.isOfert() && item.isTrueque()) {
            tipo = 7;
        }
        // Plain text rows, and rows with an unmatched flag mix, are checked again as JSON. An
        // "offer" key gives 4, a "deal" key gives 6 or 7, and a "takeit" key gives 8. For example,
        // {"takeit" : "1" , "aceptado" : true} from confirmarTakeIt becomes 8.
        if(tipo == 0 || tipo == 1) {
            try {
                JSONObject json = new JSONObject(item.getContent());
                if (json.has("offer")) {
                    tipo = 4;
                } else if (json.has("deal")){
                    Gson gson = new Gson();
                    String mensjJson = item.getContent();
                    // Gson reads the whole content as ListaOfertas and takes its deal. Origin
                    // "buy" marks a deal request row (7), and any other origin gives the
                    // accepted-deal row (6).
                    Deal deal = gson.fromJson(mensjJson, ListaOfertas.class).getDeal();
                    if (deal.getOrigin().equals("buy")) {
                        tipo = 7;
                    } else {
                        tipo = 6;
                    }
                } else if (json.has("takeit")){
                    tipo = 8;
                }
            } catch (JSONException e) {
                if (item.isMine()) tipo = 0;
                else tipo = 1;
            }
        }
        return tipo;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The type is recomputed on every bind, so JSON content is parsed again each time a row is
        // drawn.
        int viewType = getItemViewType(position);
        final ChatMessage mensaje = getItem(position);

        // Each branch inflates a new view instead of reusing convertView, so listeners and colours
        // from an earlier row never carry over. The exception is a type 8 row whose content lacks
        // a readable aceptado, which returns convertView as given.
        if (viewType == 0) {
            // MINE
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_mine_message, parent, false);
            TextView textView = (TextView) convertView.findViewById(R.id.text);
            textView.setText(mensaje.getContent());
        } else if (viewType == 1) {
            // OTHER
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_other_message, parent, false);
            TextView textView = (TextView) convertView.findViewById(R.id.text);
            textView.setText(mensaje.getContent());
        } else if (viewType == 2) {
            // MINE > IMAGE
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_mine_image, parent, false);
        } else if (viewType == 3) {
            // OTHER > IMAGE
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_other_image, parent, false);
        } else if (viewType == 4) {
            // A flagged offer carries its amount as plain content, which goes into the hangs of a
            // fresh Deal. Otherwise the content is JSON read through ListaOfertas.
            final Deal deal;
            if (mensaje.isOfert()) {
                deal = new Deal();
                deal.setHangs(mensaje.getContent());
            } else {
                Gson gson = new Gson();
                String mensjJson = mensaje.getContent();
                deal = gson.fromJson(mensjJson, ListaOfertas.class).getDeal();
            }
            // Offers of your own use a static layout. Only the other side's offer shows the price
            // and an accept button.
            if (mensaje.isMine()) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_chat_offer_mine, parent, false);
            } else {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_chat_offer_other, parent, false);
                TextView hangerActual = (TextView) convertView.findViewById(R.id.tvChatOtherOfferActualPrice);
                hangerActual.setText(deal.getHangs());
                TextView hangersSolicitado = (TextView) convertView.findViewById(R.id.tvChatOtherOfferNewPrice);
                hangersSolicitado.setText(deal.getHangs());
                final Button buttonAceptar = (Button) convertView.findViewById(R.id.btnChatOtherOfferAccept);
                buttonAceptar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Handler() binds to the looper of the click thread, which is the main
                        // thread. So the pressed look and the request run in a later message,
                        // after the click is handled.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                buttonAceptar.setPressed(true);
                                buttonAceptar.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                                buttonAceptar.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.background_special_messages_touched));
                                aceptarContraoferta(deal);
                            }
                        });
                    }
                });
            }
        } else if (viewType == 6) {
            // Binding a type 6 row stores its deal id in the activity and disables both actions
            // there. This runs on every bind, including when the row scrolls back into view.
            Gson gson = new Gson();
            String mensjJson = mensaje.getContent();
            final Deal deal = gson.fromJson(mensjJson, ListaOfertas.class).getDeal();
            chatActivity.setDealID(String.valueOf(deal.getId()));
            chatActivity.desactivarContraoferta();
            chatActivity.desactivarMeloquedo();
            if (mensaje.isMine()) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_offer_mine_acepted, parent, false);
            } else {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_offer_other_acepted, parent, false);
            }
        } else if (viewType == 8) {
            try {
                JSONObject json = new JSONObject(mensaje.getContent());
                // getBoolean throws JSONException when aceptado is missing or cannot be read as a
                // boolean. The trace is then printed and no layout is inflated.
                boolean aceptado = json.getBoolean("aceptado");
                // An accepted takeit disables the activity's actions in the same way as a type 6
                // row. A refused one only changes the layout.
                if (aceptado) {
                    chatActivity.desactivarContraoferta();
                    chatActivity.desactivarMeloquedo();
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_chat_deal_accepted, parent, false);
                } else {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_chat_deal_decline, parent, false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (viewType == 5) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_chat_deal, parent, false);
        } else if (viewType == 7) {
            Gson gson = new Gson();
            String mensjJson = mensaje.getContent();
            final Deal deal = gson.fromJson(mensjJson, ListaOfertas.class).getDeal();

            // Deal requests of your own show the requested layout. The other side gets accept and
            // refuse controls bound to this deal.
            if (mensaje.isMine()) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_chat_deal_requested, parent, false);
            } else {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_chat_deal, parent, false);

                final LinearLayout aceptar = (LinearLayout) convertView.findViewById(R.id.llChatDealAccept);
                final LinearLayout rechazar = (LinearLayout) convertView.findViewById(R.id.llChatDealRefuse);

                aceptar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cambiamos el color a un icon y texto de 'aceptar'. Cambiamos la imagen de fondo.
                        TextView aceptarT = (TextView) v.findViewById(R.id.textAceptar);
                        aceptarT.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

                        ImageView imgAceptar = (ImageView) v.findViewById(R.id.imageAceptar);
                        imgAceptar.setColorFilter(ContextCompat.getColor(getContext(), R.color.white));

                        aceptar.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.background_special_messages_touched));

                        // Anulado el boton de 'rechazar'.
                        rechazar.setOnClickListener(null);


                        // Accepting sends the accepted takeit message at once, with no server
                        // call, while refusing goes through the server first.
                        confirmarTakeIt();
                    }
                });

                rechazar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cambiamos el color a un icon y texto de 'rechazar'. Cambiamos la imagen de fondo.
                        TextView rechazarT = (TextView) v.findViewById(R.id.textRechazar);
                        rechazarT.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

                        ImageView imgRechazar = (ImageView) v.findViewById(R.id.imageRechazar);
                        imgRechazar.setColorFilter(ContextCompat.getColor(getContext(), R.color.white));

                        rechazar.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.background_special_messages_touched));

                        // Anulado el boton de 'aceptar'.
                        aceptar.setOnClickListener(null);

                        // The refusing message is sent only after the server deletes the deal.
                        rechazarTakeIt(deal);
                    }
                });

            }

        } else {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_other_image, parent, false);
        }
        return convertView;
    }

    /**
     * Builds a Retrofit client, calls acceptOffer with the user's API key and the deal id, and
     * only confirms the take-it when the server accepts. Retrofit on Android delivers these
     * callbacks on the main thread, so the dialog and sendMessage run there.
     */
    private void aceptarContraoferta(Deal oferta) {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // prepare call in Retrofit 2.0
        RetrofitService service = retrofit.create(RetrofitService.class);

        Call<ResponseBody> call = service.acceptOffer(config.getUserApiKey(), oferta.getId());

        //asynchronous call
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A non-2xx status shows the dialog and sends nothing. The row keeps only its
                // pressed look.
                if (!response.isSuccessful()) {
                    Log.e("FAIL", "" + response.code());
                    errorDialog();
                } else {
                    confirmarTakeIt();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                Log.e("FAIL Exception", "" + t.getCause());
                errorDialog();
            }
        });
    }

    /**
     * The "takeit" key makes getItemViewType classify this message as type 8, and aceptado true
     * selects the accepted layout.
     */
    private void confirmarTakeIt() {
        String mensaje = "{\"takeit\" : \"1\" , \"aceptado\" : true}";
        chatActivity.sendMessage(mensaje);
    }

    /**
     * Deletes the deal on the server with the user's API key. The refusing takeit message goes out
     * through the activity only after a successful response.
     */
    private void rechazarTakeIt(Deal deal) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // prepare call in Retrofit 2.0
        RetrofitService service = retrofit.create(RetrofitService.class);

        Call<ResponseBody> call = service.deleteDeal(config.getUserApiKey(), deal.getId());

        Log.v("DEAL ID", "" + deal.getId());

        //asynchronous call
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    Log.e("FAIL", "" + response.code());
                } else {
                    String mensaje = "{\"takeit\" : \"1\" , \"aceptado\" : false}";
                    chatActivity.sendMessage(mensaje);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On a network failure the error is only logged and no message is sent. The refuse
                // control keeps its pressed colours.
                t.printStackTrace();
                Log.e("FAIL", "" + t.getCause());
            }
        });
    }

    /**
     * Shown when accepting a counteroffer fails or is rejected. It uses the activity as context,
     * because a dialog needs an Activity window.
     */
    private void errorDialog() {
        new MaterialDialog.Builder(chatActivity)
                .content("Esta contraoferta ya no es v\u00e1lida")
                .positiveText(chatActivity.getResources().getString(R.string.ok))
                .show();
    }

}
