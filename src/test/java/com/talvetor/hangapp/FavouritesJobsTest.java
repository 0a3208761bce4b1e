/*
 * Drives the hub on Robolectric against the local server to check favourites end to end. A heart
 * click on the first Discover card adds one favourite, a second is added straight through the
 * server, and the Favourites tab then lists both, keeps them through a failed refresh and removes
 * both after two confirmed dialogs. firstHeart is the shared step that waits for a grid's first
 * row and returns its heart button. The logged-out case checks that a heart click opens the login
 * screen and leaves the heart unselected.
 */
package com.talvetor.hangapp;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.talvetor.hangapp.activities.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.FormBody;

import static com.talvetor.hangapp.DiscoverJobsTest.api;
import static com.talvetor.hangapp.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** A heart on a Discover card adds a favourite, the Favourites tab lists it and removes it. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesJobsTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    /**
     * Rows arrive from the server asynchronously, so this polls until the grid has at least one
     * child; before that getChildAt(0) would return null. It returns the heart of the first
     * laid-out child, which is what a user would tap first.
     */
    private static View firstHeart(MainActivity activity, int gridId) throws Exception {
        RecyclerView grid = activity.findViewById(gridId);
        waitUntil(() -> grid.getChildCount() > 0);
        return grid.getChildAt(0).findViewById(R.id.ibClothFavourite);
    }

    @Test
    public void heartAddsAFavouriteThatTheTabListsAndRemoves() throws Exception {
        TestSupport.login(TestSupport.LUIS);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        firstHeart(activity, R.id.rvDiscover).performClick();
        // The click's request runs in the background, so the server's list for luis is polled
        // until it holds exactly one entry.
        waitUntil(() -> api("GET", "/api/v1/favourites", "key-luis", null).getAsJsonArray("data").size() == 1);
        int first = api("GET", "/api/v1/favourites", "key-luis", null).getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsInt();
        // Chooses the second cloth from the id read above: if that id is 5, cloth 1 is posted,
        // otherwise cloth 5. This way the Favourites tab later holds two entries.
        api("POST", "/api/v1/favourite", "key-luis", new FormBody.Builder().add("cloth_id", first == 5 ? "1" : "5").build());

        activity.showTab(MainActivity.TAB_FAVOURITES);
        // Drains the main looper so the tab's fragment transaction and its first load start before
        // the list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.rvFavourites);
        // The heart of row 0 is captured now and clicked later, after the failed refresh, so the
        // first removal goes through that same row.
        View heart = firstHeart(activity, R.id.rvFavourites);
        // A refresh that fails ends and keeps the favourites shown.
        new Config(activity).setUserApiKey("expired");
        // The stored key was just replaced, so this pull-to-refresh fails. The asserts then check
        // that the spinner stops and both rows stay.
        SmartRefreshLayout refresh = DiscoverJobsTest.content(activity).getView().findViewById(R.id.refreshLayout);
        refresh.autoRefresh();
        TestSupport.settle();
        assertFalse(refresh.isRefreshing());
        assertEquals(2, list.getAdapter().getItemCount());
        // Puts luis's key back so the two removals below are sent as him.
        new Config(activity).setUserApiKey("key-luis");
        // Both removals are confirmed before either answer arrives.
        heart.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        list.getChildAt(1).findViewById(R.id.ibClothFavourite).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The adapter is polled rather than the server, so the list must drop both rows by itself.
        // The empty view and the server's empty list then show that both deletions arrived.
        waitUntil(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llEmptyView).getVisibility());
        assertEquals(0, api("GET", "/api/v1/favourites", "key-luis", null).getAsJsonArray("data").size());
    }

    @Test
    public void heartOpensLoginWhenLoggedOut() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View heart = firstHeart(activity, R.id.rvDiscover);
        heart.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(heart.isSelected());
    }
}
