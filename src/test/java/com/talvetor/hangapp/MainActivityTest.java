/*
 * Checks the hub activity on Robolectric against the local server. Logged out, it opens on the
 * Discover fragment with a filled grid, a seven-row side menu and the login buttons, and a tap on
 * a tab that needs a user starts LoginActivity while Discover stays. A logged-in user sees the
 * chat badge, switches tabs, sees their nickname and opens their own profile from the header
 * avatar. content() reads the fragment in R.id.mainContent, so each tab switch is checked by the
 * type it returns.
 */
package com.talvetor.hangapp;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.talvetor.hangapp.activities.LoginActivity;
import com.talvetor.hangapp.activities.ProfileActivity;
import com.talvetor.hangapp.fragments.ChatsFragment;
import com.talvetor.hangapp.fragments.DiscoverFragment;
import com.talvetor.hangapp.fragments.FavouritesFragment;
import com.talvetor.hangapp.models.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.talvetor.hangapp.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app opens on the hub, whose bottom bar and side menu lead to the other screens. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    /**
     * Returns whatever fragment currently sits in mainContent. Callers idle the main looper first,
     * because a pending transaction would otherwise leave the previous fragment in place.
     */
    private Fragment content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.mainContent);
    }

    @Test
    public void startsOnDiscoverWithTheServersClothes() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(content(activity) instanceof DiscoverFragment);
        RecyclerView grid = activity.findViewById(R.id.rvDiscover);
        // The clothes come from the server asynchronously, so the adapter count is polled instead
        // of read once.
        waitUntil(() -> grid.getAdapter().getItemCount() > 0);
        RecyclerView menu = activity.findViewById(R.id.rv_menu);
        assertEquals(7, menu.getAdapter().getItemCount());
        // Logged out, the header offers log-in and register.
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.layoutBotonesLogin).getVisibility());
    }

    @Test
    public void tabsThatNeedAUserOpenLoginWhenLoggedOut() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((android.view.View) activity.findViewById(R.id.misfavIcon).getParent()).performClick();
        // The click above lands on the favourites icon's parent view. With no user logged in, the
        // next started activity must be the login screen.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The refused tab leaves the content unchanged, so Discover is still shown.
        assertTrue(content(activity) instanceof DiscoverFragment);
    }

    @Test
    public void loggedInUserSwitchesTabsAndSeesBadges() throws Exception {
        TestSupport.login(TestSupport.ANA);
        // One chat notification is stored before the activity is built, so the badge shows "1" as
        // soon as the hub is created.
        new Config(RuntimeEnvironment.getApplication()).addChatNotification();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("1", ((TextView) activity.findViewById(R.id.tvChatsBadge)).getText().toString());
        activity.showTab(MainActivity.TAB_FAVOURITES);
        // Runs the tab's fragment transaction so content() returns the new fragment.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(content(activity) instanceof FavouritesFragment);
        activity.showTab(MainActivity.TAB_CHATS);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(content(activity) instanceof ChatsFragment);
        assertEquals("@ana", ((TextView) activity.findViewById(R.id.textUserNick)).getText().toString());
        // The header's avatar opens the own profile.
        activity.findViewById(R.id.imageAvatar).performClick();
        // Advances the looper 400 ms so any delayed start from the avatar click has run before the
        // started intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The extra holds the logged-in user, ana, whose id on this server is 2.
        assertEquals(2, ((User) profile.getSerializableExtra("KEY_USER_EXTRA")).getId());
    }
}
