/*
 * Runs one chat screen for a cloth between its owner and an interested user: it loads the message
 * history over HTTP, then opens a Socket.IO connection that streams new messages into the adapter.
 * Sending is optimistic: a temporary message is shown at once and is then replaced or removed when
 * the request finishes. The deal actions (take it, offer, confirm delivery, cancel) are shown or
 * enabled from the cloth owner and the chat's deal id. Take it and offer first require a verified
 * phone, with mAction remembering which dialog to reopen afterwards. The static sChat and sActive
 * publish the chat on screen and are handed between chat screens through onStart, onStop and
 * onDestroy.
 */
package com.talvetor.hangapp.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.talvetor.hangapp.Constants;
import com.talvetor.hangapp.MainActivity;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.UI.Fragments.BlurDialog.PurchaseHelpDialog;
import com.talvetor.hangapp.activities.dialogs.DeliveryDialog;
import com.talvetor.hangapp.activities.dialogs.OfferDialog;
import com.talvetor.hangapp.activities.dialogs.ProfileVerificationDialog;
import com.talvetor.hangapp.activities.dialogs.RatingDialog;
import com.talvetor.hangapp.activities.dialogs.TakeItDialog;
import com.talvetor.hangapp.adapters.ChatMessagesAdapter;
import com.talvetor.hangapp.interfaces.RetrofitResponse;
import com.talvetor.hangapp.mData.List.ListMessages;
import com.talvetor.hangapp.mData.List.MessageResponse;
import com.talvetor.hangapp.mData.Message;
import com.talvetor.hangapp.models.Chat;
import com.talvetor.hangapp.utils.Utils;
import com.talvetor.hangapp.utils.retrofit.RetrofitHelper;
import com.firebase.ui.auth.IdpResponse;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.ArrayList;

import jp.wasabeef.recyclerview.animators.LandingAnimator;

import retrofit2.Response;

/** Class that represents the view CHAT.
 */

public class ChatActivity extends MainAppCompatActivity implements ChatMessagesAdapter.EventListener {

    /**
     * Built in the instance initializer, before onCreate runs, so the listeners are attached
     * before any connect; connect is only called after the history loads in getChatMessages.
     */
    private Socket mSocket;
    {
        try {
            // If the URL cannot be parsed the exception is only printed and mSocket stays null.
            mSocket = IO.socket(Constants.SOCKET_URL);
            mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    // Reads mChat, which onCreate assigns, so it needs onCreate to have run before
                    // the connection opens; the private listener is added on each connect.
                    mSocket.emit("subscribe", mChat.getToken());
                    mSocket.on("private", onNewMessage);
                }

            });

            mSocket.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {

                @Override
                public void call(Object... args) {
                    // Removing the listener on disconnect means a reconnect adds it back once
                    // instead of stacking a second copy that would show each message twice.
                    mSocket.off("private", onNewMessage);
                }

            });
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Log tag for this screen's lifecycle and request failures.
     */
    private static final String TAG = "ChatActivity";

    /** The action to do after the verification is done. */
    private static final int ACTION_TAKE_IT = 1;
    /**
     * mAction holds ACTION_TAKE_IT or ACTION_OFFER; any other value makes verifyAccount open no
     * dialog after verification.
     */
    private static final int ACTION_OFFER = 2;

    public int mAction;

    /** The chat of the chat screen on screen; each screen sets its own at onStart. */
    public static Chat sChat = null;
    /** This screen's chat. */
    private Chat mChat;
    /** Whether a chat screen is on screen; its own flag, as the hub's onStop clears the one every screen shares. */
    public static boolean sActive = false;

    /**
     * Keeps messages newest first: new ones are inserted at position 0, and index 0 is read as the
     * latest message.
     */
    private ChatMessagesAdapter mChatMessageAdapter;
    /** Whether the chat has changed by adding a new message or a new deal. */
    private boolean mChatChanged = false;

    // region Listeners
    /** Listen new messages and add them into the chat messages. */
    private Emitter.Listener onNewMessage = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            // Socket.IO delivers events on its own thread, so the adapter is only touched on the
            // UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // args[0] is the event payload, parsed from its JSON text into a Message.
                    addReceivedMessageIntoAdapter(Message.fromJson(args[0].toString()));
                    mChatChanged = true;
                }
            });
        }
    };
    // endregion

    // region Initialization
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_new);
        // Step order matters: the adapter exists before the chat's last message is added to it,
        // and initView reads sChat, so the chat is set first.
        Log.v(TAG, "onCreate");
        // Initializes the adapter
        mChatMessageAdapter = new ChatMessagesAdapter(this, new LinearLayoutManager(this), new ArrayList<Message>(), this);
        // Gets user and cloth information from previous view
        sChat = mChat = getChatFromIntentExtra();
        // The message activity has a message, it is an old conversation
        if (sChat.getLastMessage() != null) {
            // Shows the last known message at once while the full history is still loading.
            mChatMessageAdapter.addMessage(sChat.getLastMessage(), 0);
        }
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Takes the shared slot back from any other chat screen that held it while this one was
        // hidden.
        sChat = mChat;
        sActive = true;
    }

    @Override
    protected void onStop() {
        // Example: chat A opens chat B; B's onStart runs before A's onStop, so sChat is already B,
        // A leaves sActive true, and only B's own onStop clears it.
        super.onStop();
        // A screen that another chat screen has replaced on screen leaves the flag to that one.
        if (sChat == mChat) sActive = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        track("Chat");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disconnects for good; getChatMessages checks isDestroyed so a late response does not
        // reconnect.
        mSocket.disconnect();
        // Only clears the shared chat if no newer chat screen has taken the slot.
        if (sChat == mChat) sChat = null;
    }

    // Set up the UI
    private void initView() {
        setUpToolbar();
        setUpRecyclerView();
        setViewData();
        setClickListeners();
        // Must follow setClickListeners: that step attaches a listener to every button, and this
        // one then removes it from the buttons that should be inactive.
        disableActionButtons();
    }

    // Sets the recyclerView that contain the messages
    private void setUpRecyclerView() {
        RecyclerView rv = (RecyclerView) findViewById(R.id.rvChatMessages);
        // Fixed size is allowed because the list's bounds come from the layout, not from its
        // items.
        rv.setHasFixedSize(true);
        rv.setLayoutManager(mChatMessageAdapter.getLayoutManager());
        rv.setAdapter(mChatMessageAdapter);
        rv.setItemAnimator(new LandingAnimator());
    }

    // Sets the Toolbar
    private void setUpToolbar() {
        Toolbar myToolbar = (Toolbar) findViewById(R.id.ChatToolbar);
        setSupportActionBar(myToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The title is hidden; the toolbar shows the cloth image, cloth name and nickname set
            // in setViewData.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    // Sets cloth image and nickname of the other user
    private void setViewData() {
        // Uses the cloth's first image, so the cloth must have at least one image.
        Utils.downloadImageIntoImageView(this,
                sChat.getCloth().getImages().get(0).getThumbnailUrl("-thumbnail(50x50)"),
                (ImageView) findViewById(R.id.ivCloth), false);
        ((TextView) findViewById(R.id.tvClothName)).setText(sChat.getCloth().getName());
        // The current user's id is parsed as an Integer to choose the other participant, whose
        // nickname gets an '@' prefix.
        String userNickname = "@" + sChat.getOtherUser(Integer.valueOf(mConfig.getUserId())).getNickname();
        ((TextView) findViewById(R.id.tvUserNickName)).setText(userNickname);
    }

    private void setClickListeners() {
        findViewById(R.id.ivCloth).setOnClickListener(this);
        findViewById(R.id.tvUserNickName).setOnClickListener(this);
        findViewById(R.id.ivPurchasingHelp).setOnClickListener(this);
        findViewById(R.id.rlTakeIt).setOnClickListener(this);
        findViewById(R.id.rlOffer).setOnClickListener(this);
        findViewById(R.id.rlDeliveryMoment).setOnClickListener(this);
        findViewById(R.id.rlCancelDeal).setOnClickListener(this);
        findViewById(R.id.ivSendMessage).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The base class handles the click first, then this screen's own view ids are matched.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.ivPurchasingHelp:
                displayPurchasingHelpDialog();
                break;
            case R.id.ivCloth:
                startClothActivity();
                break;
            case R.id.tvUserNickName:
                startUserProfileActivity();
                break;
            case R.id.rlOffer:
                offerAction();
                break;
            case R.id.rlTakeIt:
                takeItAction();
                break;
            case R.id.rlDeliveryMoment:
                displayDeliveryDialog();
                break;
            case R.id.rlCancelDeal:
                displayCancelDealDialog();
                break;
            case R.id.ivSendMessage:
                sendMessage(getEditTextMessage());
                break;
        }
    }

    @Override
    public void onChatDataChanged() {
        // Called back by the adapter when a deal changes, so the button rules run again on sChat
        // and the change is reported on return.
        disableActionButtons();
        mChatChanged = true;
    }

    // Shows, hides, enables or disables the action buttons depending on the owner and the deal
    private void disableActionButtons() {
        // A cloth with id 292 hides the whole action bar instead of applying the owner and buyer
        // rules below.
        if (sChat.getCloth().getId() == 292) {
            findViewById(R.id.rlChatActions).setVisibility(View.GONE);
        } else if (sChat.getCloth().isMine(mConfig.getUserId())) { // I'm the owner of the cloth
            findViewById(R.id.rlTakeIt).setVisibility(View.GONE);
            findViewById(R.id.rlDeliveryMoment).setVisibility(View.GONE);
            // Both 0 and -1 count as no deal. For the owner, cancel is only active while a deal
            // exists.
            if (sChat.getDealId() != 0 && sChat.getDealId() != -1) {
                enableButton(findViewById(R.id.rlCancelDeal));
            } else {
                disableButton(findViewById(R.id.rlCancelDeal));
            }
        } else { // I'm the user interested in the cloth
            findViewById(R.id.rlCancelDeal).setVisibility(View.GONE);
            // Buyer example: deal id 15 activates delivery and blocks take it; deal id 0 or -1
            // does the reverse. The offer button is never changed here.
            if (sChat.getDealId() != 0 && sChat.getDealId() != -1) {
                enableButton(findViewById(R.id.rlDeliveryMoment));
                disableButton(findViewById(R.id.rlTakeIt));
            } else {
                disableButton(findViewById(R.id.rlDeliveryMoment));
                enableButton(findViewById(R.id.rlTakeIt));
            }
        }
    }
    // endregion

    // region Send and receive messages
    // Get's all messages from the users chat
    private void getChatMessages() {
        // Falls back to the intent extra when the shared chat was cleared; this only sets sChat,
        // not mChat.
        if (sChat == null)
            sChat = getChatFromIntentExtra();
        new RetrofitHelper()
                .build()
                .getChatMessages(mConfig.getUserApiKey(), sChat.getId(), new RetrofitResponse() {

                    @Override
                    public void onSuccess(Response response) {
                        // A screen already destroyed has disconnected its socket for good.
                        if (!isDestroyed()) mSocket.connect();
                        // The progress bar is hidden only on success; on failure it stays visible
                        // behind the error dialog.
                        findViewById(R.id.pbChatMessages).setVisibility(View.GONE);
                        // The socket is connected before the history is loaded into the adapter.
                        mChatMessageAdapter.loadMessages(((ListMessages) response.body()).messages);
                    }

                    @Override
                    public void onFailure(String error, int error_code) {
                        Utils.displayErrorDialog(ChatActivity.this, error_code);
                    }
                });
    }

    // Sends a new message to the chat
    public void sendMessage(final String message) {
        // A null message means the field was empty or only whitespace, so nothing is shown or
        // sent.
        if (message != null) {
            final long tmpId = addTempMessageToAdapter(message);
            // The message just added at position 0 is kept by reference, because its position can
            // shift while the request is pending.
            final Message tmpMessage = mChatMessageAdapter.getMessages().get(0);
            new RetrofitHelper()
                    .build()
                    .sendChatMessage(mConfig.getUserApiKey(), sChat.getId(), message, new RetrofitResponse() {

                        @Override
                        public void onSuccess(Response response) {
                            // Swaps the temporary message's content for the server's copy, found
                            // by the timestamp id.
                            mChatMessageAdapter.setDataFromTmpId(tmpId, ((MessageResponse) response.body()).message);
                            mChatChanged = true;
                        }

                        @Override
                        public void onFailure(String error, int error_code) {
                            Utils.displayErrorDialog(ChatActivity.this, error_code);
                            // Removed by looking up the kept reference, since messages that
                            // arrived in the meantime may have moved it from position 0.
                            mChatMessageAdapter.removeMessage(mChatMessageAdapter.getMessages().indexOf(tmpMessage));
                        }
                    });
        }
    }

    // Adds the message to the adapter without ID
    private long addTempMessageToAdapter(String message) {
        // The current time in milliseconds stands in as the id until the server reply gives the
        // real data.
        long tmpId = System.currentTimeMillis();
        // The field is cleared right after queuing, before the request is answered, so a failed
        // send loses the typed text.
        mChatMessageAdapter.addMessage(new Message(tmpId, message, sChat, mConfig), 0);
        ((EditText) findViewById(R.id.etMessage)).setText(null);
        return tmpId;
    }

    private String getEditTextMessage() {
        String message = ((EditText) findViewById(R.id.etMessage)).getText().toString();
        // Whitespace is removed only to test for emptiness: "  \n" becomes null, while " hi " is
        // returned untrimmed.
        if (message.replaceAll("\\s", "").length() == 0)
            message = null;
        return message;
    }

    private void takeItAction() {
        // Recorded before the check so verifyAccount can reopen the right dialog once the phone is
        // verified.
        mAction = ACTION_TAKE_IT;
        if (mConfig.getUserVerified()) {
            displayTakeItDialog();
        } else {
            displayProfileVerificationDialog();
        }
    }

    private void offerAction() {
        mAction = ACTION_OFFER;
        if (mConfig.getUserVerified()) {
            displayOfferDialog();
        } else {
            displayProfileVerificationDialog();
        }
    }
    // endregion

    // region Display the action needed after verification
    private void handlePhoneNumberVerificationResult(int resultCode, Intent data) {
        // Reads the phone auth result returned to onActivityResult; a missing response or any
        // result code other than RESULT_OK shows the failure dialog.
        IdpResponse response = IdpResponse.fromResultIntent(data);
        if (resultCode == RESULT_OK && response != null) {
            verifyAccount(response.getPhoneNumber());
        } else {
            Utils.displayGenericDialog(this, "Ups..", "No se ha podido verificar el número de teléfono.");
        }
    }

    private void verifyAccount(String phoneNumber) {
        // withLoader shows a loading indicator on this screen while the request runs.
        new RetrofitHelper()
                .withLoader(this)
                .build()
                .verifyUser(mConfig.getUserApiKey(), phoneNumber, new RetrofitResponse() {

                    @Override
                    public void onSuccess(Response response) {
                        // Saves the flag locally so later take it or offer taps skip verification.
                        mConfig.setUserVerified(true);
                        switch(mAction) {
                            case ACTION_TAKE_IT:
                                displayTakeItDialog();
                                break;
                            case ACTION_OFFER:
                                displayOfferDialog();
                                break;
                        }
                    }

                    @Override
                    public void onFailure(String error, int code) {
                        // A server error whose text contains "Duplicate entry" gets its own
                        // message, shown when the phone number is already in use.
                        if (error != null && error.contains("Duplicate entry")) {
                            Utils.displayGenericDialog(ChatActivity.this, "Ups..", "El teléfono introducido ya existe.");
                        } else {
                            Utils.displayErrorDialog(ChatActivity.this, code);
                        }
                    }
                });
    }
    // endregion

    // region TakeIt
    /** Check if the buyer wants to buy the product. If he accepts, we make the call. */
    private void displayTakeItDialog() {
        new TakeItDialog(this, new TakeItDialog.OnTakeItListener() {
            @Override
            public void onTakeIt() {
               // Reads the cloth id from sChat when the user confirms, not when the dialog opens.
               takeIt(sChat.getCloth().getId());
            }
        }).show();
    }

    // Creates a deal with the seller, accept the purchase
    private void takeIt(int clothId) {
        // The tracking event is sent before the request, so failed attempts are counted too.
        trackEvent("Botón Lo Quiero");
        new RetrofitHelper()
                .build()
                .takeIt(mConfig.getUserApiKey(), clothId, new RetrofitResponse() {
                    // Success changes nothing here; only failures are shown.
                    @Override
                    public void onSuccess(Response response) {
                    }

                    @Override
                    public void onFailure(String error, int error_code) {
                        Log.e(TAG, error);
                        // Only the error code decides which dialog appears; the error text is just
                        // logged.
                        handleTakeItError(error_code);
                    }
                });
    }

    // Displays the error that can occur
    private void handleTakeItError(int errorCode) {
        switch(errorCode) {
            // Forbidden means the buyer has too few hangers, and Gone means the cloth is already
            // in a deal; any other code goes to the generic error dialog.
            case RetrofitHelper.ERROR_CODE_FORBIDDEN:
                Utils.displayGenericDialog(this, "Upss..!",
                        "No tienes los hangers suficientes para comprar esta prenda! :(");
                break;
            case RetrofitHelper.ERROR_CODE_GONE:
                Utils.displayGenericDialog(this, "Upss..!",
                        "La prenda ya esta en trato! Chatea con el usuario para convencerlo ;)");
                break;
            default:
                Utils.displayErrorDialog(this, errorCode);
                break;
        }
    }
    // endregion

    // region Offer
    private void displayOfferDialog() {
        new OfferDialog(this, sChat.getCloth(), new OfferDialog.OnSendListener() {
            @Override
            public void onSend(int hangersOffer) {
                // The hanger amount picked in the dialog is posted against the chat id, not the
                // cloth id.
                createOffer(sChat.getId(), hangersOffer);
            }

            @Override
            public void onDismiss() {
                // The dialog's text input can leave the keyboard open, so it is hidden on dismiss.
                Utils.hideKeyboard(ChatActivity.this);
            }
        }).show();
    }

    private void createOffer(int chatId, int hangersOffer) {
        new RetrofitHelper()
                .build()
                .sendOffer(mConfig.getUserApiKey(), chatId, hangersOffer, new RetrofitResponse() {
                    @Override
                    public void onSuccess(Response response) {
                    }

                    @Override
                    public void onFailure(String error, int error_code) {
                        Log.e(TAG, error);
                        Utils.displayErrorDialog(ChatActivity.this, error_code);
                    }
                });
    }
    // endregion

    // region Delivery

    /** Asks to confirm the delivery; if confirmed, the deal is confirmed and a review is requested. */
    private void displayDeliveryDialog() {
        new DeliveryDialog(this, new DeliveryDialog.OnDeliveryListener() {

            @Override
            public void onDeliveryConfirmed() {
                // Uses the deal id at the moment of confirming; the button is only active while a
                // deal exists.
                confirmDeal(sChat.getDealId());
            }
        }).show();
    }

    private void confirmDeal(int dealId) {
        new RetrofitHelper()
                .withLoader(this)
                .build()
                .confirmDeal(mConfig.getUserApiKey(), dealId, new RetrofitResponse() {
                    @Override
                    public void onSuccess(Response response) {
                        // Rating is asked only after the server accepts the confirmation.
                        displayRatingDialog();
                    }

                    @Override
                    public void onFailure(String error, int error_code) {
                        Log.e(TAG, error);
                        Utils.displayErrorDialog(ChatActivity.this, error_code);
                    }
                });
    }

    private void displayCancelDealDialog() {
        // Despite the method name, no dialog is created here; the adapter is handed the current
        // deal id to refuse.
        mChatMessageAdapter.refuseDeal(sChat.getDealId());
    }

    private void displayRatingDialog() {
        final RatingDialog ratingDialog = new RatingDialog(this);
        ratingDialog.setOnRateListener(new RatingDialog.OnRatedListener() {
            @Override
            public void onRated(int rate, String comments) {
                // The cloth id and rating are sent as strings, so a rating of 4 on cloth 37
                // becomes "37" and "4".
                sendRating(String.valueOf(sChat.getCloth().getId()), String.valueOf(rate), comments);
                // Clearing the listener first means any later onDismiss from this dialog can no
                // longer call finishWithResult; the screen closes from the thanks dialog instead.
                ratingDialog.setOnRateListener(null);
                ratingDialog.dismiss();
            }

            @Override
            public void onDismiss() {
                // Dismissing without rating closes the screen with result 202.
                finishWithResult(202);
            }
        });
        ratingDialog.show();
    }

    private void finishWithResult(int resultCode) {
        // Code 201 saves the newest message, at index 0, as the chat's last message; 202 returns
        // the chat unchanged.
        if (resultCode == 201 && mChatMessageAdapter.getMessages().size() > 0)
            sChat.setLastMessage(mChatMessageAdapter.getMessages().get(0));
        Bundle b = new Bundle();
        // Uses the same key the chat arrived under, so the caller reads the result the same way it
        // passed the chat in.
        b.putSerializable("KEY_CHAT_EXTRA", sChat);
        Intent i = new Intent();
        i.putExtras(b);
        setResult(resultCode, i);
        finish();
    }

    private void sendRating(String clothId, String rate, String comments) {
        new RetrofitHelper()
                .withLoader(this)
                .build()
                .sendReview(mConfig.getUserApiKey(), clothId, rate, comments, new RetrofitResponse() {
                    @Override
                    public void onSuccess(Response response) {
                        // Success moves on to the thanks dialog; failure shows an error and leaves
                        // the screen open.
                        displayThanksForReviewDialog();
                    }

                    @Override
                    public void onFailure(String error, int error_code) {
                        Log.e(TAG, error);
                        Utils.displayErrorDialog(ChatActivity.this, error_code);
                    }
                });
    }

    private void displayThanksForReviewDialog() {
        new MaterialDialog.Builder(this)
                .content(R.string.your_opinion_is_worth_a_lot)
                .positiveText(R.string.ok)
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Any dismissal, including the OK button, closes the screen with result
                        // 202.
                        finishWithResult(202);
                    }
                })
                .show();
    }
    // endregion

    // region Other methods
    /** Displays the purchasing help dialog. */
    private void displayPurchasingHelpDialog() {
        PurchaseHelpDialog purchasingHelpDialog = PurchaseHelpDialog.newInstance();
        // The help dialog needs a listener even though nothing happens when it closes.
        purchasingHelpDialog.setListener(new PurchaseHelpDialog.Listener() {
            @Override
            public void dismissListener() {
            }
        });
        purchasingHelpDialog.show(getFragmentManager(), "purchasingHelp");
    }

    //TODO: if the app is recycle it can be null and generate a crash
    private Chat getChatFromIntentExtra() {
        // Utils.as converts the extra stored under KEY_CHAT_EXTRA into a Chat.
        return Utils.as(getIntent().getExtras().get("KEY_CHAT_EXTRA"), Chat.class);
    }

    // Adds a message received through the socket, skipping own text and take-it replies (types 1, 7 and 8), shown when sent
    private void addReceivedMessageIntoAdapter(Message chatMessage) {
        Log.e("NEW MESSAGE", chatMessage.getMessage());
        // && binds tighter than ||: any message from the other user is added, and own messages are
        // added unless they are one of the three types. Example: own TYPE_MESSAGE is skipped; own
        // offer is shown.
        if (!chatMessage.isMine(mConfig.getUserId()) || chatMessage.getType(mConfig) != Message.TYPE_MESSAGE
                && chatMessage.getType(mConfig) != Message.TYPE_TAKE_IT_DECLINED && chatMessage.getType(mConfig) != Message.TYPE_TAKE_IT_ACCEPTED) {
            mChatMessageAdapter.addMessage(chatMessage, 0);
        }
    }
    // endregion

    public void disableButton(View button) {
        // A disabled button stays visible at half opacity but no longer reacts to taps.
        button.setOnClickListener(null);
        button.setAlpha(0.5f);
    }

    public void enableButton(View button) {
        // Goes back to this screen's onClick so the button's id is matched in the switch again.
        button.setOnClickListener(this);
        button.setAlpha(1f);
    }

    // region Intents
    public void startClothActivity() {
        Intent intent = new Intent(this, ClothActivity.class);
        // The cloth screen gets only the cloth id, not the cloth object.
        intent.putExtra("KEY_CLOTH_ID_EXTRA", sChat.getCloth().getId());
        startActivity(intent);
    }

    public void startUserProfileActivity() {
        Intent intent = new Intent(this, ProfileActivity.class);
        // Passes the other participant, the same user whose nickname is shown in the toolbar.
        intent.putExtra("KEY_USER_EXTRA", sChat.getOtherUser(Integer.valueOf(mConfig.getUserId())));
        startActivity(intent);
    }

    public void displayProfileVerificationDialog() {
        // The verification flow reports back through onActivityResult with RC_VERIFY_PHONE_NUMBER.
        new ProfileVerificationDialog(this).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the phone verification request code is handled; other results go only to the base
        // class.
        switch(requestCode) {
            case ProfileVerificationDialog.RC_VERIFY_PHONE_NUMBER:
                handlePhoneNumberVerificationResult(resultCode, data);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Without KEY_PREVIOUS_ACTIVITY there is no known previous screen to return to, so the
        // main screen is opened instead.
        if (getIntent().getExtras().getString("KEY_PREVIOUS_ACTIVITY") == null) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            // Reports 201 only when a message was sent or received or a deal changed; otherwise it
            // just finishes with no result.
            if (mChatChanged)
                finishWithResult(201);
            else
                finish();
        }
    }
    // endregion

    // region MainAppCompatActivity methods
    /**
     * When the network is working, it gets the messages from the chat and it set up the initial
     * configurations.
     */
    @Override
    public void networkAvailable() {
        super.networkAvailable();
        Log.v(TAG, "networkAvailable");
        // Each time the network becomes available the history is requested again, and a successful
        // load connects the socket.
        getChatMessages();
    }

    /** When the network is not working it displays a dialog to try again loading the view. */
    @Override
    public void networkUnavailable() {
        super.networkUnavailable();
        // The false argument is passed on to Utils unchanged.
        Utils.displayNoInternetDialog(this, false);
    }
    // endregion
}
