/*
 * What the tests share: the local server from stubs/server, started once and brought back to its
 * seed data for each test, a wait that runs the main looper until replies from the server have
 * arrived, and a log-in as one of the seed users.
 */
package com.talvetor.hangapp;

import android.os.Looper;

import com.talvetor.hangapp.activities.ChatActivity;
import com.talvetor.hangapp.fragments.AlertsFragment;
import com.talvetor.hangapp.fragments.ChatsFragment;
import com.talvetor.hangapp.fragments.DiscoverFragment;
import com.talvetor.hangapp.fragments.FavouritesFragment;
import com.talvetor.hangapp.models.User;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import localserver.LocalServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public final class TestSupport {

    private static LocalServer sServer;

    private TestSupport() {}

    public static LocalServer server() {
        // Retrofit and OkHttp take Android's ways (callbacks on the main thread) only on Dalvik.
        System.setProperty("java.vm.name", "Dalvik");
        if (sServer == null) sServer = LocalServer.start(8765, 8766);
        sServer.reset();
        // Screens that an earlier test left open keep their "on screen" flags.
        ChatsFragment.sActive = AlertsFragment.sActive = DiscoverFragment.sActive = FavouritesFragment.sActive = ChatActivity.sActive = false;
        return sServer;
    }

    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Lets replies that are on their way arrive, for the cases where nothing else is awaited. */
    public static void settle() throws Exception {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    public static final String ANA = "{\"id\":2,\"nickname\":\"ana\",\"name\":\"Ana\",\"apiKey\":\"key-ana\",\"hangs\":20,\"verified\":true}";
    public static final String LUIS = "{\"id\":3,\"nickname\":\"luis\",\"name\":\"Luis\",\"apiKey\":\"key-luis\",\"hangs\":5}";

    /** Logs in as a seed user (ANA, LUIS) the way the app stores a session. */
    public static User login(String userJson) {
        User user = User.fromJson(userJson);
        user.login(new Config(RuntimeEnvironment.getApplication()));
        return user;
    }
}
