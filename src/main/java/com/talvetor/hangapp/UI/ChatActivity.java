/*
 * Runs one chat screen between a buyer and a product's owner. It works out the chat and product
 * either from intent extras or by fetching a chat by id, then fills the header and loads the
 * messages. From there the user can send messages, make counteroffers, take the product, confirm
 * delivery and leave a rating. Each server call builds its own Retrofit client and enqueues the
 * request. Successful results change the shared chatMessages list, the chat and chatID, and the
 * adapter is rebuilt each time. setUP assigns every view and click handler, so it must run before
 * any handler or network callback touches them. The activity registers with ObservingService under
 * chatID so that update() can trigger a full reload.
 */
package com.talvetor.hangapp.UI;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talvetor.hangapp.Config;
import com.talvetor.hangapp.Constants;
import com.talvetor.hangapp.MainActivity;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.UI.Fragments.BlurDialog.ErrorDialog;
import com.talvetor.hangapp.UI.Fragments.BlurDialog.NoInternetDialog;
import com.talvetor.hangapp.UI.Fragments.BlurDialog.PopConsigueHanger;
import com.talvetor.hangapp.UI.Fragments.BlurDialog.PurchaseHelpDialog;
import com.talvetor.hangapp.mAdapter.ChatMessageAdapter;
import com.talvetor.hangapp.mData.Chat;
import com.talvetor.hangapp.mData.ChatMessage;
import com.talvetor.hangapp.mData.DataChat;
import com.talvetor.hangapp.mData.List.ListChats;
import com.talvetor.hangapp.mData.List.ListMessages;
import com.talvetor.hangapp.mData.List.ListaOfertas;
import com.talvetor.hangapp.mData.Message;
import com.talvetor.hangapp.mData.Product;
import com.talvetor.hangapp.mData.ProductImages;
import com.talvetor.hangapp.models.User;
import com.talvetor.hangapp.utils.NetworkManager;
import com.talvetor.hangapp.utils.ObservingService;
import com.talvetor.hangapp.utils.Utils;
import com.talvetor.hangapp.utils.retrofit.RetrofitService;
import com.github.ornolfr.ratingview.RatingView;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Implements Observer so that notifications published for its chat id reload the message list. The
 * class is marked deprecated, but it is still fully wired.
 */
@Deprecated
public class ChatActivity extends AppCompatActivity implements Observer {

    /**
     * chatID is set to empty in setUP and later filled from the product, the chat or the takeIt
     * response. Message sends, offers and observer registration all key off it, and it is parsed
     * as an int for the server calls.
     */
    private String proID, name, owner, urlProdImage, chatID;
    private TextView prodName, prodOwner, tvDelivery;
    private ImageView prodImage, sendMessage, ic_contraoferta, ic_takeit, ic_delivery, ivPurchasingHelp;
    private ListView listMessages;
    private EditText message;
    /**
     * Chooses what setUP reads. 1 means a product carrying its own chat id, 2 means a Chat plus
     * its product, and 3 means a product with the take-it dialog opened at once. Any other value
     * makes setUP return before binding views.
     */
    private int fromFunctionTag;
    private ChatMessageAdapter mAdapter;
    private View contraOferta, takeit, deliveyMoment, ownerView;
    private Boolean mKeyboardStatus;
    /**
     * Backs the message list. A load clears and refills it, while sends and offers append to it.
     * Each time, a new adapter is created rather than notifying the old one.
     */
    private List<ChatMessage> chatMessages = new ArrayList<>();
    private Chat chat;
    /**
     * Static flag set true in onStart and false in onStop, so other code can tell whether a chat
     * screen is currently visible.
     */
    public static boolean isActivityOpened = false;
    private Product product;
    private User user;
    private Config config;
    /**
     * Read from the "OwnerFron" extra and only consulted when fromFunctionTag is 2. There, 2 takes
     * the token path and 1 uses the chat's own id.
     */
    private int ownerFrom;
    /**
     * Taken from the Chat extra and only passed on when fromFunctionTag is 2 and ownerFrom is 2.
     */
    private String token;

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_chat);
        Toolbar toolbar = (Toolbar) findViewById(R.id.ChatToolbar);
        setSupportActionBar(toolbar);


        // getSupportActionBar is non-null here because setSupportActionBar ran just before. The up
        // arrow it enables is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Supplies the user id, API key and hangers balance that almost every method reads. It has
        // to exist before setUP or any request runs.
        config = new Config(this);


        // Setup only starts when online; otherwise the no-internet dialog offers a retry. If the
        // extras carry neither "producto" nor "ChatID", nothing is bound. getExtras() is
        // dereferenced directly.
        if (NetworkManager.isOnline(getApplicationContext())) {
            if (getIntent().getExtras().get("producto") != null) {
                setUP();

            } else if (getIntent().getExtras().get("ChatID") != null) {
                // The ChatID extra is a string parsed to int. getChat fetches the chat and writes
                // it back into the intent as a type 2 launch, then calls setUP itself.
                getChat(Integer.valueOf(getIntent().getExtras().getString("ChatID")));
            }
        } else {
            noInternetDialog();
        }


    }

    /**
     * Hides the soft keyboard for the window that holds the given view; the root layout's touch
     * listener calls it on every touch.
     */
    protected void hideKeyboard(View view)
    {
        InputMethodManager in = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }


    /**
     * Each dismissal rechecks connectivity and either runs setUP or shows a fresh dialog, so the
     * user keeps getting the dialog until the device is online. The retry calls setUP directly
     * rather than going back through onCreate's extras check.
     */
    private void noInternetDialog() {
        NoInternetDialog dialog = NoInternetDialog.newInstance();
        dialog.show(getFragmentManager(), "noInternet");
        dialog.setListener(new NoInternetDialog.Listener() {
            @Override
            public void dismissListener() {
                if (NetworkManager.isOnline(getApplicationContext())) {
                    if (NetworkManager.isOnline(getApplicationContext())) {
                        setUP();
                    } else {
                        noInternetDialog();
                    }
                } else {
                    noInternetDialog();
                }
            }
        });
    }

    @Override
    public void update(Observable o, Object arg) {
        // Reloads only once a chat id is known; an empty chatID means no conversation exists yet.
        if (!chatID.isEmpty()) {
            reloadChat();
        }
    }


    /**
     * Turns intent extras into product, chat and header state. It then binds every view and
     * listener, loads the product image, starts the load path chosen by fromFunctionTag,
     * subscribes to updates and disables actions that do not apply. It touches views, so it runs
     * on the main thread: from onCreate, the no-internet retry and getChat's callback.
     */
    private void setUP() {
        Bundle bundle = getIntent().getExtras();
        fromFunctionTag = bundle.getInt("ChatFrom");
        // The key is spelled "OwnerFron", and getChat writes the same spelling, so the two must
        // change together.
        ownerFrom = bundle.getInt("OwnerFron");
        Log.v("FROM-OWNER", fromFunctionTag + "-" + ownerFrom);

        if (fromFunctionTag == 1) {
            product = Utils.as(bundle.getSerializable("producto"), Product.class);
        } else if (fromFunctionTag == 2) {

            chat = Utils.as(bundle.getSerializable("Chat"), Chat.class);
            product = Utils.as(bundle.getSerializable("producto"), Product.class);

            // Kept for the ownerFrom 2 branch below, which hands it to getChatRecivedID.
            token = chat.getToken();

        } else if (fromFunctionTag == 3) {
            //---> El from 3 es de I Want It
            product = Utils.as(bundle.getSerializable("producto"), Product.class);
        } else {
            // An unknown tag leaves the screen with an inflated layout but no data and no
            // handlers.
            return;
        }
        user = product.getUser();
        // The header shows the other party. When the current user owns the product, the nickname
        // comes from the chat's user; otherwise it comes from the product's user. For example, a
        // product user id 7 and a config id "7" gives "@" plus the chat user's nickname.
        if (product.getUser().getId() == Integer.valueOf(config.getUserId())) {
            owner = "@" + chat.getUser().getNickname();
        } else {
            owner = "@" + product.getUser().getNickname();
        }


        name = product.getName();
        // Only the first product image is shown, so the product must carry at least one image or
        // this throws.
        urlProdImage = product.getImages().get(0).getImage();
        proID = String.valueOf(product.getId());
        prodImage = (ImageView) findViewById(R.id.ivCloth);
        prodName = (TextView) findViewById(R.id.tvClothName);
        prodOwner = (TextView) findViewById(R.id.tvUserNickName);
        tvDelivery = (TextView) findViewById(R.id.tvDelivery);
        // Reset to empty so the later checks see "" rather than null until a real chat id is
        // assigned.
        chatID = "";
        contraOferta = findViewById(R.id.rlOffer);
        takeit = findViewById(R.id.rlTakeIt);
        deliveyMoment = findViewById(R.id.rlDeliveryMoment);
        ic_takeit = (ImageView) findViewById(R.id.ic_takeit);
        ic_contraoferta = (ImageView) findViewById(R.id.ic_contraoferta);
        ic_delivery = (ImageView) findViewById(R.id.ic_delivery);

        ivPurchasingHelp = (ImageView) findViewById(R.id.ivPurchasingHelp);
        ivPurchasingHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPurchasingHelpPopup();
            }
        });


        prodName.setText(name);
        prodOwner.setText(owner);
        message = (EditText) findViewById(R.id.message);
        listMessages = (ListView) findViewById(R.id.listMessages);
        progressBar = (ProgressBar) findViewById(R.id.pbChatMessages);
        ownerView = findViewById(R.id.owner);

        ownerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), PublicProfileActivity.class);
                intent.putExtra("user", product.getUser());
                startActivity(intent);
            }
        });


        sendMessage = (ImageView) findViewById(R.id.btn_send);
        sendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Empty input is ignored. The field is cleared right after the request is queued,
                // before the server answers, so a failed send only shows the error dialog and the
                // typed text is gone.
                if (message.length() != 0) {
                    dismissKeyboard(message);
                    sendMessage(message.getText().toString());
                    message.setText("");
                }
            }
        });

        getProdImage(urlProdImage, prodImage);
        setOnClickListenerContraOferta();
        setOnClickListenerNewTrueque();
        setOnClickListenerDelivery();


        // Tag 1 takes the chat id from the product. Tag 2 either fetches the received chats
        // (ownerFrom 2) or uses the chat's id (ownerFrom 1). Tag 3 opens the take-it dialog
        // without loading any messages.
        if (fromFunctionTag == 1) {
            chatID = product.getChat_id();
            getAllMessages(chatID);
        } else if (fromFunctionTag == 2) {

            if (ownerFrom == 2) {
                getChatRecivedID(token);
            } else if (ownerFrom == 1) {
                chatID = chat.getID();
                getAllMessages(chatID);
            }


        } else if (fromFunctionTag == 3) {
            //---> Comprovamos si 'I want it'
            //---> si es así  --> lo hace.
            iWantIt();
        }
        // Subscribes only when the id is already known. On the take-it path the id arrives later,
        // and takeIt's success callback subscribes instead.
        if (chatID != null && !chatID.isEmpty()) {
            ObservingService.getInstance().addObserver(chatID, this);
        }

        final RelativeLayout body = (RelativeLayout) findViewById(R.id.parentLayout);
        // Returning false lets the touch carry on to other handlers after the keyboard is hidden,
        // so taps on the body still work.
        body.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(v);
                return false;
            }
        });

        // When the current user owns the product, take-it, counteroffer and delivery confirmation
        // are all greyed out and made unclickable.
        if (product.getUser().getId() == Integer.valueOf(config.getUserId())) {
            desactivarMeloquedo();
            desactivarContraoferta();
            desasctivarMomentoEntrega();
        }
        // For the product whose id is 292, the whole row of chat action buttons is hidden.
        if (product.getId() == 292){
            hideChatButtons();
        }
        // Delivery confirmation needs a deal id, because finalizarTrueque parses
        // chat.getDeal_id(). It stays disabled until takeIt succeeds and calls
        // enableDeliveryMoment.
        if(chat==null || chat.getDeal_id()==null){
            desasctivarMomentoEntrega();
        }
    }

    /**
     * Shows the purchase help popup from the help icon; its dismiss listener does nothing, so it
     * is purely informational.
     */
    private void showPurchasingHelpPopup() {
        PurchaseHelpDialog dialog = PurchaseHelpDialog.newInstance();
        dialog.show(getFragmentManager(), "purchasingHelp");
        dialog.setListener(new PurchaseHelpDialog.Listener() {
            @Override
            public void dismissListener() {

            }
        });
    }

    /**
     * Shows the progress bar and requests the user's chats with only the API key; the token is
     * logged, not sent. A successful response is not read, so chatID stays empty on this path.
     * Only an error code or a transport failure shows the error dialog.
     */
    private void getChatRecivedID(String token) {
        progressBar.setVisibility(View.VISIBLE);
        Log.v("ID", token);

        // Every network method builds a Retrofit instance like this against Constants.BASE_URL
        // with Gson conversion. On Android, enqueue delivers callbacks on the main thread, so the
        // callbacks update views directly.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RetrofitService service = retrofit.create(RetrofitService.class);
        Call<ListChats> call = service.getOtherChats(config.getUserApiKey());

        call.enqueue(new Callback<ListChats>() {
            @Override
            public void onResponse(Call<ListChats> call, Response<ListChats> response) {
                if (!response.isSuccessful()) {
                    Log.e("FAIL", response.code() + "");
                    errorDialog();
                }

            }

            @Override
            public void onFailure(Call<ListChats> call, Throwable t) {
                t.printStackTrace();
                Log.e("FAIL", t.getCause() + "");
                errorDialog();
            }
        });
    }


    /**
     * Shared error popup shown by most failed requests; its empty listener means dismissing it
     * only closes it.
     */
    private void errorDialog() {
        ErrorDialog dialog = ErrorDialog.newInstance();
        dialog.show(getFragmentManager(), "error");
        dialog.setListener(new ErrorDialog.Listener() {
            @Override
            public void dismissListener() {

            }
        });
    }

    /**
     * Sends the toolbar up arrow through onBackPressed, so the same MainActivity fallback applies
     * as for the hardware back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Posts the text to the chat named by chatID. Only after success is it appended locally as the
     * user's own message, timed with the server's created_at. Unlike getAllMessages, the list is
     * not re-sorted, so the new message simply goes to the end.
     */
    public void sendMessage(final String message) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RetrofitService service = retrofit.create(RetrofitService.class);
        Call<Message> call = service.newMessage(config.getUserApiKey(), chatID, message);

        call.enqueue(new Callback<Message>() {
            @Override
            public void onResponse(Call<Message> call, Response<Message> response) {
                if (!response.isSuccessful()) {
                    Log.e("FAIL", response.code() + "");
                    errorDialog();
                } else {

                    Message msg = response.body();
                    String hour = msg.getCreated_at();
                    // The first flag marks the message as mine and the other three are false. The
                    // sender label uses owner here, whereas loaded own messages get "Tú".
                    ChatMessage chatMessage = new ChatMessage(message, owner, hour, true, false, false, false);
                    chatMessages.add(chatMessage);
                    mAdapter = new ChatMessageAdapter(ChatActivity.this, chatMessages, ChatActivity.this);
                    listMessages.setAdapter(mAdapter);
                }
            }

            @Override
            public void onFailure(Call<Message> call, Throwable t) {
                t.printStackTrace();
                Log.e("FAIL", t.getCause() + "");
                errorDialog();
            }
        });
    }


    /**
     * Changes visibility only when called on the main thread; a call from any other thread does
     * nothing.
     */
    private void setProgressBarVisibility(final int visibility) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Only touch the view from the main thread
            progressBar.setVisibility(visibility);
        }
    }

    /**
     * Loads every message of the chat and replaces the shared list. Each message is marked as the
     * user's own when its sender id matches the config user id. The list is then sorted and a new
     * adapter is set. Integer.valueOf throws on an empty or non-numeric id, so callers need a real
     * chat id first.
     */
    private void getAllMessages(final String chatID) {
        setProgressBarVisibility(View.VISIBLE);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RetrofitService service = retrofit.create(RetrofitService.class);
        Call<ListMessages> call = service.getMessage(config.getUserApiKey(), Integer.valueOf(chatID));

        call.enqueue(new Callback<ListMessages>() {
            @Override
            public void onResponse(Call<ListMessages> call, Response<ListMessages> response) {
                setProgressBarVisibility(View.GONE);


                if (!response.isSuccessful()) {
                    Log.e("FAIL", response.code() + "");

                } else {
                    List<Message> messages = response.body().messages;

                    // An empty server list leaves the previous messages on screen instead of
                    // clearing them.
                    if (!messages.isEmpty()) {
                        if (chatMessages != null) {
                            chatMessages.clear();
                        }

                        for (int i = 0; i < messages.size(); i++) {
                            String user = owner;
                            Boolean mine = false;
                            String message = messages.get(i).getMessage();


                            // For example, sender 12 with a config user "12" gives mine true and
                            // the label "Tú". Sender 5 gives mine false and the "@nickname" stored
                            // in owner.
                            if (messages.get(i).getSender().getId() == Integer.valueOf(config.getUserId())) {
                                mine = true;
                                user = "Tú";
                            }
                            String hour = messages.get(i).getCreated_at();

                            ChatMessage current = new ChatMessage(message, user, hour, mine, false, false, false);

                            chatMessages.add(current);
                        }

                        // chatMessages is set at declaration and never reassigned, so this branch
                        // always runs. The else branch only hides the progress bar.
                        if (chatMessages != null) {
                            // Sorting relies on ChatMessage being Comparable rather than trusting
                            // the order the server returned.
                            Collections.sort(chatMessages);
                            mAdapter = new ChatMessageAdapter(ChatActivity.this, chatMessages, ChatActivity.this);
                            listMessages.setAdapter(mAdapter);
                            progressBar.setVisibility(View.GONE);
                        } else {
                            progressBar.setVisibility(View.GONE);

                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ListMessages> call, Throwable t) {
                setProgressBarVisibility(View.GONE);

                t.printStackTrace();
                Log.e("FAIL", t.getCause() + "");
                errorDialog();
            }
        });
    }

    /**
     * Ion fetches the URL asynchronously, center-crops the bitmap and sets it into the header
     * image view.
     */
    private void getProdImage(String urlProdImage, ImageView prodImage) {
        Ion.with(this)
                .load(urlProdImage)
                .withBitmap()
                .centerCrop()
                .intoImageView(prodImage);
    }


    /**
     * Selects the icon while the counteroffer dialog is open; the dialog's dismiss listener clears
     * it again.
     */
    private void setOnClickListenerContraOferta() {
        contraOferta.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ic_contraoferta.setSelected(true);
                contraofertaDialog().show();
            }
        });
    }


    private void setOnClickListenerNewTrueque() {
        takeit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                iWantIt();
            }
        });
    }


    /**
     * Shared by the take-it button and the tag 3 startup path. It selects the icon and opens the
     * confirmation dialog, and only confirming sends the request.
     */
    private void iWantIt() {
        ic_takeit.setSelected(true);
        takeItDialog().show();

    }


    private void setOnClickListenerDelivery() {
        deliveyMoment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ic_delivery.setSelected(true);
                deliveryDialog().show();
            }
        });
    }


    /**
     * Confirming shows the get-hangers popup when the balance is zero, sends the take-it request,
     * closes the dialog and clears the icon. Cancelling closes it, and when the screen was opened
     * with tag 3 it also leaves via onBackPressed.
     */
    private Dialog takeItDialog() {

        final Dialog dialog = new Dialog(this);
        View view = getLayoutInflater().inflate(R.layout.custom_takeit, null);
        View btn_takeit = view.findViewById(R.id.btn_takeit);
        ImageView imageCancel = (ImageView) view.findViewById(R.id.imageCancel);
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_drawable));

        btn_takeit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is only a hint; takeIt is sent whatever the balance, and the server's
                // answer decides the outcome.
                mostrarPopUpConsigueHangers();
                takeIt();
                dialog.dismiss();
                ic_takeit.setSelected(false);
            }
        });
        dialog.setContentView(view);
        imageCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ic_takeit.setSelected(false);
                if (fromFunctionTag == 3) {
                    onBackPressed();
                }
            }
        });
        // Covers every way of closing, including back and outside touches, so the icon never stays
        // selected.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ic_takeit.setSelected(false);
            }
        });
        return dialog;
    }

    /**
     * Parses the stored hangers count and shows the popup only when it equals exactly zero.
     */
    private void mostrarPopUpConsigueHangers() {
        if (Integer.valueOf(config.getUserHangs()) == 0) {
            PopConsigueHanger dialog = PopConsigueHanger.newInstance();
            dialog.show(getFragmentManager(), "ConsigueHangs");
            dialog.setListener(new PopConsigueHanger.Listener() {
                @Override
                public void dismissListener() {

                }
            });
        }
    }

    /**
     * The counteroffer button is disabled before the request and stays disabled whatever the
     * answer. On success, the response's chat replaces the current one, its id becomes chatID,
     * updates are subscribed, messages load and delivery is enabled. An error code shows a dialog
     * whose OK button leaves the screen. A transport failure is only logged.
     */
    private void takeIt() {

        desactivarContraoferta();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RetrofitService service = retrofit.create(RetrofitService.class);
        Call<DataChat> call = service.takeIt(config.getUserApiKey(), Integer.valueOf(proID));

        call.enqueue(new Callback<DataChat>() {
            @Override
            public void onResponse(Call<DataChat> call, Response<DataChat> response) {
                if (!response.isSuccessful()) {
                    Log.e("FAIL - onResponse", response.code() + " - " + response.message());
                    new MaterialDialog.Builder(ChatActivity.this)
                            .content("La prenda ya esta en un trato, o no tienes hangers suficientes")
                            .positiveText(getResources().getString(R.string.ok))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    onBackPressed();
                                }
                            })
                            .show();
                } else {
                    Log.d("Comprada la prenda", "OK");
                    // Utils.as converts the response chat to Chat. The deal id this chat carries
                    // is what finalizarTrueque later confirms.
                    chat = Utils.as(response.body().getChat(), Chat.class);
                    chatID = chat.getID();

                    if (!chatID.isEmpty()) {
                        ObservingService.getInstance().addObserver(chatID, ChatActivity.this);
                    }

                    reloadChat();
                    enableDeliveryMoment();
                }
            }

            @Override
            public void onFailure(Call<DataChat> call, Throwable t) {
                t.printStackTrace();
                Log.e("FAIL - onFailure", t.getCause() + "");
            }
        });
    }


    /**
     * Disables the view: it becomes unclickable and a zero-length 0.5 alpha animation kept after
     * it ends greys it out. The view's own alpha is untouched, so clearAnimation fully restores
     * it.
     */
    private void desasctivarMomentoEntrega() {
        deliveyMoment.setClickable(false);

        AlphaAnimation alpha = new AlphaAnimation(0.5F, 0.5F);
        alpha.setDuration(0); // Make animation instant
        alpha.setFillAfter(true); // Tell it to persist after the animation ends
        deliveyMoment.startAnimation(alpha);
    }


    /**
     * Removing the filled-after animation brings back full opacity, and clickability returns with
     * it.
     */
    private void enableDeliveryMoment() {
        deliveyMoment.setClickable(true);

        deliveyMoment.clearAnimation();
    }


    /**
     * Public so other code holding this activity can lock counteroffers; it uses the same greying
     * pattern as the delivery button.
     */
    public void desactivarContraoferta() {
        contraOferta.setClickable(false);

        AlphaAnimation alpha = new AlphaAnimation(0.5F, 0.5F);
        alpha.setDuration(0); // Make animation instant
        alpha.setFillAfter(true); // Tell it to persist after the animation ends
        contraOferta.startAnimation(alpha);
    }


    /**
     * Same clickable-off and half-alpha pattern, applied to the take-it button.
     */
    public void desactivarMeloquedo() {
        takeit.setClickable(false);

        AlphaAnimation alpha = new AlphaAnimation(0.5F, 0.5F);
        alpha.setDuration(0); // Make animation instant
        alpha.setFillAfter(true); // Tell it to persist after the animation ends
        takeit.startAnimation(alpha);
    }


    /**
     * Re-enables through a persisted 1.0 alpha animation instead of clearAnimation; the visual
     * result is the same full opacity.
     */
    private void activarContraofertas() {
        contraOferta.setClickable(true);

        AlphaAnimation alpha = new AlphaAnimation(1F, 1F);   //alpha = 0.0f to 1.0f
        alpha.setDuration(0); // Make animation instant
        alpha.setFillAfter(true); // Tell it to persist after the animation ends
        contraOferta.startAnimation(alpha);
    }


    /**
     * Builds the counteroffer dialog and shows the current hangers balance. Empty input asks for a
     * number. A value above the balance hides the keyboard and warns. A value below 1 warns.
     * Otherwise it sends the offer and closes. For example, with balance 10, 12 and 0 are rejected
     * while 5 is sent as "5".
     */
    private Dialog contraofertaDialog() {
        final Dialog dialog = new Dialog(this);
        View view = getLayoutInflater().inflate(R.layout.custom_contraoferta, null);
        View btn_send = view.findViewById(R.id.btn_send);
        ImageView imageCancel = (ImageView) view.findViewById(R.id.imageCancel);
        TextView hangers = (TextView) view.findViewById(R.id.hangers);
        final EditText contraoferta = (EditText) view.findViewById(R.id.txtContraOferta);
        hangers.setText(config.getUserHangs());

        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_drawable));
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (contraoferta.getText().length() > 0) {
                    // Integer.valueOf parses the raw text, so the value passed on is the integer
                    // form, without leading zeros.
                    int contraHanger = Integer.valueOf(contraoferta.getText().toString());

                    if (contraHanger > Integer.valueOf(config.getUserHangs())) {
                        //---> Si el numero de HANGERS es superior al que disponeses, te lanza un SnackBar
                        //---> Indicando que no disponeses de estos.
                        dismissKeyboard(contraoferta);
                        Snackbar.make(findViewById(R.id.activity_chat), "No tienes suficientes Hang€rs.", Snackbar.LENGTH_SHORT).show();

                    } else if (contraHanger < 1) {
                        //---> Si el numero de HANGERS introducido es inferior a un ente...
                        //---> no sirve, te recomienda hacer la contraoferta con un numero superior o igual a uno.
                        //---> sin decimales.
                        Snackbar.make(findViewById(R.id.activity_chat), "El número de Hang€rs debe ser mayor que uno y sin decimales.", Snackbar.LENGTH_SHORT).show();

                    } else {
                        //---> Si el numero de HANGERS introducido es válido,
                        //---> hacer la contraOferta.

                        contraOferta(String.valueOf(contraHanger));
                        dialog.dismiss();
                    }

                } else {
                    //---> Si el usuario no ha introducido ningún numero...
                    //---> hace saltar un @SnackBar  indicándole que debe introducir un numero.
                    Snackbar.make(findViewById(R.id.activity_chat), "Introducza un numero de Hang€rs.", Snackbar.LENGTH_SHORT).show();
                }
            }
        });
        dialog.setContentView(view);
        imageCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ic_contraoferta.setSelected(false);
            }
        });

        return dialog;
    }


    /**
     * The timestamp is taken on the device when the request is made, formatted as dd/MM/yyyy HH:mm
     * in the default time zone, and used as the message time on success. The appended message has
     * its third flag set to mark it as an offer. Failures are only logged.
     */
    private void contraOferta(final String contraofreta) {

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        final String currentDateandTime = sdf.format(new Date());

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RetrofitService service = retrofit.create(RetrofitService.class);
        Call<ListaOfertas> call = service.sendOffer(config.getUserApiKey(), Integer.valueOf(chatID), Integer.valueOf(contraofreta));

        call.enqueue(new Callback<ListaOfertas>() {
            @Override
            public void onResponse(Call<ListaOfertas> call, Response<ListaOfertas> response) {
                if (!response.isSuccessful()) {
                    Log.e("FAIL - onResponse", response.code() + " - " + response.message());
                } else {

                    ChatMessage chatMessage = new ChatMessage(contraofreta, owner, currentDateandTime, true, false, true, false);


                    chatMessages.add(chatMessage);
                    mAdapter = new ChatMessageAdapter(ChatActivity.this, chatMessages, ChatActivity.this);
                    listMessages.setAdapter(mAdapter);


                }
                // Runs after any HTTP response, successful or not, and hides the keyboard of the
                // main message field rather than the dialog's field.
                dismissKeyboard(message);

            }

            @Override
            public void onFailure(Call<ListaOfertas> call, Throwable t) {
                t.printStackTrace();
                Log.e("FAIL - onFailure", t.getCause() + "");
            }
        });
    }


    /**
     * Sending proceeds only when the checkbox is ticked; otherwise a snackbar asks for
     * confirmation. On success the dialog closes and finalizarTrueque confirms the deal.
     */
    private Dialog deliveryDialog() {

        final Dialog dialog = new Dialog(this);
        View view = getLayoutInflater().inflate(R.layout.custom_momento_entrega, null);
        View btn_send = view.findViewById(R.id.btn_send);
        ImageView imageCancel = (ImageView) view.findViewById(R.id.imageCancel);
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);

        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_drawable));
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!checkBox.isChecked()) {
                    Snackbar.make(findViewById(R.id.activity_chat), "Debes aceptar que se ha hecho el intercambio", Snackbar.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();
                    finalizarTrueque();
                }

            }
        });
        dialog.setContentView(view);
        imageCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ic_delivery.setSelected(false);
            }
        });


        return dialog;
    }

    /**
     * Not cancelable, so back and outside touches do nothing; only the cancel icon or a successful
     * review closes it. The rating is rounded with Math.round, so 3.5 becomes 4 and 3.4 becomes 3.
     * The delivery icon stays selected while the dialog is open.
     */
    private Dialog ratingDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(false);
        View view = getLayoutInflater().inflate(R.layout.custom_rating, null);
        View btn_send = view.findViewById(R.id.btn_send);
        ImageView imageCancel = (ImageView) view.findViewById(R.id.imageCancel);
        final RatingView rating = (RatingView) view.findViewById(R.id.ratingView);
        final EditText comentarioText = (EditText) view.findViewById(R.id.txtOpinion);

        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_drawable));
        ic_delivery.setSelected(true);

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                enviarOpinion(comentarioText.getText().toString(), Math.round(rating.getRating()), dialog);

            }
        });
        dialog.setContentView(view);
        imageCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ic_delivery.setSelected(false);
            }
        });


        return dialog;
    }


    /**
     * Uses flag 0, unlike hideKeyboard's HIDE_NOT_ALWAYS; it is called for both the message field
     * and the counteroffer field.
     */
    public void dismissKeyboard(EditText editText) {

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Confirms the deal whose id comes from the current chat, parsed as an int, so chat and its
     * deal id must be set. Success opens the rating dialog, and both an error code and a transport
     * failure show the error dialog.
     */
    private void finalizarTrueque() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RetrofitService service = retrofit.create(RetrofitService.class);
        Call<ResponseBody> call = service.confirmDeal(config.getUserApiKey(), Integer.valueOf(chat.getDeal_id()));

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    Log.e("FAIL", response.code() + "");
                    errorDialog();
                } else {
                    ratingDialog().show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                Log.e("FAIL Exception", t.getCause() + "");
                errorDialog();
            }
        });
    }

    /**
     * Sends the review for the current product, with the id and rating as strings. The rating
     * dialog is closed only on success, so after an error it stays open for another try.
     */
    private void enviarOpinion(String comentario, int rating, final Dialog dialogRating) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RetrofitService service = retrofit.create(RetrofitService.class);
        int prodId = product.getId();
        Call<ResponseBody> call = service.sendReview(config.getUserApiKey(), String.valueOf(prodId), String.valueOf(rating), comentario);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    Log.e("FAIL", response.code() + "");
                    errorDialog();
                } else {
                    dialogRating.dismiss();
                    new MaterialDialog.Builder(ChatActivity.this)
                            .content("¡ Tu opinión vale mucho ! La tendremos en cuenta :)")
                            .positiveText(R.string.ok)
                            .show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                Log.e("FAIL Exception", t.getCause() + "");
                errorDialog();
            }
        });
    }

    /**
     * Reloading is a full refetch that replaces the list; it is called from update() and after a
     * successful takeIt.
     */
    public void reloadChat() {
        getAllMessages(chatID);
    }

    /**
     * Public so other code holding this activity can store a deal id on the current chat; chat
     * must already be set or this throws.
     */
    public void setDealID(String id) {
        chat.setDeal_id(id);
    }

    private void hideChatButtons(){
        findViewById(R.id.buttonsChat).setVisibility(View.GONE);
    }


    /**
     * Shows a non-cancelable loading dialog and fetches the chat by id. On success it writes the
     * chat and its cloth into the intent extras as a tag 2, ownerFrom 1 launch, so setUP reads
     * them like a normal launch. A failure only closes the loading dialog and leaves the screen
     * empty.
     */
    private void getChat(int chatId) {
        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .widgetColor(getResources().getColor(R.color.colorPrimary))
                .content(R.string.loading)
                .progress(true, 0)
                .cancelable(false)
                .show();

        // This local Config shadows the field; both are built from this activity.
        Config config = new Config(this);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RetrofitService service = retrofit.create(RetrofitService.class);
        Call<DataChat> call = service.getChatById(config.getUserApiKey(), chatId);

        call.enqueue(new Callback<DataChat>() {
            @Override
            public void onResponse(Call<DataChat> call, Response<DataChat> response) {
                dialog.dismiss();
                if(!response.isSuccessful()){
                    Log.e("GET CHAT ERR",  response.code()+" - "+response.errorBody());
                } else {
                    getIntent().putExtra("Chat", response.body().getChat()).putExtra("producto", response.body().getChat().getCloth())
                            .putExtra("ChatFrom", 2).putExtra("OwnerFron", 1);
                    setUP();
                }
            }

            @Override
            public void onFailure(Call<DataChat> call, Throwable t) {
                t.printStackTrace();
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {

        // Without a KEY_PREVIOUS_ACTIVITY extra, MainActivity is started first so leaving the chat
        // lands on the main screen; otherwise the extra is only logged. super.onBackPressed then
        // finishes this screen either way.
        if (getIntent().getExtras().getString("KEY_PREVIOUS_ACTIVITY") == null) {
            startActivity(new Intent(ChatActivity.this, MainActivity.class));
        } else {
            Log.v("ACT", getIntent().getExtras().getString("KEY_PREVIOUS_ACTIVITY"));
        }

        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set after super.onStart, so the flag reads true only while this screen is started.
        isActivityOpened = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared on stop, so a chat screen in the background counts as not open.
        isActivityOpened = false;
    }
}
