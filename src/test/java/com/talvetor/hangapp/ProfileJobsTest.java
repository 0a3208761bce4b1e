/*
 * Exercises ProfileActivity and PublicProfileActivity with Robolectric against the local server.
 * It covers the own profile's counters, clothes grid, paging and links, and picking, cropping and
 * uploading a new avatar once storage permission is given. For other users it covers following and
 * unfollowing, sharing, a follow the server refuses, the legacy profile's paging, confirmed
 * unfollow and error path, and opening a user's reviews. Tests seed data through api as other
 * users would, drive the screen, then poll with waitUntil until the UI or the server agrees. The
 * static helpers api, followers, next and text are also imported by other test classes.
 */
package com.talvetor.hangapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talvetor.hangapp.UI.ConfigurationsActivity;
import com.talvetor.hangapp.UI.ConsigueHangers;
import com.talvetor.hangapp.UI.InviteFriendActivity;
import com.talvetor.hangapp.UI.PublicProfileActivity;
import com.talvetor.hangapp.UI.ValoracionesActivity;
import com.talvetor.hangapp.activities.ClothActivity;
import com.talvetor.hangapp.activities.HelpActivity;
import com.talvetor.hangapp.activities.ProfileActivity;
import com.talvetor.hangapp.activities.UploadClothActivity;
import com.talvetor.hangapp.models.User;
import com.talvetor.hangapp.utils.PermissionsHelper;
import com.talvetor.hangapp.views.SelectableSpinner;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static com.talvetor.hangapp.TestSupport.ANA;
import static com.talvetor.hangapp.TestSupport.LUIS;
import static com.talvetor.hangapp.TestSupport.login;
import static com.talvetor.hangapp.TestSupport.settle;
import static com.talvetor.hangapp.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The own profile and other users' profiles (follow, share, avatar) and a user's reviews. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    /** Asks the local server directly, as another user of the app would, and returns its answer. */
    static JsonObject api(String method, String path, String key, String... form) throws IOException {
        // form holds alternating names and values, so it must have an even length; an odd count
        // throws ArrayIndexOutOfBoundsException on form[i + 1]. GET is sent with a null body
        // because OkHttp rejects a body on GET. Every other method gets the built form, empty when
        // no pairs are passed. The path is appended to Constants.BASE_URL as given.
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < form.length; i += 2) body.add(form[i], form[i + 1]);
        Request.Builder request = new Request.Builder().url(Constants.BASE_URL + path)
                .method(method, method.equals("GET") ? null : body.build());
        // With a null key the request goes out unauthenticated, as a public read does.
        if (key != null) request.header("X-Authorization", key);
        try (okhttp3.Response response = new OkHttpClient().newCall(request.build()).execute()) {
            // The response is closed by the try-with-resources. The body must be a JSON object; an
            // array or plain text makes getAsJsonObject throw.
            return new JsonParser().parse(response.body().string()).getAsJsonObject();
        }
    }

    static int followers(int userId) throws IOException {
        // Reads a user's public follower count with no key. The follow tests poll it to learn when
        // a click has reached the server.
        return api("GET", "api/v1/user/" + userId, null).getAsJsonObject("data").get("followers").getAsInt();
    }

    static String next(Activity activity) {
        // Pops the next started intent from the activity's shadow queue, so each call consumes
        // one. If nothing was started, the null intent throws NullPointerException.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    static String text(Activity activity, int id) {
        // Throws ClassCastException if the view with that id is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ProfileActivity profile(User user) {
        // Builds and fully starts ProfileActivity with the user under KEY_USER_EXTRA, the same
        // extra that MainActivity's avatar click sends.
        return Robolectric.buildActivity(ProfileActivity.class, new Intent().putExtra("KEY_USER_EXTRA", user)).setup().get();
    }

    private static RecyclerView grid(Activity activity) {
        return activity.findViewById(R.id.rvUserClothes);
    }

    /** Runs the main looper past the profile's short delay before it shows a page of clothes. */
    private static void clothesShown(Activity activity, int count) throws Exception {
        // Each poll advances the main looper 200 ms, so the delayed page display can run before
        // the adapter count is checked. The match is exact, so a caller's count also checks that
        // no extra rows appeared.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return grid(activity).getAdapter().getItemCount() == count;
        });
    }

    @Test
    public void ownProfileFromTheSideMenuShowsTheUserAndLeadsOn() throws Exception {
        login(ANA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tapping the side menu's user block opens the own profile. The looper is advanced 300 ms
        // and the captured intent is then used to build the real ProfileActivity.
        main.findViewById(R.id.dataUser).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The upload tile, then ana's two clothes on sale; the counters come from the server.
        clothesShown(profile, 3);
        assertEquals("MI PERFIL", text(profile, R.id.tvToolbarTitle));
        assertEquals("20", text(profile, R.id.tvProfileHangers));
        assertEquals("1", text(profile, R.id.tvProfileFollowed));
        assertEquals(profile.getString(R.string.verified_profile), text(profile, R.id.tvProfileVerified));
        // On the own profile the follow button is hidden.
        assertEquals(View.GONE, profile.findViewById(R.id.ivFollowProfile).getVisibility());

        // Position 0 of the own grid is the upload tile, so its click must start
        // UploadClothActivity.
        grid(profile).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(UploadClothActivity.class.getName(), next(profile));
        profile.findViewById(R.id.ivProfileInviteFriends).performClick();
        assertEquals(InviteFriendActivity.class.getName(), next(profile));
        profile.findViewById(R.id.ivProfileEarnHangers).performClick();
        assertEquals(ConsigueHangers.class.getName(), next(profile));
        SelectableSpinner options = profile.findViewById(R.id.acsProfileOptions);
        // Position 0 of the options spinner opens settings and position 1 opens help. Each
        // selection starts an activity that next() pops in turn.
        options.setSelection(0);
        assertEquals(ConfigurationsActivity.class.getName(), next(profile));
        options.setSelection(1);
        assertEquals(HelpActivity.class.getName(), next(profile));
    }

    @Test
    public void ownClothesPageOnScrollAndPullToRefreshStartsAgain() throws Exception {
        // Adds 20 clothes to ana's two, giving 22. The first page shows the upload tile plus 20
        // (21 rows), the second page adds the last 2 (23), and a refresh goes back to 21.
        for (int i = 0; i < 20; i++) api("POST", "api/v1/cloth", "key-ana", "name", "Prenda " + i, "hangs_cost", "1");
        ProfileActivity profile = profile(login(ANA));
        clothesShown(profile, 21);
        // Scrolling far past the end reaches the last row, which asks for the next page.
        grid(profile).scrollBy(0, 100000);
        clothesShown(profile, 23);
        ((com.scwang.smartrefresh.layout.api.RefreshLayout) profile.findViewById(R.id.refreshLayout)).autoRefresh();
        // After the refresh only the first page is shown again: the tile plus 20 clothes.
        clothesShown(profile, 21);
    }

    @Test
    public void newAvatarFromTheGalleryIsCroppedAndUploadedOnceThePermissionIsGiven() throws Exception {
        ProfileActivity profile = profile(login(ANA));
        // The avatar stored before the change; the wait at the end polls until the stored value
        // differs from it.
        String oldAvatar = new Config(profile).getUserAvatar();
        profile.findViewById(R.id.ivEditProfileImage).performClick();
        RecyclerView choices = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        // A dialog's list has no size under Robolectric until it is measured and laid out, and
        // findViewHolderForAdapterPosition returns null without laid-out rows.
        choices.measure(0, 0);
        choices.layout(0, 0, 500, 500);
        // Position 1 of the dialog's choices is the gallery.
        choices.findViewHolderForAdapterPosition(1).itemView.performClick();

        // The permission is asked for; the gallery opens only once the answer comes back to the activity.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(profile).getNextStartedActivity().getAction());
        // Until the permission answer arrives, nothing else has been started, so the queue is now
        // empty.
        assertNull(shadowOf(profile).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionsHelper.STORAGE_PERMISSION);
        // Delivers the permission answer to the activity by hand with request code 100 and two
        // results of 0, which is PackageManager.PERMISSION_GRANTED. The gallery chooser is started
        // only in response.
        profile.onRequestPermissionsResult(100, PermissionsHelper.STORAGE_PERMISSION, new int[]{0, 0});
        Intent gallery = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());

        File picked = new File(profile.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // Writes a real 60 by 40 PNG so the cropper has an image it can decode.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returns the file as the gallery's result; the profile answers by starting the cropper,
        // whose intent is popped next.
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(profile).getNextStartedActivity();
        // Runs CropImageActivity for real and hands its result code and intent back to the
        // profile, which then uploads the crop.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        shadowOf(profile).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        // Polls until the stored avatar changes, then checks it equals the avatar the server now
        // reports for ana.
        waitUntil(() -> !oldAvatar.equals(new Config(profile).getUserAvatar()));
        assertEquals(new Config(profile).getUserAvatar(),
                api("GET", "api/v1/user", "key-ana").getAsJsonObject("data").get("avatar").getAsString());
    }

    @Test
    public void anotherUsersProfileFollowsUnfollowsSharesAndOpensTheirClothes() throws Exception {
        login(LUIS);
        // Builds ana's User from the server's own JSON, so the profile gets her real id, 2.
        User ana = User.fromJson(api("GET", "api/v1/user/2", "key-luis").get("data").toString());
        ProfileActivity profile = profile(ana);
        // On another user's profile there is no upload tile, so ana's two clothes make two rows.
        clothesShown(profile, 2);
        assertEquals("PERFIL", text(profile, R.id.tvToolbarTitle));
        View follow = profile.findViewById(R.id.ivFollowProfile);
        assertFalse(follow.isSelected());

        follow.performClick();
        // Each click is confirmed by polling the server's count. The selected state and the
        // followers label must then match it: 1, then back to 0.
        waitUntil(() -> followers(2) == 1);
        assertTrue(follow.isSelected());
        assertEquals("1", text(profile, R.id.tvProfileFollowers));
        follow.performClick();
        waitUntil(() -> followers(2) == 0);
        assertFalse(follow.isSelected());
        assertEquals("0", text(profile, R.id.tvProfileFollowers));

        profile.findViewById(R.id.ivProfileShare).performClick();
        Intent chooser = shadowOf(profile).getNextStartedActivity();
        // The share opens a chooser, so the text is read from the intent wrapped in its
        // EXTRA_INTENT.
        String message = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(message, message.startsWith("Mira este armario en Hangapp: http://127.0.0.1:8765/l?"));
        assertTrue(message, message.contains("TYPE=USER&ID=2"));

        grid(profile).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(ClothActivity.class.getName(), next(profile));
    }

    @Test
    public void aFollowTheServerRefusesIsUndone() throws Exception {
        login(LUIS);
        // A user with id 99, which the server does not have, so the follow request is refused.
        ProfileActivity profile = profile(User.fromJson("{\"id\":99,\"nickname\":\"nadie\"}"));
        profile.findViewById(R.id.ivFollowProfile).performClick();
        // The button is selected at once, before the answer, and the wait below checks that the
        // refusal clears it again with the count left at 0.
        assertTrue(profile.findViewById(R.id.ivFollowProfile).isSelected());
        waitUntil(() -> !profile.findViewById(R.id.ivFollowProfile).isSelected());
        assertEquals("0", text(profile, R.id.tvProfileFollowers));
    }

    @Test
    public void legacyProfileFollowsAfterConfirmingUnfollowsAndPagesTheirClothes() throws Exception {
        // 40 more clothes give ana 42, so pages of 20, 20 and 2 rows.
        for (int i = 0; i < 40; i++) api("POST", "api/v1/cloth", "key-ana", "name", "Prenda " + i, "hangs_cost", "1");
        login(LUIS);
        User ana = User.fromJson(api("GET", "api/v1/user/2", "key-luis").get("data").toString());
        PublicProfileActivity profile = Robolectric.buildActivity(PublicProfileActivity.class,
                new Intent().putExtra("user", ana)).setup().get();
        RecyclerView board = profile.findViewById(R.id.boardRV);
        // 42 clothes: three pages, each asked for when the end of the board shows.
        waitUntil(() -> board.getAdapter().getItemCount() == 20);
        board.scrollBy(0, 100000);
        waitUntil(() -> board.getAdapter().getItemCount() == 40);
        board.scrollBy(0, 100000);
        waitUntil(() -> board.getAdapter().getItemCount() == 42);

        // Following needs no confirmation; once the server has it, friendLess shows in place of
        // friendMore. Unfollowing asks first, and the dialog's positive button confirms it.
        profile.findViewById(R.id.friendMore).performClick();
        waitUntil(() -> profile.findViewById(R.id.friendLess).getVisibility() == View.VISIBLE);
        assertEquals(1, followers(2));
        profile.findViewById(R.id.friendLess).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil(() -> profile.findViewById(R.id.friendMore).getVisibility() == View.VISIBLE);
        assertEquals(0, followers(2));
    }

    @Test
    public void legacyProfileOfAUserTheServerNoLongerHasClosesItsLoaderAndShowsTheError() throws Exception {
        PublicProfileActivity profile = Robolectric.buildActivity(PublicProfileActivity.class,
                new Intent().putExtra("user", User.fromJson("{\"id\":99,\"nickname\":\"nadie\",\"avatar\":\"\"}"))).setup().get();
        // User 99 is unknown to the server, so the load ends in a dialog fragment tagged "error".
        // Once that is shown, the loader dialog must have been dismissed.
        waitUntil(() -> profile.getFragmentManager().findFragmentByTag("error") != null);
        // The first dialog shown is the loader.
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
    }

    @Test
    public void theRatingOpensTheUsersReviews() throws Exception {
        // luis takes ana's striped T-shirt, confirms he got it and rates her.
        int deal = api("POST", "api/v2/cloth/1/buy", "key-luis").getAsJsonObject("data").get("deal_id").getAsInt();
        // The purchase returns a deal id that luis confirms; he then reviews cloth 1 with a score
        // of 4. All of this goes through the server before ana's screen opens.
        api("PUT", "api/v1/deal/" + deal + "/confirm", "key-luis");
        api("POST", "api/v1/review", "key-luis", "sold_cloth_id", "1", "score", "4", "description", "Todo perfecto");

        login(ANA);
        // Read with a null key, as a public profile.
        User ana = User.fromJson(api("GET", "api/v1/user/2", null).get("data").toString());
        PublicProfileActivity profile = Robolectric.buildActivity(PublicProfileActivity.class,
                new Intent().putExtra("user", ana)).setup().get();
        // The rating view starts ValoracionesActivity, which is built from the captured intent so
        // it gets the same extras.
        profile.findViewById(R.id.userRating).performClick();
        ValoracionesActivity reviews = Robolectric.buildActivity(ValoracionesActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        ListView list = reviews.findViewById(R.id.list_reviews);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        // The row count is in; settle lets remaining background work finish before the row is
        // built.
        settle();
        // A null convertView makes the adapter inflate and fill a fresh row for position 0.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("@luis", ((TextView) row.findViewById(R.id.userName)).getText().toString());
        assertEquals("Todo perfecto", ((TextView) row.findViewById(R.id.comentReview)).getText().toString());
    }
}
