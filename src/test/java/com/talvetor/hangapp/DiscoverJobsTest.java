/*
 * Robolectric tests drive MainActivity's side menu and the Discover grid against a local server.
 * They check paging, pull to refresh after refused requests, the distance label and the gender
 * filter. The api helper calls the server directly over OkHttp, both to set up data and to read
 * results, and ClothJobsTest reuses it. Row, grid and later wrap the scroll, wait and idle steps
 * the asynchronous UI needs. Counts such as 5, 20 and 25 follow from the seed's five clothes plus
 * twentyMoreClothes and a page size of 20.
 */
package com.talvetor.hangapp;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.talvetor.hangapp.UI.ConsigueHangers;
import com.talvetor.hangapp.UI.Fragments.AyudaFragment;
import com.talvetor.hangapp.UI.Fragments.CotillaDeArmariosFragment;
import com.talvetor.hangapp.UI.Fragments.DescubreFragment;
import com.talvetor.hangapp.UI.Fragments.InviteFriendFragment;
import com.talvetor.hangapp.activities.LoginActivity;
import com.talvetor.hangapp.activities.ProfileActivity;
import com.talvetor.hangapp.fragments.BlogFragment;
import com.talvetor.hangapp.fragments.DiscoverFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static com.talvetor.hangapp.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The side menu's rows and header, and Discover's grid, paging, refresh, distance and filters. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverJobsTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    /** Calls the local server as another client would (body null: GET). */
    static JsonObject api(String method, String path, String key, RequestBody body) throws Exception {
        // OkHttp's method() rejects a GET with a body and a POST without one, so callers pass null
        // exactly for GET.
        Request.Builder request = new Request.Builder().url(Constants.SERVER_URL + path).method(method, body);
        // The key header is sent only when a key is given; calls without one are anonymous.
        if (key != null) request.header("X-Authorization", key);
        // The response is closed by try-with-resources; a body that is not a JSON object makes the
        // parse throw.
        try (okhttp3.Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /**
     * Returns the fragment now shown in the main content area, or null if none.
     */
    static Fragment content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.mainContent);
    }

    private static void later() {
        // Runs main-looper work scheduled up to 400 ms ahead, so delayed navigation after a tap
        // has happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private static View row(MainActivity activity, int position) {
        RecyclerView menu = activity.findViewById(R.id.rv_menu);
        // Menu rows are recycled, so the row is scrolled into view and laid out before its holder
        // is read; an unbound position gives a null holder.
        menu.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return menu.findViewHolderForAdapterPosition(position).itemView;
    }

    private static RecyclerView grid(MainActivity activity) throws Exception {
        RecyclerView grid = activity.findViewById(R.id.rvDiscover);
        // Waits until the grid's adapter holds at least one cloth.
        waitUntil(() -> grid.getAdapter().getItemCount() > 0);
        return grid;
    }

    @Test
    public void sideMenuRowsOpenTheirScreens() throws Exception {
        TestSupport.login(TestSupport.ANA);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Indexes match menu rows; row 1 is skipped, and row 3 starts an activity instead of
        // swapping the fragment.
        Class<?>[] screens = {DiscoverFragment.class, CotillaDeArmariosFragment.class, BlogFragment.class,
                ConsigueHangers.class, InviteFriendFragment.class, AyudaFragment.class};
        for (int row = 0; row < screens.length; row++) {
            if (row == 1) continue;
            row(activity, row).performClick();
            later();
            if (row == 3) {
                assertEquals(ConsigueHangers.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            } else {
                assertTrue(screens[row].getSimpleName(), screens[row].isInstance(content(activity)));
            }
        }
        // The blog row shows a WebView whose last loaded URL must be the blog_url string.
        row(activity, 2).performClick();
        later();
        assertEquals(activity.getString(R.string.blog_url), shadowOf((android.webkit.WebView) content(activity).getView()).getLastLoadedUrl());
        activity.findViewById(R.id.imageAvatar).performClick();
        later();
        assertEquals(ProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedOutMenuOffersLoginAndNoInvitation() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Logged out, row 4 leaves Discover in place.
        row(activity, 4).performClick();
        later();
        assertTrue(content(activity) instanceof DiscoverFragment);
        // The last row is the logo, with no title.
        assertEquals("", ((TextView) row(activity, 6).findViewById(R.id.menuView)).getText().toString());
        // The login button answers a touch-down event, so an ACTION_DOWN is dispatched rather than
        // a click.
        activity.findViewById(R.id.botonLogin).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        later();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** 20 more clothes of Luis's, so that Discover takes two pages. */
    private static void twentyMoreClothes() throws Exception {
        // Twenty POSTs under Luis's key, all at one location, take the server from five clothes to
        // twenty-five.
        for (int i = 0; i < 20; i++) {
            api("POST", "/api/v1/cloth", "key-luis", new FormBody.Builder().add("name", "Prenda " + i)
                    .add("latitude", "39.47").add("longitude", "-0.37").build());
        }
    }

    @Test
    public void discoverPagesOnScrollAndShowsTheDistance() throws Exception {
        twentyMoreClothes();
        // The location is stored before MainActivity is built, so the first page is computed from
        // it.
        Config config = new Config(RuntimeEnvironment.getApplication());
        config.setUserLatitude("40.5");
        config.setUserLongitude("-3.7");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = grid(activity);
        TestSupport.settle();
        // The first page holds 20 of the 25 clothes.
        assertEquals(20, grid.getAdapter().getItemCount());
        // The nearest cloth comes first: Ana's striped T-shirt, 8.9 km away.
        assertEquals(activity.getString(R.string.show_products_distance, 8.9),
                ((TextView) activity.findViewById(R.id.tvClothDistanceText)).getText().toString());
        // Scrolling to the last item asks for the next page, which adds the remaining 5.
        grid.scrollToPosition(19);
        waitUntil(() -> grid.getAdapter().getItemCount() == 25);
    }

    @Test
    public void legacyDiscoverHidesItsLoaderAfterARefusedPageAndAsksForItAgain() throws Exception {
        twentyMoreClothes();
        TestSupport.login(TestSupport.LUIS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.mainContent, new DescubreFragment()).commitNow();
        RecyclerView grid = main.findViewById(R.id.rvDiscover);
        waitUntil(() -> grid.getAdapter().getItemCount() == 20);
        // With an expired key the next page is refused, and the loader must end up hidden.
        new Config(main).setUserApiKey("expired");
        grid.scrollBy(0, 100000);
        TestSupport.settle();
        assertEquals(View.GONE, main.findViewById(R.id.loading).getVisibility());
        new Config(main).setUserApiKey("key-luis");
        // A small scroll up and then down again makes the grid ask for the page again, which the
        // restored key now allows.
        grid.scrollBy(0, -100);
        grid.scrollBy(0, 100000);
        waitUntil(() -> grid.getAdapter().getItemCount() == 25);
    }

    @Test
    public void pullToRefreshWorksAgainAfterAFailure() throws Exception {
        // Logging in with an expired key makes the first load and refresh fail; the refresh must
        // still end.
        TestSupport.login(TestSupport.LUIS.replace("key-luis", "expired"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        SmartRefreshLayout refresh = activity.findViewById(R.id.refreshLayout);
        refresh.autoRefresh();
        TestSupport.settle();
        assertFalse(refresh.isRefreshing());
        new Config(activity).setUserApiKey("key-luis");
        // With the valid key restored, the refresh loads all five clothes.
        refresh.autoRefresh();
        assertEquals(5, grid(activity).getAdapter().getItemCount());
        TestSupport.settle();
        // A refresh that fails keeps the clothes shown.
        new Config(activity).setUserApiKey("expired");
        refresh.autoRefresh();
        TestSupport.settle();
        assertEquals(5, grid(activity).getAdapter().getItemCount());
    }

    @Test
    public void filtersReloadDiscoverWithTheChosenGender() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        grid(activity);
        activity.findViewById(R.id.ivFilters).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.cbDiscoverFilterGenderFemale)).setChecked(false);
        dialog.findViewById(R.id.llDiscoverFilterAction).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("mu", new Config(activity).getDiscoverFilterGender());
        shadowOf(Looper.getMainLooper()).idle();
        // Luis's jeans (men) and trainers (unisex).
        RecyclerView grid = grid(activity);
        TestSupport.settle();
        // After the reload, only Luis's two matching clothes remain.
        assertEquals(2, grid.getAdapter().getItemCount());
    }
}
