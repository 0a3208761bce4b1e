/*
 * Drives the hub's side menu against the local server. It covers the closets list of users with
 * its nickname search and paging, and that its loader hides when the tab changes. It also covers
 * the invite-friends screen with its code, invited list and share texts, and the earn-hangers
 * screen, where each promotion adds two hangers once and a second use is refused. menuRow builds
 * the hub and clicks a menu row by position; tests then read the shown fragment or the started
 * activity. closetsScrolledToTheEnd first registers 21 extra users so the closets need two pages.
 */
package com.talvetor.hangapp;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talvetor.hangapp.UI.ConsigueHangers;
import com.talvetor.hangapp.UI.PublicProfileActivity;
import com.talvetor.hangapp.models.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static com.talvetor.hangapp.ProfileJobsTest.api;
import static com.talvetor.hangapp.ProfileJobsTest.text;
import static com.talvetor.hangapp.TestSupport.ANA;
import static com.talvetor.hangapp.TestSupport.login;
import static com.talvetor.hangapp.TestSupport.settle;
import static com.talvetor.hangapp.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Other users' closets, inviting friends and earning hangers. */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    /** The hub with the side menu's row at this position chosen. */
    private static ActivityController<MainActivity> menuRow(int position) throws Exception {
        // The menu is measured and laid out by hand at 600 by 3000 so every row has a view holder;
        // otherwise findViewHolderForAdapterPosition returns null. After the click the looper is
        // advanced 400 ms and settled so the row's action has run. The controller is returned so
        // callers can drive the lifecycle, as the hangers test does with pause and resume.
        ActivityController<MainActivity> hub = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView menu = hub.get().findViewById(R.id.rv_menu);
        menu.measure(0, 0);
        menu.layout(0, 0, 600, 3000);
        menu.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        settle();
        return hub;
    }

    private static void search(MainActivity main, String nickname) {
        EditText field = main.findViewById(R.id.cotillaSearch);
        field.setText(nickname);
        // Sends the search action as the keyboard's search key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static String sharedText(MainActivity main) {
        // Shares go through a chooser, so the text is on the intent wrapped in EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void closetsListTheUsersFindOneByNicknameAndOpenTheirProfile() throws Exception {
        login(ANA);
        MainActivity main = menuRow(1).get();
        RecyclerView closets = main.findViewById(R.id.cotillaRV);
        // The server starts with four users; "uis" then matches only luis.
        waitUntil(() -> closets.getAdapter().getItemCount() == 4);
        closets.measure(0, 0);
        closets.layout(0, 0, 1000, 2000);
        search(main, "uis");
        waitUntil(() -> closets.getAdapter().getItemCount() == 1);
        // Laid out again after the adapter changed, so position 0 has a holder bound to luis.
        closets.measure(0, 0);
        closets.layout(0, 0, 1000, 2000);
        // The row reused for luis, who has no biography, shows none.
        assertEquals("", ((TextView) closets.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bio)).getText().toString());
        closets.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PublicProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("luis", ((User) next.getSerializableExtra("user")).getNickname());
    }

    /** The closets with 21 more users, so two pages, scrolled to the end of the first. */
    private static MainActivity closetsScrolledToTheEnd() throws Exception {
        // Each amigo registers by email, getting an API key, then sets a nickname with it. With
        // the four existing users that makes 25: a first page of 20 and a second of 5.
        for (int i = 0; i < 21; i++) {
            String key = api("POST", "api/v2/auth/register/email", null, "name", "Amigo", "email", "amigo" + i + "@local.test",
                    "password", "secret1").getAsJsonObject("data").get("apiKey").getAsString();
            api("POST", "api/v2/auth/register", key, "nickname", "amigo" + i);
        }
        login(ANA);
        MainActivity main = menuRow(1).get();
        RecyclerView closets = main.findViewById(R.id.cotillaRV);
        waitUntil(() -> closets.getAdapter().getItemCount() == 20);
        // Scrolls to the end of the first page, which asks for the second, and returns without
        // waiting for it.
        closets.scrollBy(0, 100000);
        return main;
    }

    @Test
    public void closetsPageOnScrollAndSoDoesASearch() throws Exception {
        MainActivity main = closetsScrolledToTheEnd();
        RecyclerView closets = main.findViewById(R.id.cotillaRV);
        // 20 + 5 once the second page arrives.
        waitUntil(() -> closets.getAdapter().getItemCount() == 25);

        // The list is at its end, so the search's second page follows its first; it keeps the
        // query: the 21 amigos, none of the others.
        search(main, "amigo");
        // Waits for at least 21 rows, then settles so any further page would have landed before
        // the exact count of 21 is checked.
        waitUntil(() -> closets.getAdapter().getItemCount() >= 21);
        settle();
        assertEquals(21, closets.getAdapter().getItemCount());
    }

    @Test
    public void leavingTheClosetsWhileAPageLoadsHidesItsLoader() throws Exception {
        MainActivity main = closetsScrolledToTheEnd();
        // The second page is still in flight, so its loader is visible.
        assertEquals(View.VISIBLE, main.findViewById(R.id.loading).getVisibility());
        main.showTab(MainActivity.TAB_DISCOVER);
        // Runs the tab switch at once, so the closets fragment leaves while its page is still
        // loading.
        main.getSupportFragmentManager().executePendingTransactions();
        waitUntil(() -> main.findViewById(R.id.loading).getVisibility() == View.GONE);
    }

    @Test
    public void inviteFriendsSharesTheCodeAndListsTheInvited() throws Exception {
        login(ANA);
        MainActivity main = menuRow(4).get();
        // Ana's invite code; luis is the one user she invited.
        assertEquals("ANA", text(main, R.id.codigo_invitar));
        ListView invited = main.findViewById(R.id.list_invitados);
        waitUntil(() -> invited.getAdapter().getCount() == 1);
        assertEquals("Invitación Luis Pérez",
                ((TextView) invited.getAdapter().getView(0, null, invited).findViewById(R.id.nombre_invitado)).getText().toString());
        main.findViewById(R.id.imageShare).performClick();
        assertTrue(sharedText(main).endsWith("con este código: ANA"));
        main.findViewById(R.id.shareHangapp).performClick();
        assertEquals(main.getString(R.string.share_app_text), sharedText(main));
    }

    @Test
    public void earnHangersAppliesEachPromotionOnce() throws Exception {
        login(ANA);
        ActivityController<MainActivity> hub = menuRow(3);
        ConsigueHangers earn = Robolectric.buildActivity(ConsigueHangers.class,
                shadowOf(hub.get()).getNextStartedActivity()).setup().get();
        earn.findViewById(R.id.boton_facebook).performClick();
        // Ana starts at 20 hangers; each promotion adds 2, so 22 after the first and 24 after the
        // second, in the stored count and on the server.
        waitUntil(() -> "22".equals(new Config(earn).getUserHangs()));
        earn.findViewById(R.id.boton_video).performClick();
        waitUntil(() -> "24".equals(new Config(earn).getUserHangs()));
        assertEquals(24, api("GET", "api/v1/user", "key-ana").getAsJsonObject("data").get("hangs").getAsInt());

        // A promotion already used is refused and the hangers stay as they are.
        ShadowDialog.reset();
        // The shadow's dialog record was reset just before, so the wait counts only the two
        // dialogs shown for this refused click.
        earn.findViewById(R.id.boton_video).performClick();
        waitUntil(() -> ShadowDialog.getShownDialogs().size() == 2);
        assertEquals("24", new Config(earn).getUserHangs());
        assertEquals(24, api("GET", "api/v1/user", "key-ana").getAsJsonObject("data").get("hangs").getAsInt());

        // Back on the hub, the side menu shows the new count.
        hub.pause().resume();
        // Pausing and resuming the hub makes it show the stored count in the side menu.
        assertEquals("24", text(hub.get(), R.id.userHangers));
    }
}
