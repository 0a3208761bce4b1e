/*
 * Robolectric tests drive the cloth detail screen against the local server started before each
 * test, logged in as a visitor, as the owner or not at all. UI actions are checked twice: on
 * screen, and by reading the server back through DiscoverJobsTest.api. Most tests reach the detail
 * through openFromDiscover, which waits for Discover's grid, taps a card and replays the intent
 * MainActivity started for a result into a real ClothActivity. The assertions rest on the server's
 * seed data, where cloth 1 is "Camiseta de rayas" by @ana, and Discover lists five clothes that
 * drop to four after a deletion.
 */
package com.talvetor.hangapp;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.talvetor.hangapp.UI.Fragments.DescubreFragment;
import com.talvetor.hangapp.UI.ProductActivity;
import com.talvetor.hangapp.activities.ChatActivity;
import com.talvetor.hangapp.activities.ClothActivity;
import com.talvetor.hangapp.activities.EditClothActivity;
import com.talvetor.hangapp.adapters.ClothesAdapter;
import com.talvetor.hangapp.models.Cloth;
import com.talvetor.hangapp.views.SelectableSpinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import static com.talvetor.hangapp.DiscoverJobsTest.api;
import static com.talvetor.hangapp.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A cloth opened from Discover, as a visitor and as its owner. */
@RunWith(RobolectricTestRunner.class)
public class ClothJobsTest {

    @Before
    public void setUp() {
        // Each test talks to the server started here; the counts asserted below (one visit, five
        // and then four clothes) hold only if it starts from its seed data.
        TestSupport.server();
    }

    /** Opens Discover and taps the card of the cloth with that name; answers the started detail. */
    static ClothActivity openFromDiscover(MainActivity main, String name) throws Exception {
        RecyclerView grid = main.findViewById(R.id.rvDiscover);
        // The grid fills asynchronously, so the test waits for a first item and then settles
        // pending work before reading the adapter's list.
        waitUntil(() -> grid.getAdapter().getItemCount() > 0);
        TestSupport.settle();
        List<Cloth> clothes = ((ClothesAdapter) grid.getAdapter()).getClothes();
        // Linear search by name; a name missing from the loaded page runs past the end and makes
        // clothes.get throw, so callers must name a cloth on the first page.
        int position = 0;
        while (!clothes.get(position).getName().equals(name)) position++;
        // The view holder exists only once the position is laid out, which is why the scroll is
        // followed by idling the main looper before the lookup.
        grid.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Robolectric only records the start, so the recorded intent is fed to a newly built
        // ClothActivity, and its load is settled before the activity is returned.
        Intent next = shadowOf(main).getNextStartedActivityForResult().intent;
        ClothActivity cloth = Robolectric.buildActivity(ClothActivity.class, next).setup().get();
        TestSupport.settle();
        return cloth;
    }

    /**
     * Reads a TextView's current text as a String, for comparing against expected values.
     */
    private static String text(ClothActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void visitorSeesTheClothAndTogglesItsFavourite() throws Exception {
        TestSupport.login(TestSupport.LUIS);
        ClothActivity cloth = openFromDiscover(Robolectric.buildActivity(MainActivity.class).setup().get(), "Camiseta de rayas");
        // Cost 3 and owner "@ana" come from the seed data for this cloth.
        assertEquals("3", text(cloth, R.id.tvClothHangsCost));
        assertEquals("@ana", text(cloth, R.id.tvClothOwnerNickname));
        // Delayed main-thread work is run for 200 ms before the map fragment is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNotNull(cloth.getSupportFragmentManager().findFragmentById(R.id.fragment_map));
        // The visit was counted on the server.
        assertEquals(1, api("GET", "/api/v1/cloth/1", null, null).getAsJsonObject("data").get("visualizations").getAsInt());
        // The dialog shown last is kept so the assertion proves the image's parent opened a new
        // one rather than finding an older one.
        Dialog before = ShadowDialog.getLatestDialog();
        ((View) cloth.findViewById(R.id.bivClothImage).getParent()).performClick();
        assertNotSame(before, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Another cloth opened over this one leaves this screen's cloth alone.
        Robolectric.buildActivity(ClothActivity.class, new Intent(cloth, ClothActivity.class).putExtra("KEY_CLOTH_ID_EXTRA", 2)).setup();
        // Settling lets the second screen's load finish before the first screen's favourite is
        // tapped.
        TestSupport.settle();
        // The count changes only after the server replies, hence waitUntil; the selected state and
        // the server's favourites list for key-luis (only cloth 1) are then checked.
        cloth.findViewById(R.id.ivClothFavourite).performClick();
        waitUntil(() -> text(cloth, R.id.tvClothFavourites).equals("1"));
        assertTrue(cloth.findViewById(R.id.ivClothFavourite).isSelected());
        JsonArray favourites = api("GET", "/api/v1/favourites", "key-luis", null).getAsJsonArray("data");
        assertEquals(1, favourites.size());
        assertEquals(1, favourites.get(0).getAsJsonObject().get("id").getAsInt());
        // A second tap undoes the first: the count returns to "0" and the server list is empty.
        cloth.findViewById(R.id.ivClothFavourite).performClick();
        waitUntil(() -> text(cloth, R.id.tvClothFavourites).equals("0"));
        assertEquals(0, api("GET", "/api/v1/favourites", "key-luis", null).getAsJsonArray("data").size());
    }

    @Test
    public void visitorSharesReportsAndChats() throws Exception {
        TestSupport.login(TestSupport.LUIS);
        ClothActivity cloth = openFromDiscover(Robolectric.buildActivity(MainActivity.class).setup().get(), "Camiseta de rayas");
        cloth.findViewById(R.id.ivClothShare).performClick();
        // Sharing goes through a chooser, so the real share intent is read from its EXTRA_INTENT.
        Intent share = shadowOf(cloth).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http"));

        ((SelectableSpinner) cloth.findViewById(R.id.acsClothOptions)).setSelection(0);
        // Selecting spinner position 0 starts another chooser whose inner intent is an email; its
        // subject carries the cloth id and a user id.
        Intent report = shadowOf(cloth).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", report.getType());
        assertEquals("Report Prenda: 1 User: 3", report.getStringExtra(Intent.EXTRA_SUBJECT));

        cloth.findViewById(R.id.iClothChatButton).performClick();
        // The chat screen opens only after a server round trip, so the test waits until a start is
        // recorded before taking it.
        waitUntil(() -> shadowOf(cloth).peekNextStartedActivity() != null);
        Intent chat = shadowOf(cloth).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(1, ((com.talvetor.hangapp.models.Chat) chat.getSerializableExtra("KEY_CHAT_EXTRA")).getCloth().getId());
    }

    @Test
    public void ownerEditsAndDeletesAndDiscoverUpdates() throws Exception {
        TestSupport.login(TestSupport.ANA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ClothActivity cloth = openFromDiscover(main, "Camiseta de rayas");
        // For the owner the chat button is disabled.
        assertFalse(cloth.findViewById(R.id.iClothChatButton).isEnabled());

        // Edit opens once the storage permission is granted.
        cloth.findViewById(R.id.ivClothEdit).performClick();
        // Robolectric records the permission request without answering it, so the grant is
        // delivered by hand for the permissions the activity asked for.
        String[] asked = shadowOf(cloth).getLastRequestedPermission().requestedPermissions;
        cloth.onRequestPermissionsResult(100, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(EditClothActivity.class.getName(), shadowOf(cloth).getNextStartedActivityForResult().intent.getComponent().getClassName());

        cloth.findViewById(R.id.ivClothDelete).performClick();
        // Pending transactions are run so the "delete" dialog fragment can be found by its tag.
        cloth.getFragmentManager().executePendingTransactions();
        ((android.app.DialogFragment) cloth.getFragmentManager().findFragmentByTag("delete")).getDialog()
                .findViewById(R.id.tvDeleteProduct).performClick();
        // The delete request is asynchronous; once the activity finishes, its result code is 205
        // and the server answers cloth 1 with an error.
        waitUntil(cloth::isFinishing);
        assertEquals(205, shadowOf(cloth).getResultCode());
        assertTrue(api("GET", "/api/v1/cloth/1", null, null).has("error"));

        // The hub hands the result on and Discover loads again, without the deleted cloth.
        shadowOf(main).receiveResult(new Intent(main, ClothActivity.class), 205, null);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = main.findViewById(R.id.rvDiscover);
        waitUntil(() -> grid.getAdapter().getItemCount() == 4);
    }

    @Test
    public void legacyDiscoverListsAndLegacyDetailKnowsItsOwner() throws Exception {
        TestSupport.login(TestSupport.LUIS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // commitNow attaches the legacy fragment at once, so its grid can be found on the next
        // line.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.mainContent, new DescubreFragment()).commitNow();
        RecyclerView grid = main.findViewById(R.id.rvDiscover);
        waitUntil(() -> grid.getAdapter().getItemCount() == 5);
        // Opening the legacy screen leaves no user latitude stored in Config.
        assertNull(new Config(main).getUserLatitude());

        // The legacy detail takes a whole Cloth under "producto", built here from the server's
        // JSON; the same intent serves both logins below.
        Intent intent = new Intent().putExtra("producto", Cloth.fromJson(api("GET", "/api/v1/cloth/1", null, null).get("data").toString()));
        ProductActivity visitor = Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
        visitor.findViewById(R.id.newChat).performClick();
        waitUntil(() -> shadowOf(visitor).peekNextStartedActivity() != null);
        assertEquals(ChatActivity.class.getName(), shadowOf(visitor).getNextStartedActivity().getComponent().getClassName());
        // ProductActivity reads the logged-in user when it is built, so logging in as Ana before
        // building it makes the owner's screen.
        TestSupport.login(TestSupport.ANA);
        ProductActivity owner = Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
        assertFalse(owner.findViewById(R.id.newChat).isEnabled());
    }

    @Test
    public void aMissingClothShowsNotFound() throws Exception {
        // Id 999 has no cloth on the server; after settling, the latest dialog must be a
        // MaterialDialog showing the not-found string.
        Intent intent = new Intent().putExtra("KEY_CLOTH_ID_EXTRA", 999);
        ClothActivity cloth = Robolectric.buildActivity(ClothActivity.class, intent).setup().get();
        TestSupport.settle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(cloth.getString(R.string.error_not_found), dialog.getContentView().getText().toString());
    }
}
