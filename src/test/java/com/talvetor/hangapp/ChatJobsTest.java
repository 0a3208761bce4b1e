/*
 * Drives the app's chat screens under Robolectric against the server from TestSupport.server(),
 * using accounts picked by API key. Each test seeds chats and messages through the server's HTTP
 * API, logs an account in, opens MainActivity or ChatActivity, then polls with waitUntil until
 * asynchronous answers and socket pushes reach the adapters. chat and say write to the server as
 * any key. open and screen build a ChatActivity from a chat's JSON, messages reads the list behind
 * the message RecyclerView, and subscribed counts the screens in the chat's Socket.IO room. Data
 * is seeded before the screen that loads it, and a screen is subscribed before any push it waits
 * for is sent.
 */
package com.talvetor.hangapp;

import android.content.Intent;
import android.os.Looper;
import android.app.Dialog;
import android.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.corundumstudio.socketio.SocketIOServer;
import com.github.ornolfr.ratingview.RatingView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talvetor.hangapp.activities.ChatActivity;
import com.talvetor.hangapp.activities.dialogs.ProfileVerificationDialog;
import com.talvetor.hangapp.adapters.ChatMessagesAdapter;
import com.talvetor.hangapp.adapters.ChatsAdapter;
import com.talvetor.hangapp.fragments.ChatsFragment;
import com.talvetor.hangapp.mData.Message;
import com.talvetor.hangapp.models.Chat;
import com.talvetor.hangapp.models.Cloth;
import com.talvetor.hangapp.utils.ObservingService;

import io.socket.client.Socket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import localserver.LocalServer;

import okhttp3.FormBody;

import static com.talvetor.hangapp.DiscoverJobsTest.api;
import static com.talvetor.hangapp.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chats list, a conversation, deals in a chat and coffee time, with two accounts. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    /**
     * Kept so that subscribed can reach the server's Socket.IO instance by reflection.
     */
    private LocalServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
    }

    /** Opens the chat screen on the chat, as the chats list hands it on. */
    static ChatActivity open(JsonObject chat) {
        // setup() takes the screen through create, start and resume, so it begins loading at once.
        return screen(chat).setup().get();
    }

    /**
     * Only builds the controller without running any lifecycle step, so tests can stop at create
     * or start, or interleave two screens. The Chat is parsed from the JSON, and the
     * previous-activity extra is the Class.toString() form of ChatsFragment's class.
     */
    static ActivityController<ChatActivity> screen(JsonObject chat) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("KEY_CHAT_EXTRA", Chat.fromJson(chat.toString()))
                .putExtra("KEY_PREVIOUS_ACTIVITY", ChatsFragment.class.toString());
        return Robolectric.buildActivity(ChatActivity.class, intent);
    }

    static List<Message> messages(ChatActivity activity) {
        // Tests keep the returned list and poll its size and first items; index 0 is the newest
        // message in every assert below.
        return ((ChatMessagesAdapter) ((RecyclerView) activity.findViewById(R.id.rvChatMessages)).getAdapter()).getMessages();
    }

    /** Waits until that many chat screens have joined the socket room of the chat. */
    void subscribed(JsonObject chat, int screens) throws Exception {
        // Reads LocalServer's private field "socket". Rooms are named by the chat's token, so the
        // count is how many screens listen on that chat.
        SocketIOServer socket = ReflectionHelpers.getField(server, "socket");
        waitUntil(() -> socket.getRoomOperations(chat.get("token").getAsString()).getClients().size() == screens);
    }

    /** A chat about the cloth, opened on the server by the user of that key; answers its JSON. */
    static JsonObject chat(String key, int clothId) throws Exception {
        // The cloth id is sent as a form string (""+clothId). Only the "data" object of the answer
        // is returned, which is the shape open and screen accept.
        return api("POST", "/api/v1/chat", key, new FormBody.Builder().add("cloth_id", "" + clothId).build()).getAsJsonObject("data");
    }

    static void say(String key, int chatId, String message) throws Exception {
        // The account that sends is chosen by key alone; the answer is ignored.
        api("POST", "/api/v1/chat/" + chatId + "/message", key, new FormBody.Builder().add("message", message).build());
    }

    @Test
    public void chatsListFiltersOpensAndUpdatesLive() throws Exception {
        // The key-luis account opens a chat on cloth 1 and writes in it, then the key-ana account
        // opens one on cloth 3. The logged-in account therefore holds two chats, one under each
        // filter, as the clicks below check.
        int others = chat("key-luis", 1).get("id").getAsInt();
        say("key-luis", others, "Hola");
        chat("key-ana", 3);
        TestSupport.login(TestSupport.ANA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showTab(MainActivity.TAB_CHATS);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = main.findViewById(R.id.rvChats);
        // The list loads asynchronously, so the adapter may still be null on the first polls.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        ChatsAdapter adapter = (ChatsAdapter) list.getAdapter();
        main.findViewById(R.id.llOwnerChats).performClick();
        assertEquals(1, adapter.getItemCount());
        main.findViewById(R.id.llOthersChats).performClick();
        assertEquals(1, adapter.getItemCount());
        main.findViewById(R.id.tvChatListAll).performClick();
        assertEquals(2, adapter.getItemCount());

        // A new message pushed from another thread moves its chat to the top, a new chat is added.
        Thread.sleep(1000); // the server dates messages to the second; a same-time message is not newer
        // Written after the sleep so its timestamp is newer than "Hola". The chat is fetched again
        // after this so that its last message is this one.
        say("key-luis", others, "¿Sigue disponible?");
        Chat pushed = Chat.fromJson(api("GET", "/api/v1/chat/" + others, "key-ana", null).get("data").toString());
        Chat added = Chat.fromJson(chat("key-marta", 2).toString());
        // Posts from a thread that is not the main one, and join makes sure both posts are done
        // before the wait. The adapter then holds 3 chats: the 2 loaded ones plus the added one.
        // The updated chat is expected at position 1, under the added chat.
        Thread push = new Thread(() -> {
            ObservingService.getInstance().postNotification("CHATS_OBSERVER", pushed);
            ObservingService.getInstance().postNotification("CHATS_OBSERVER", added);
        });
        push.start();
        push.join();
        waitUntil(() -> adapter.getItemCount() == 3);
        assertEquals("¿Sigue disponible?", adapter.getChats().get(1).getLastMessage().getMessage());

        // The chat screen's result: 202 removes the chat, also one the list does not hold.
        ChatsFragment fragment = (ChatsFragment) DiscoverJobsTest.content(main);
        // Result code 202 removes the chat. The second identical call finds nothing to remove, so
        // the count drops from 3 to 2 only once.
        fragment.onActivityResult(101, 202, new Intent().putExtra("KEY_CHAT_EXTRA", pushed));
        fragment.onActivityResult(101, 202, new Intent().putExtra("KEY_CHAT_EXTRA", pushed));
        assertEquals(2, adapter.getItemCount());
        // Clicking a row starts ChatActivity for a result, which is the path that delivers the 202
        // above.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void aChatPushedWhileTheListLoadsIsShownWithTheLoadedOnes() throws Exception {
        chat("key-ana", 3);
        TestSupport.login(TestSupport.ANA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showTab(MainActivity.TAB_CHATS);
        main.getSupportFragmentManager().executePendingTransactions();
        Thread.sleep(500); // the list's answer waits on the main looper, and a new chat is pushed before it
        ((ChatsFragment) DiscoverJobsTest.content(main)).update(null, Chat.fromJson(chat("key-luis", 1).toString()));
        RecyclerView list = main.findViewById(R.id.rvChats);
        // Both counts must be 2. The adapter count shows the pushed chat was kept when the delayed
        // list answer arrived, and the child count shows both rows were laid out.
        TestSupport.settle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(2, list.getChildCount());
    }

    @Test
    public void conversationLoadsSendsAndReceivesLive() throws Exception {
        JsonObject json = chat("key-ana", 3);
        int id = json.get("id").getAsInt();
        say("key-luis", id, "Hola Ana");
        say("key-ana", id, "Hola Luis");
        TestSupport.login(TestSupport.ANA);
        // The chat as handed on has no last message yet: the whole history loads.
        ChatActivity activity = open(json);
        // The chat JSON comes straight from the create call, so the screen loads the full history
        // of 2 messages.
        List<Message> messages = messages(activity);
        waitUntil(() -> messages.size() == 2);
        assertEquals("Hola Luis", messages.get(0).getMessage());

        // A message that the server refuses goes away, not the one sent after it.
        activity.sendMessage(" ");
        ((EditText) activity.findViewById(R.id.etMessage)).setText("¿Te va bien el martes?");
        // Sent from the text box. Right after the click there are 4 rows: 2 from the history, the
        // refused blank message and this one, all shown before the server answers. The blank one
        // then goes, leaving 3.
        activity.findViewById(R.id.ivSendMessage).performClick();
        assertEquals(4, messages.size());
        waitUntil(() -> messages.size() == 3);
        assertEquals("¿Te va bien el martes?", messages.get(0).getMessage());
        // Read back as the other account to confirm the message reached the server, not just the
        // screen.
        assertEquals("¿Te va bien el martes?", api("GET", "/api/v1/chat/" + id + "/messages", "key-luis", null)
                .getAsJsonArray("data").get(0).getAsJsonObject().get("message").getAsString());

        // The other account's message arrives through the socket room; the own one is not shown twice.
        subscribed(json, 1);
        // Sent over HTTP as the other account, so it can only reach this screen through the socket
        // room.
        say("key-luis", id, "Sí, el martes");
        waitUntil(() -> messages.size() == 4);
        // Settling after the size reaches 4, then checking it is still 4, shows no copy of a
        // message arrives later.
        TestSupport.settle();
        assertEquals("Sí, el martes", messages.get(0).getMessage());
        assertEquals(4, messages.size());
    }

    @Test
    public void aMessageSentWhileTheHistoryLoadsKeepsTheWholeHistory() throws Exception {
        int id = chat("key-ana", 3).get("id").getAsInt();
        say("key-luis", id, "Hola Ana");
        say("key-ana", id, "Hola Luis");
        TestSupport.login(TestSupport.ANA);
        // The chat as handed on shows its last message; one more is sent before the history is read.
        ChatActivity activity = screen(api("GET", "/api/v1/chat/" + id, "key-ana", null).getAsJsonObject("data")).create().start().get();
        activity.sendMessage("¿Sigue disponible?");
        List<Message> messages = messages(activity);
        TestSupport.settle();
        List<String> texts = new ArrayList<>();
        for (Message message : messages) texts.add(message.getMessage());
        // Newest first: the message sent early sits above the whole history, and none of the
        // history is lost.
        assertEquals(Arrays.asList("¿Sigue disponible?", "Hola Luis", "Hola Ana"), texts);
    }

    @Test
    public void aChatScreenKeepsItsChatUnderAnotherAndConnectsNoMoreOnceLeft() throws Exception {
        JsonObject first = chat("key-ana", 3), second = chat("key-ana", 4);
        TestSupport.login(TestSupport.ANA);
        // A second chat screen opens over the first and is left: the first sends in its own chat.
        ActivityController<ChatActivity> under = screen(first).setup().pause();
        ActivityController<ChatActivity> over = screen(second).setup();
        under.stop();
        over.pause();
        under.restart().start().resume();
        over.stop().destroy();
        ((EditText) under.get().findViewById(R.id.etMessage)).setText("Sigo aquí");
        under.get().findViewById(R.id.ivSendMessage).performClick();
        waitUntil(() -> api("GET", "/api/v1/chat/" + first.get("id").getAsInt() + "/messages", "key-luis", null).getAsJsonArray("data").size() == 1);

        // A screen left before its messages arrive does not connect to the socket when they do.
        ActivityController<ChatActivity> left = screen(second).create().start();
        left.pause().stop().destroy();
        TestSupport.settle();
        assertFalse(((Socket) ReflectionHelpers.getField(left.get(), "mSocket")).connected());
    }

    static View row(ChatActivity activity, int position) {
        RecyclerView rows = activity.findViewById(R.id.rvChatMessages);
        // Idling first lets the RecyclerView lay out newly arrived rows;
        // findViewHolderForAdapterPosition returns null for a row that is not laid out.
        shadowOf(Looper.getMainLooper()).idle();
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void takeItAcceptedDeliveredAndRated() throws Exception {
        JsonObject json = chat("key-ana", 3);
        int id = json.get("id").getAsInt();
        // getType takes this Config, so the same message is read as a different type on each side.
        // The buyer sees TYPE_DEAL_REQUESTED where the seller sees TYPE_DEAL.
        Config config = new Config(RuntimeEnvironment.getApplication());
        TestSupport.login(TestSupport.ANA);
        ChatActivity buyer = open(json);
        List<Message> rows = messages(buyer);
        subscribed(json, 1);
        buyer.findViewById(R.id.rlTakeIt).performClick();
        // The first click opens the take-it dialog, and btn_takeit confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_takeit).performClick();
        // The deal comes back through the socket and enables the delivery.
        waitUntil(() -> rows.size() == 1);
        assertEquals(Message.TYPE_DEAL_REQUESTED, rows.get(0).getType(config));
        // Alpha 1f marks the delivery control as enabled; 0.5f is the disabled value that the
        // counter-offer test waits for.
        waitUntil(() -> buyer.findViewById(R.id.rlDeliveryMoment).getAlpha() == 1f);

        // The seller accepts the deal from its row, and the buyer sees it live.
        TestSupport.login(TestSupport.LUIS);
        // The seller's screen is built from the chat as fetched with the seller's key.
        ChatActivity seller = open(api("GET", "/api/v1/chat/" + id, "key-luis", null).getAsJsonObject("data"));
        waitUntil(() -> messages(seller).size() == 1);
        assertEquals(Message.TYPE_DEAL, messages(seller).get(0).getType(config));
        // row idles the looper first, so the accept button exists in the laid-out row.
        row(seller, 0).findViewById(R.id.llChatDealAccept).performClick();
        TestSupport.login(TestSupport.ANA);
        waitUntil(() -> rows.size() == 2);
        assertEquals(Message.TYPE_TAKE_IT_ACCEPTED, rows.get(0).getType(config));

        // The buyer confirms the delivery and rates: the hangers move and the cloth is sold.
        buyer.findViewById(R.id.rlDeliveryMoment).performClick();
        Dialog delivery = ShadowDialog.getLatestDialog();
        ((CheckBox) delivery.findViewById(R.id.checkBox)).setChecked(true);
        delivery.findViewById(R.id.btn_send).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ratingView) != null);
        Dialog rating = ShadowDialog.getLatestDialog();
        ((RatingView) rating.findViewById(R.id.ratingView)).setRating(4);
        rating.findViewById(R.id.btn_send).performClick();
        // The thanks, not the loader that comes before it.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getProgressBar() == null);
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // 202 is the result code that makes the chats list drop the chat.
        assertEquals(202, shadowOf(buyer).getResultCode());
        // After the deal, the buyer's own hangs and user 3's hangs are checked, along with cloth
        // 3's status and user 3's newest review score, which must equal the rating of 4 set above.
        assertEquals(15, api("GET", "/api/v1/user", "key-ana", null).getAsJsonObject("data").get("hangs").getAsInt());
        assertEquals(10, api("GET", "/api/v1/user/3", "key-ana", null).getAsJsonObject("data").get("hangs").getAsInt());
        assertEquals(2, api("GET", "/api/v1/cloth/3", "key-ana", null).getAsJsonObject("data").get("status").getAsInt());
        assertEquals(4, api("GET", "/api/v1/user/3/reviews", null, null).getAsJsonArray("data").get(0).getAsJsonObject().get("score").getAsInt());
    }

    @Test
    public void legacyChatTakesItThenConfirmsTheDelivery() throws Exception {
        TestSupport.login(TestSupport.ANA);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.talvetor.hangapp.UI.ChatActivity.class)
                .putExtra("producto", Cloth.fromJson(api("GET", "/api/v1/cloth/3", null, null).get("data").toString()))
                .putExtra("ChatFrom", 3);
        // The older chat screen takes the cloth under "producto" and an int under "ChatFrom", and
        // it opens with the take-it dialog already showing.
        com.talvetor.hangapp.UI.ChatActivity buyer = Robolectric.buildActivity(com.talvetor.hangapp.UI.ChatActivity.class, intent).setup().get();
        // 'I want it' opens on the take-it dialog, with no deal to deliver yet; the deal's chat then
        // loads and its delivery is confirmed.
        assertFalse(buyer.findViewById(R.id.rlDeliveryMoment).isClickable());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_takeit).performClick();
        ListView list = buyer.findViewById(R.id.listMessages);
        // The one row is the deal message, loaded once the take-it request is answered; the
        // delivery control is clickable only after that.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        buyer.findViewById(R.id.rlDeliveryMoment).performClick();
        Dialog delivery = ShadowDialog.getLatestDialog();
        ((CheckBox) delivery.findViewById(R.id.checkBox)).setChecked(true);
        delivery.findViewById(R.id.btn_send).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ratingView) != null);
        assertEquals(2, api("GET", "/api/v1/cloth/3", "key-ana", null).getAsJsonObject("data").get("status").getAsInt());
    }

    @Test
    public void counterOfferAcceptedThenDealRefused() throws Exception {
        JsonObject json = chat("key-ana", 4);
        int id = json.get("id").getAsInt();
        Config config = new Config(RuntimeEnvironment.getApplication());
        TestSupport.login(TestSupport.ANA);
        ChatActivity buyer = open(json);
        List<Message> rows = messages(buyer);
        subscribed(json, 1);
        // An offer above the buyer's 20 hangers is not sent.
        buyer.findViewById(R.id.rlOffer).performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        EditText hangers = offer.findViewById(R.id.txtContraOferta);
        // 21 is one above the buyer's 20 hangers, so the send is refused and the dialog stays
        // open; 4 is accepted.
        hangers.setText("21");
        offer.findViewById(R.id.btn_send).performClick();
        assertTrue(offer.isShowing());
        hangers.setText("4");
        offer.findViewById(R.id.btn_send).performClick();
        waitUntil(() -> rows.size() == 1);
        assertEquals(Message.TYPE_MY_OFFER, rows.get(0).getType(config));

        // The seller accepts it from its row: a deal for 4 hangers, which the buyer sees live.
        TestSupport.login(TestSupport.LUIS);
        // The account is marked verified before the seller's screen opens. In the last take-it
        // test, an unverified account gets the verification dialog instead.
        config.setUserVerified(true);
        ChatActivity seller = open(api("GET", "/api/v1/chat/" + id, "key-luis", null).getAsJsonObject("data"));
        waitUntil(() -> messages(seller).size() == 1);
        assertEquals(Message.TYPE_OTHER_OFFER, messages(seller).get(0).getType(config));
        // Accepting a counter-offer from its row turns it into a deal, which the buyer sees as
        // TYPE_OFFER_ACCEPTED.
        row(seller, 0).findViewById(R.id.btnChatOtherOfferAccept).performClick();
        TestSupport.login(TestSupport.ANA);
        waitUntil(() -> rows.size() == 2);
        assertEquals(Message.TYPE_OFFER_ACCEPTED, rows.get(0).getType(config));
        waitUntil(() -> buyer.findViewById(R.id.rlDeliveryMoment).getAlpha() == 1f);

        // The seller, back in the chat, refuses the deal: it is gone from the server and the chat shows it declined.
        TestSupport.login(TestSupport.LUIS);
        // A fresh seller screen, whose cancel control becomes enabled (alpha 1f) once it sees the
        // open deal.
        ChatActivity back = open(api("GET", "/api/v1/chat/" + id, "key-luis", null).getAsJsonObject("data"));
        waitUntil(() -> back.findViewById(R.id.rlCancelDeal).getAlpha() == 1f);
        back.findViewById(R.id.rlCancelDeal).performClick();
        waitUntil(() -> messages(back).get(0).getType(config) == Message.TYPE_TAKE_IT_DECLINED);
        waitUntil(() -> back.findViewById(R.id.rlCancelDeal).getAlpha() == 0.5f);
        // A deal_id of 0 in the chat's JSON means the server holds no deal for the chat any more.
        assertEquals(0, api("GET", "/api/v1/chat/" + id, "key-luis", null).getAsJsonObject("data").get("deal_id").getAsInt());
    }

    @Test
    public void takeItNeedsVerificationEnoughHangersAndAFreeCloth() throws Exception {
        JsonObject dress = chat("key-luis", 2);
        JsonObject bag = chat("key-luis", 5);
        // Buying cloth 5 as the key-ana account puts the bag in a deal, which sets up the second
        // failure case.
        api("POST", "/api/v2/cloth/5/buy", "key-ana", new FormBody.Builder().build());
        TestSupport.login(TestSupport.LUIS);
        ChatActivity activity = open(dress);
        activity.findViewById(R.id.rlTakeIt).performClick();
        // The logged-in account is not yet verified, so take-it shows the verification dialog
        // instead.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProfileVerificationDialog);

        new Config(RuntimeEnvironment.getApplication()).setUserVerified(true);
        // Each case pairs a chat's JSON with the start of the expected error: too few hangers for
        // the dress, and the bag already in a deal. The JSON is kept as a string and parsed again
        // for each case.
        String[][] cases = {{dress.toString(), "No tienes los hangers suficientes"}, {bag.toString(), "La prenda ya esta en trato"}};
        for (String[] c : cases) {
            activity = open(JsonParser.parseString(c[0]).getAsJsonObject());
            activity.findViewById(R.id.rlTakeIt).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_takeit).performClick();
            // The message, not the loader that comes before it.
            waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                    && ((MaterialDialog) ShadowDialog.getLatestDialog()).getProgressBar() == null);
            // startsWith lets the server add text after the fixed start of the message.
            assertTrue(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString().startsWith(c[1]));
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    @Test
    public void chatsSortNewestFirstAndUndatedLast() {
        // The undated chat has an empty date; same has the same date as newer.
        Chat undated = new Chat(), older = new Chat(), newer = new Chat(), same = new Chat();
        undated.setCreatedAt("");
        older.setCreatedAt("2017-05-01 10:00:00");
        newer.setCreatedAt("2017-06-01 10:00:00");
        same.setCreatedAt("2017-06-01 10:00:00");
        List<Chat> chats = new ArrayList<>(Arrays.asList(undated, older, newer));
        Collections.sort(chats);
        // Newest first, with the empty date sorted last; equal dates compare as 0.
        assertEquals(Arrays.asList(newer, older, undated), chats);
        assertEquals(0, newer.compareTo(same));
    }

    @Test
    public void coffeeTimeCreatesThenOpensTheTeamChat() throws Exception {
        TestSupport.login(TestSupport.ANA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Coffee time is opened twice, and both times it must give the same chat id.
        int[] ids = new int[2];
        for (int i = 0; i < 2; i++) {
            main.findViewById(R.id.ivCoffeeTime).performClick();
            // Runs the pending transaction so that the dialog fragment tagged "error" exists
            // before its button is clicked.
            main.getFragmentManager().executePendingTransactions();
            ((DialogFragment) main.getFragmentManager().findFragmentByTag("error")).getDialog().findViewById(R.id.btOpenCoffeeTime).performClick();
            waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
            Intent open = shadowOf(main).getNextStartedActivity();
            Chat chat = (Chat) open.getSerializableExtra("KEY_CHAT_EXTRA");
            // Each coffee-time chat is on cloth 292, and its screen hides the deal actions
            // (rlChatActions is GONE).
            assertEquals(292, chat.getCloth().getId());
            ids[i] = chat.getId();
            ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
            assertEquals(View.GONE, activity.findViewById(R.id.rlChatActions).getVisibility());
        }
        assertEquals(ids[0], ids[1]);
    }

    @Test
    public void coffeeTimeOpensTheChatOnceAfterTheScreenTurnsBeforeTheReply() throws Exception {
        TestSupport.login(TestSupport.ANA);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        screen.get().findViewById(R.id.ivCoffeeTime).performClick();
        Runnable open = () -> {
            screen.get().getFragmentManager().executePendingTransactions();
            ((DialogFragment) screen.get().getFragmentManager().findFragmentByTag("error")).getDialog().findViewById(R.id.btOpenCoffeeTime).performClick();
        };
        // The reply comes only after the screen is recreated, so the old instance must not open
        // the chat. Opening again from the new instance then works.
        open.run();
        screen.recreate();
        TestSupport.settle();
        assertEquals(null, shadowOf(screen.get()).peekNextStartedActivity());
        open.run();
        waitUntil(() -> shadowOf(screen.get()).peekNextStartedActivity() != null);
    }
}
