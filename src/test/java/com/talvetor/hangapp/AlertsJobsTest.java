/*
 * Tests notifications under Robolectric. They cover the hub's alerts list fed from the server,
 * pushes handled by the push receiver service, the reminder chain run by an alarm receiver and
 * service, the app intro, and the help screens. Server state is prepared through api calls with
 * fixed keys before the app is driven. Results are read from the shadow notification manager, the
 * stored Config and the started intents. Posted notifications are read by id 1, so several tests
 * cancel all notifications before a push and then read what it posted.
 */
package com.talvetor.hangapp;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.iid.InstanceID;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.talvetor.hangapp.UI.ConfigurationsActivity;
import com.talvetor.hangapp.UI.Fragments.InviteFriendFragment;
import com.talvetor.hangapp.UI.ayudas.DefaultHelp;
import com.talvetor.hangapp.activities.AppIntroActivity;
import com.talvetor.hangapp.activities.ChatActivity;
import com.talvetor.hangapp.activities.ClothActivity;
import com.talvetor.hangapp.activities.HelpActivity;
import com.talvetor.hangapp.activities.ProfileActivity;
import com.talvetor.hangapp.activities.dialogs.AppIntroFirstDialog;
import com.talvetor.hangapp.models.Chat;
import com.talvetor.hangapp.models.Cloth;
import com.talvetor.hangapp.models.User;
import com.talvetor.hangapp.utils.alarms.AlarmReceiver;
import com.talvetor.hangapp.utils.alarms.AlarmService;
import com.talvetor.hangapp.utils.gcm.GCMPushReceiverService;
import com.talvetor.hangapp.utils.gcm.GCMRegistrationIntentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static com.talvetor.hangapp.ProfileJobsTest.api;
import static com.talvetor.hangapp.TestSupport.ANA;
import static com.talvetor.hangapp.TestSupport.login;
import static com.talvetor.hangapp.TestSupport.settle;
import static com.talvetor.hangapp.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app intro, alerts, pushes, local reminders and the help centre. */
@RunWith(RobolectricTestRunner.class)
public class AlertsJobsTest {

    /**
     * Milliseconds in an hour and in a day, used for the reminder windows.
     */
    private static final long HOUR = 3600000, DAY = 24 * HOUR;

    private Application mApp;
    private Config mConfig;
    private NotificationManager mManager;
    private ShadowNotificationManager mNotifications;

    @Before
    public void setUp() {
        TestSupport.server();
        mApp = RuntimeEnvironment.getApplication();
        mConfig = new Config(mApp);
        mManager = (NotificationManager) mApp.getSystemService(Application.NOTIFICATION_SERVICE);
        // The shadow records each notification posted through the real manager.
        mNotifications = shadowOf(mManager);
    }

    /** The newest of ANA's alerts on the server, as the push host would deliver it. */
    private static String newestAlert() throws Exception {
        // Takes element 0 of the data array as JSON text, which becomes the push message body.
        return api("GET", "api/v1/notifications", "key-ana").getAsJsonArray("data").get(0).toString();
    }

    /** Delivers a push to the running service: image loads answer a service only while it runs. */
    private void push(String message) {
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(mApp, GCMPushReceiverService.class);
        shadowOf((ActivityManager) mApp.getSystemService(Application.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        Bundle data = new Bundle();
        data.putString("message", message);
        // Calls onMessageReceived directly with a null sender. The bundle's message key carries
        // the JSON.
        Robolectric.buildService(GCMPushReceiverService.class).create().get().onMessageReceived(null, data);
    }

    private static String text(Notification notification) {
        // The body text of a posted notification.
        return notification.extras.getString(Notification.EXTRA_TEXT);
    }

    private static Intent tapped(Notification notification) {
        // The intent that tapping the notification would send.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private static Intent tapRow(MainActivity main, RecyclerView list, int position) {
        // A row click starts its target at once, so the next started activity is what the tap
        // opened. The result is null when the tap started none.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static String date(long millis) {
        // Formats a time in the default locale and zone as the creation date given to the config.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(millis));
    }

    @Test
    public void alertsListTheServersNotificationsPagedAndATapOpensWhatTheyAreAbout() throws Exception {
        // Registers a user with ANA's code. Then LUIS follows, favourites and sends 19 offers,
        // which gives ANA 22 alerts, newest first: 19 offers, the favourite, the follow and the
        // referral.
        String friend = api("POST", "api/v2/auth/register/email", null, "name", "Amigo", "email", "amigo@local.test",
                "password", "secret1").getAsJsonObject("data").get("apiKey").getAsString();
        api("POST", "api/v2/auth/register", friend, "nickname", "amigo", "promotion_code", "ANA");
        api("POST", "api/v1/user/2/follow", "key-luis");
        api("POST", "api/v1/favourite", "key-luis", "cloth_id", "1");
        int chat = api("POST", "api/v1/chat", "key-luis", "cloth_id", "2").getAsJsonObject("data").get("id").getAsInt();
        for (int i = 1; i <= 19; i++) api("POST", "api/v2/chat/" + chat + "/offer", "key-luis", "hangs", String.valueOf(i));
        login(ANA);
        // One pending alert, so the badge starts out visible.
        mConfig.addAlertNotification();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvAlertsBadge).getVisibility());

        main.showTab(MainActivity.TAB_ALERTS);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView alerts = main.findViewById(R.id.rvAlerts);
        // The first page holds 20 alerts. Opening the tab zeroes the alerts counter and hides the
        // badge.
        waitUntil(() -> alerts.getAdapter().getItemCount() == 20);
        assertEquals(0, mConfig.getAlertsNotificationNumber());
        assertEquals(View.GONE, main.findViewById(R.id.tvAlertsBadge).getVisibility());
        // Scrolling far past the end asks for the next page, which brings the remaining two.
        alerts.scrollBy(0, 100000);
        waitUntil(() -> alerts.getAdapter().getItemCount() == 22);
        // A refresh that fails ends and keeps the alerts shown.
        mConfig.setUserApiKey("expired");
        // The refresh layout comes from the fragment in the hub's content area. With the invalid
        // key, its refresh fails.
        SmartRefreshLayout refresh = DiscoverJobsTest.content(main).getView().findViewById(R.id.refreshLayout);
        refresh.autoRefresh();
        settle();
        assertFalse(refresh.isRefreshing());
        assertEquals(22, alerts.getAdapter().getItemCount());
        // Restores the real key for the taps below.
        mConfig.setUserApiKey("key-ana");

        // Measuring with zero specs and laying out very tall binds every row, so view holders
        // exist up to position 21.
        alerts.measure(0, 0);
        alerts.layout(0, 0, 1000, 100000);
        RecyclerView.ViewHolder newest = alerts.findViewHolderForAdapterPosition(0);
        assertEquals("@luis te ha hecho una oferta de 19 hangers por Vestido largo",
                ((TextView) newest.itemView.findViewById(R.id.tvAlertMessage)).getText().toString());
        // The newest offer is a moment old, so its relative date reads 0 minutes ago.
        assertEquals("0 minutes ago", ((TextView) newest.itemView.findViewById(R.id.tvAlertDate)).getText().toString());
        Intent offer = tapRow(main, alerts, 0);
        assertEquals(ChatActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals(chat, ((Chat) offer.getSerializableExtra("KEY_CHAT_EXTRA")).getId());
        Intent favourite = tapRow(main, alerts, 19);
        assertEquals(1, ((Cloth) favourite.getSerializableExtra("KEY_CLOTH_EXTRA")).getId());
        Intent follower = tapRow(main, alerts, 20);
        assertEquals(3, ((User) follower.getSerializableExtra("KEY_USER_EXTRA")).getId());
        // A referral opens the invite screen in the hub.
        assertNull(tapRow(main, alerts, 21));
        // The referral tap changes the hub's content instead of starting an activity. Idling
        // commits that change.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.mainContent) instanceof InviteFriendFragment);
    }

    @Test
    public void aPushPostsItsNotificationRaisesItsCounterAndReachesTheOpenAlerts() throws Exception {
        // The hub fetches the device token that the log-in screens send. (The local broadcasts'
        // singleton would still hold an earlier test's application.)
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Starting the hub starts the registration service. Running its intent by hand stores the
        // device token.
        Intent registration = shadowOf(mApp).getNextStartedService();
        assertEquals(GCMRegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        Robolectric.buildIntentService(GCMRegistrationIntentService.class, registration).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        // The stored token is the one InstanceID returns.
        assertEquals(InstanceID.getInstance(mApp).getToken(null, null, null), mConfig.getDeviceToken());

        // Logged out, a push changes nothing.
        int chat = api("POST", "api/v1/chat", "key-luis", "cloth_id", "2").getAsJsonObject("data").get("id").getAsInt();
        // The offer gives ANA a new alert to push while nobody is logged in.
        api("POST", "api/v2/chat/" + chat + "/offer", "key-luis", "hangs", "1");
        push(newestAlert());
        assertTrue(mNotifications.getAllNotifications().isEmpty());
        assertEquals(0, mConfig.getChatsNotificationNumber());

        login(ANA);
        main.showTab(MainActivity.TAB_ALERTS);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView alerts = main.findViewById(R.id.rvAlerts);
        // The open alerts list first shows the one existing alert.
        waitUntil(() -> alerts.getAdapter().getItemCount() == 1);
        api("POST", "api/v2/chat/" + chat + "/offer", "key-luis", "hangs", "2");
        push(newestAlert());
        // The push adds the new alert to the open list without a refresh.
        waitUntil(() -> alerts.getAdapter().getItemCount() == 2);
        // Notifications are posted under id 1.
        Notification posted = mNotifications.getNotification(1);
        assertEquals("@luis te ha hecho una oferta de 2 hangers por Vestido largo", text(posted));
        // Tapping the notification opens the chat the offer belongs to.
        assertEquals(chat, ((Chat) tapped(posted).getSerializableExtra("KEY_CHAT_EXTRA")).getId());
        // The alerts are on screen, so only the chats counter rises.
        assertEquals(0, mConfig.getAlertsNotificationNumber());
        assertEquals(1, mConfig.getChatsNotificationNumber());
    }

    @Test
    public void eachPushTypeRaisesItsCounterAndOpensItsTarget() throws Exception {
        login(ANA);
        api("POST", "api/v1/user/2/follow", "key-luis");
        push(newestAlert());
        // A follow push opens the follower's profile when tapped.
        waitUntil(() -> mNotifications.getNotification(1) != null);
        assertEquals(ProfileActivity.class.getName(), tapped(mNotifications.getNotification(1)).getComponent().getClassName());
        api("POST", "api/v1/favourite", "key-luis", "cloth_id", "1");
        push(newestAlert());
        // The favourite push takes id 1 as well. Each of the two pushes raised the alerts counter,
        // which is now 2.
        assertEquals(ClothActivity.class.getName(), tapped(mNotifications.getNotification(1)).getComponent().getClassName());
        assertEquals(2, mConfig.getAlertsNotificationNumber());
        assertEquals(0, mConfig.getChatsNotificationNumber());

        // A chat message counts for the chats alone and is not shown while its chat is open,
        // opened from the hub in the order Android runs both.
        int chat = api("POST", "api/v1/chat", "key-luis", "cloth_id", "2").getAsJsonObject("data").get("id").getAsInt();
        api("POST", "api/v1/chat/" + chat + "/message", "key-luis", "message", "Hola");
        // Builds a chat-message push by hand. Its data is the chat as the server returns it to
        // ANA.
        JsonObject message = new JsonObject();
        message.addProperty("type", "CHAT_MESSAGE");
        message.addProperty("message", "Hola");
        message.addProperty("data", api("GET", "api/v1/chat/" + chat, "key-ana").get("data").toString());
        // Cleared first, so id 1 holds only what this push posts.
        mManager.cancelAll();
        push(message.toString());
        waitUntil(() -> mNotifications.getNotification(1) != null);
        assertEquals("Hola", text(mNotifications.getNotification(1)));
        assertEquals(ChatActivity.class.getName(), tapped(mNotifications.getNotification(1)).getComponent().getClassName());
        ActivityController<MainActivity> hub = Robolectric.buildActivity(MainActivity.class).setup().pause();
        // The chat is built from the notification's own intent, so it is the chat the push is
        // about.
        Robolectric.buildActivity(ChatActivity.class, tapped(mNotifications.getNotification(1))).setup();
        hub.stop();
        mManager.cancelAll();
        push(message.toString());
        settle();
        // With that chat open, the second message posts nothing, yet the chats counter still rises
        // to 2.
        assertNull(mNotifications.getNotification(1));
        assertEquals(2, mConfig.getAlertsNotificationNumber());
        assertEquals(2, mConfig.getChatsNotificationNumber());
    }

    @Test
    public void theHubStartsTheReminderChainAndTheServicePostsTheReminderDue() throws Exception {
        long now = System.currentTimeMillis();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The first start records the first-open time.
        assertTrue(mConfig.getFirstAppOpenedTime() >= now);
        mConfig.setFirstAppOpenedTime(now - 2 * DAY - HOUR / 2);
        Robolectric.buildActivity(MainActivity.class).setup();
        // A later start keeps the first-open time and updates only the last-open time.
        assertEquals(now - 2 * DAY - HOUR / 2, mConfig.getFirstAppOpenedTime());
        assertTrue(mConfig.getLastAppOpenedTime() >= now);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Application.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The next reminder is scheduled about an hour ahead. The delta allows one minute either
        // way.
        assertEquals(now + HOUR, alarm.triggerAtTime, 60000);

        shadowOf(mApp).clearStartedServices();
        // The alarm's saved intent goes to the receiver, which starts AlarmService.
        new AlarmReceiver().onReceive(mApp, shadowOf(alarm.operation).getSavedIntent());
        Intent started = shadowOf(mApp).getNextStartedService();
        assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 1);
        // The first open lies just over 48 hours back and nobody is logged in, so the service
        // posts the register reminder.
        assertEquals(mApp.getString(R.string.register_after_48_hour), text(mNotifications.getNotification(1)));
        // The service schedules another alarm at least an hour on, which keeps the chain going.
        assertTrue(alarms.getNextScheduledAlarm().triggerAtTime >= now + HOUR);
    }

    /** The reminder AlarmService posts for a user created (null: logged out), first and last there so long ago. */
    private String reminder(Long createdAgo, long firstOpenedAgo, long lastOpenedAgo) {
        long now = System.currentTimeMillis();
        // A creation time means logged in. Null means logged out with no creation date.
        mConfig.setIsLogged(createdAgo != null);
        mConfig.setUserCreatedAt(createdAgo == null ? null : date(now - createdAgo));
        mConfig.setFirstAppOpenedTime(now - firstOpenedAgo);
        mConfig.setLastAppOpenedTime(now - lastOpenedAgo);
        // Cancelled first, so a null result means this run posted nothing.
        mManager.cancelAll();
        Robolectric.buildService(AlarmService.class).create().startCommand(0, 1);
        Notification posted = mNotifications.getNotification(1);
        return posted == null ? null : text(posted);
    }

    @Test
    public void remindersFollowTheirTimeWindows() {
        // Each row gives the time since account creation (null when logged out), since first open
        // and since last open, then the expected string id (null for none). Logged out, a first
        // open two days and half an hour back asks to register, but two days less an hour is too
        // early. An account created 30 seconds ago gets the 48-hour upload reminder, while one
        // created two days ago gets none. A last open five days and half an hour back gets the
        // 5-day reminder, but five days and two hours falls outside its window.
        Object[][] cases = {
                {null, 2 * DAY - HOUR, 0L, null},
                {null, 2 * DAY + HOUR / 2, 0L, R.string.register_after_48_hour},
                {30000L, 0L, 0L, R.string.upload_product_48_hours},
                {DAY + HOUR / 2, 0L, 0L, R.string.upload_product_24_hours},
                {DAY + 12 * HOUR + HOUR / 2, 0L, 0L, R.string.upload_product_12_hours},
                {2 * DAY, 0L, 0L, null},
                {null, 0L, 5 * DAY + HOUR / 2, R.string.inactivity_5_days},
                {null, 0L, 15 * DAY + HOUR / 2, R.string.inactivity_15_days},
                {null, 0L, 28 * DAY + HOUR / 2, R.string.inactivity_28_days},
                {null, 0L, 42 * DAY + HOUR / 2, R.string.inactivity_42_days},
                {null, 0L, 5 * DAY + 2 * HOUR, null},
        };
        for (Object[] c : cases) {
            // Resolves the expected id to its string and compares it with what reminder() returns.
            assertEquals(c[3] == null ? null : mApp.getString((Integer) c[3]), reminder((Long) c[0], (Long) c[1], (Long) c[2]));
        }
    }

    @Test
    public void theIntroShowsOnceAfterTheFirstDiscoverLoadAndAgainWhenAsked() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The intro dialog appears only once the first discover load has finished, hence the wait.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AppIntroFirstDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.llDisplaySlides).performClick();
        AppIntroActivity intro = Robolectric.buildActivity(AppIntroActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TextView footer = intro.findViewById(R.id.tvAppIntroFooter);
        // Two footer taps advance the pager to its third page, whose footer text differs. A third
        // tap finishes the intro.
        for (int i = 0; i < 2; i++) {
            footer.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, ((ViewPager) intro.findViewById(R.id.cvpAppIntro)).getCurrentItem());
        assertEquals(intro.getString(R.string.app_intro_footer_3), footer.getText().toString());
        footer.performClick();
        assertTrue(intro.isFinishing());

        // The next start shows no intro, until the settings ask for it again.
        ShadowDialog.reset();
        // A fresh hub waits for the discover grid to load and settle, the point at which the intro
        // would appear.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = next.findViewById(R.id.rvDiscover);
        waitUntil(() -> grid.getAdapter().getItemCount() > 0);
        settle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof AppIntroFirstDialog);
        // The settings reset the intro flag, so the next hub shows the dialog again.
        Robolectric.buildActivity(ConfigurationsActivity.class).setup().get().findViewById(R.id.btnActivateAppIntro).performClick();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AppIntroFirstDialog);
    }

    @Test
    public void helpEntriesOpenTheirPagesFromTheServerAndContactWritesToSupport() throws Exception {
        login(ANA);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // Each pair is a help entry's view id and the page number it passes to DefaultHelp.
        int[][] entries = {{R.id.term, 1}, {R.id.policy, 2}, {R.id.Security, 3}, {R.id.rules, 4}, {R.id.Consejos, 7}};
        for (int[] entry : entries) {
            help.findViewById(entry[0]).performClick();
            Intent page = shadowOf(help).getNextStartedActivity();
            assertEquals(entry[1], page.getIntExtra("webviewHelp", 0));
            DefaultHelp shown = Robolectric.buildActivity(DefaultHelp.class, page).setup().get();
            // The page's URL is fetched directly to check that the server serves it.
            String url = shadowOf((WebView) shown.findViewById(R.id.webview)).getLastLoadedUrl();
            try (okhttp3.Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                assertEquals(200, response.code());
            }
        }
        // Without the Facebook app its page opens in DefaultHelp; Instagram opens its app.
        help.findViewById(R.id.facebook).performClick();
        assertEquals(5, shadowOf(help).getNextStartedActivity().getIntExtra("webviewHelp", 0));
        help.findViewById(R.id.instagram).performClick();
        assertEquals("com.instagram.android", shadowOf(help).getNextStartedActivity().getPackage());

        help.findViewById(R.id.contacto).performClick();
        // The started intent carries the mail intent in EXTRA_INTENT.
        Intent mail = shadowOf(help).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The help screen puts the support address and a subject naming the user's nickname in a
        // mailto URI.
        assertEquals("mailto:" + help.getString(R.string.support_email) + "?subject=Contacto HangApp - Usuario: @ana",
                mail.getData().toString());

        // The side menu's help writes to support with the user's id.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView menu = main.findViewById(R.id.rv_menu);
        // Measuring and laying out the menu binds its rows, so position 5 has a holder.
        menu.measure(0, 0);
        menu.layout(0, 0, 600, 3000);
        menu.findViewHolderForAdapterPosition(5).itemView.performClick();
        // Advances the main looper by 400 ms so that work the menu posted with a delay runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        main.findViewById(R.id.contacto).performClick();
        mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The side menu's contact uses EXTRA_EMAIL and a subject with the user's id, not a mailto
        // URI.
        assertEquals(help.getString(R.string.support_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Contacto HangApp User ID: 2", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
