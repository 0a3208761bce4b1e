/*
 * Drives the cloth upload and edit screens under Robolectric against the local server, which
 * TestSupport brings back to its seed data before each test, logged in as the seed user ANA. Each
 * test builds its activities directly, taps their views, and then either advances the main looper
 * with idle or polls with waitUntil, so that posted work and server replies have run before
 * anything is asserted. pickPhoto walks the whole photo path: slot tap, dialog choice, an optional
 * storage permission, the gallery result, and then the crop screen's own result fed back. shows
 * looks for exact text anywhere in a view tree and is used to find error messages.
 */
package com.talvetor.hangapp;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talvetor.hangapp.activities.ClothActivity;
import com.talvetor.hangapp.activities.EditClothActivity;
import com.talvetor.hangapp.activities.ProfileActivity;
import com.talvetor.hangapp.activities.UploadClothActivity;
import com.talvetor.hangapp.adapters.EditClothImagesAdapter;
import com.talvetor.hangapp.models.Cloth;
import com.talvetor.hangapp.models.ClothImage;
import com.talvetor.hangapp.models.User;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import static com.talvetor.hangapp.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Upload a cloth from the own profile, edit one from its detail. */
@RunWith(RobolectricTestRunner.class)
public class UploadClothJobsTest {

    /**
     * The logged-in seed user, handed to ProfileActivity as the profile to show.
     */
    private User mUser;

    @Before
    public void setUp() {
        // Must run before the login, since it resets the server's seed data and the screens'
        // on-screen flags that earlier tests left behind.
        TestSupport.server();
        mUser = TestSupport.login(TestSupport.ANA);
        Application app = RuntimeEnvironment.getApplication();
        // Only the camera is granted here, so pickPhoto still meets the storage permission prompt
        // unless a test grants storage itself.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs the tasks that fall due in that
        // window, with no real sleep, unlike TestSupport.settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Depth-first search comparing whole text, not substrings; EditText and Button count too,
     * because both are TextViews.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    /** Picks a photo from the gallery for the tapped slot and lets the crop screen answer. */
    static void pickPhoto(Activity activity, RecyclerView images, int slot) throws Exception {
        // Tapping a slot's image opens a MaterialDialog listing the photo sources.
        images.findViewHolderForAdapterPosition(slot).itemView.findViewById(R.id.rivEditClothImage).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView items = dialog.getRecyclerView();
        // A RecyclerView creates its view holders only once it is measured and laid out, so
        // without these two calls the lookup on the next line would find nothing.
        items.measure(0, 0);
        items.layout(0, 0, 500, 500);
        // Per this method's doc comment, item 1 is the gallery choice.
        items.findViewHolderForAdapterPosition(1).itemView.performClick();
        // 0 is PERMISSION_GRANTED, so this branch runs only while storage has not yet been
        // granted.
        if (activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != 0) {
            // The storage permission is asked first; the screen hands the answer on.
            String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
            // Each 0 in the results array is PERMISSION_GRANTED.
            activity.onRequestPermissionsResult(100, asked, new int[]{0, 0});
        }
        // The gallery request is the next started-for-result intent; it must be taken before the
        // crop request that its result triggers.
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        File file = new File(activity.getCacheDir(), "picked" + slot + ".png");
        // Writes a real 40 by 30 PNG so the crop screen has an image it can decode.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Runs the actual crop screen on the app's crop intent; its result code and intent go back
        // to the upload screen under that same intent.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        shadowOf(activity).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        idle(100);
    }

    @Test
    public void uploadsAClothFromTheProfileTile() throws Exception {
        Intent profile = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("KEY_USER_EXTRA", mUser);
        ProfileActivity profileActivity = Robolectric.buildActivity(ProfileActivity.class, profile).setup().get();
        RecyclerView grid = profileActivity.findViewById(R.id.rvUserClothes);
        idle(100);
        // On one's own profile, tile 0 of the clothes grid opens the upload screen, as the next
        // assertion checks.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent started = shadowOf(profileActivity).getNextStartedActivity();
        assertEquals(UploadClothActivity.class.getName(), started.getComponent().getClassName());

        UploadClothActivity activity = Robolectric.buildActivity(UploadClothActivity.class, started).setup().get();
        idle(200);
        ViewPager pager = activity.findViewById(R.id.cvpUploadCloth);
        View footer = activity.findViewById(R.id.footer);

        // Step 0: the chips write the description, which step 1 takes over.
        ViewGroup colors = activity.findViewById(R.id.ccClothColors);
        // Child 5 of the color chips and child 0 of the style chips are the ones the assertion
        // below names, joined with ", ".
        colors.getChildAt(5).performClick();
        ((ViewGroup) activity.findViewById(R.id.ccClothStyles)).getChildAt(0).performClick();
        EditText description = activity.findViewById(R.id.acetUploadClothDescription);
        assertEquals("Azul, Casual", description.getText().toString());
        // The footer moves the pager forward one step at a time; idle(500) lets the page change
        // finish before the check.
        footer.performClick();
        idle(500);
        assertEquals(1, pager.getCurrentItem());

        // Step 1 to 2 without a photo: uploading asks for one and goes back to step 1.
        footer.performClick();
        idle(500);
        footer.performClick();
        idle(500);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(shows(activity.getWindow().getDecorView(), activity.getString(R.string.error_upload_cloth_image)));

        RecyclerView images = activity.findViewById(R.id.rvUploadClothImages);
        // Slot positions are adapter positions in the image list; the cloth later ends up with two
        // images, as checked further down.
        pickPhoto(activity, images, 2);
        pickPhoto(activity, images, 3);
        // A third photo goes with a double tap on its delete.
        pickPhoto(activity, images, 2);
        View delete = images.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ivDeleteClothImage);
        delete.performClick();
        delete.performClick();
        idle(500);
        ClothImage[] slots = ((EditClothImagesAdapter) images.getAdapter()).getClothImages();
        assertTrue(!slots[1].isEmpty() && slots[2].isEmpty());
        ((EditText) activity.findViewById(R.id.acetUploadClothTitle)).setText("Chaqueta vaquera");
        // An empty field shows its message the same way.
        footer.performClick();
        idle(500);
        footer.performClick();
        idle(500);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(shows(activity.getWindow().getDecorView(), activity.getString(R.string.error_upload_cloth_price)));
        ((EditText) activity.findViewById(R.id.acetUploadClothHangers)).setText("7");
        Spinner categories = activity.findViewById(R.id.sSearchCategory);
        // Categories arrive from the server, so this waits for more than two entries before
        // picking index 2, which becomes category id "2".
        waitUntil(() -> categories.getCount() > 2);
        categories.setSelection(2);
        idle(100);

        footer.performClick();
        idle(500);
        activity.findViewById(R.id.rbClothGenderFemale).performClick();
        activity.findViewById(R.id.rbClothSizeOthers).performClick();
        // Choosing "others" as the size opens an input dialog; its text, 52, becomes the cloth's
        // size.
        MaterialDialog sizeDialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        sizeDialog.getInputEditText().setText("52");
        sizeDialog.getActionButton(DialogAction.POSITIVE).performClick();
        footer.performClick();
        // Reaching step 3 waits on the server's geocoder, so this polls rather than idling for a
        // fixed time.
        waitUntil(() -> pager.getCurrentItem() == 3);

        assertNotNull(activity.getCloth());
        assertEquals("Chaqueta vaquera", activity.getCloth().getName());
        assertEquals(2, activity.getCloth().getImages().size());
        assertEquals("52", activity.getCloth().getSize());
        // The map marks the place the server's geocoder finds nearest to the default point.
        assertEquals("41.389", activity.getCloth().getLatitude());
        // "f" comes from the female radio button, and 7 from the hangers field.
        assertEquals("f", activity.getCloth().getSex());
        assertEquals(7, activity.getCloth().getHangsCost());
        assertEquals("2", activity.getCloth().getCategory().getId());

        // The last footer tap finishes the screen with RESULT_OK and no further wait.
        footer.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void closingBeforeTheUploadAsksFirst() {
        // Built with no extras, so the screen starts a new cloth.
        UploadClothActivity activity = Robolectric.buildActivity(UploadClothActivity.class).setup().get();
        // Back at once, before the pager is set up, asks too.
        activity.onBackPressed();
        // Both back and the close icon only ask; the screen finishes once the dialog's positive
        // button is pressed.
        assertFalse(activity.isFinishing());
        idle(200);
        activity.findViewById(R.id.ivUploadClothClose).performClick();
        assertFalse(activity.isFinishing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ownerEditsAClothFromItsDetail() throws Exception {
        // No platform geocoding service here (Robolectric's would wait a minute): the app asks the server's.
        ShadowServiceManager.setServiceAvailability(Context.LOCATION_SERVICE, false);
        // With storage granted up front, the edit screen brings up no permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Seed cloth 1 belongs to ANA, which is why its detail shows the edit icon.
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), ClothActivity.class).putExtra("KEY_CLOTH_ID_EXTRA", 1);
        ClothActivity clothActivity = Robolectric.buildActivity(ClothActivity.class, detail).setup().get();
        TextView name = clothActivity.findViewById(R.id.tvClothName);
        waitUntil(() -> "Camiseta de rayas".equals(name.getText().toString()));
        clothActivity.findViewById(R.id.ivClothEdit).performClick();
        // Started for result, so the edited cloth can come back through this intent later on.
        Intent started = shadowOf(clothActivity).getNextStartedActivityForResult().intent;

        EditClothActivity activity = Robolectric.buildActivity(EditClothActivity.class, started).setup().get();
        idle(100);
        EditText etName = activity.findViewById(R.id.etClothName);
        assertEquals("Camiseta de rayas", etName.getText().toString());
        // 3 hangs, size 38, female and category position 1 are seed cloth 1's values, loaded into
        // the form.
        assertEquals("3", ((EditText) activity.findViewById(R.id.etClothHangs)).getText().toString());
        assertTrue(((RadioButton) activity.findViewById(R.id.rbClothSize38)).isChecked());
        assertTrue(((RadioButton) activity.findViewById(R.id.rbClothGenderFemale)).isChecked());
        Spinner categories = activity.findViewById(R.id.sSearchCategory);
        waitUntil(() -> categories.getSelectedItemPosition() == 1);

        activity.findViewById(R.id.llEditClothTips).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // The cloth's place is looked up first; then a five-digit postal code finds its city.
        TextView city = activity.findViewById(R.id.tvClothCityLocation);
        // The hint shows the city found for the cloth's stored place before the postal code is
        // changed.
        waitUntil(() -> "Madrid".equals(String.valueOf(city.getHint())));
        etName.setText("Camiseta marinera");
        ((EditText) activity.findViewById(R.id.etClothPostalCodeLocation)).setText("08002");
        waitUntil(() -> "Barcelona".equals(String.valueOf(city.getHint())));
        // mBodyParameters holds what the save request will send, so the new coordinates must be in
        // it before the save tap.
        waitUntil(() -> "41.3851".equals(activity.mBodyParameters.get("latitude")));
        activity.findViewById(R.id.llEditClothAction).performClick();
        // Saving goes through the server; the screen finishes only after its reply.
        waitUntil(activity::isFinishing);

        // Feeds the edit screen's result back into the detail screen, which then shows the new
        // name.
        shadowOf(clothActivity).receiveResult(started, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        assertEquals("Camiseta marinera", name.getText().toString());
        Cloth saved = (Cloth) shadowOf(activity).getResultIntent().getSerializableExtra("KEY_CLOTH_EXTRA");
        assertEquals("08002", saved.getPostalCode());
        // The description was not edited, so the seed text comes back unchanged.
        assertEquals("Algodón, muy cómoda", saved.getDescription());
        // The images were not touched, so the same one stays.
        assertTrue(saved.getImages().get(0).getImageUrl().endsWith("/images/cloth-1.png"));
    }

    @Test
    public void aNewClothAsksTheDeviceForItsPlaceUntilTheFirstFix() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // A spinner tells its listener of a selection with the selected view, as on a device.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // No extras, so the screen treats this as a new cloth and starts location updates.
        EditClothActivity activity = Robolectric.buildActivity(EditClothActivity.class).setup().get();
        idle(100);
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        assertFalse(shadowOf(manager).getLocationUpdateListeners().isEmpty());
        // Sends one fix through each enabled provider; afterwards no listener should remain
        // registered.
        for (String provider : manager.getProviders(true)) {
            shadowOf(manager).simulateLocation(provider, new Location(provider));
        }
        idle(100);
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
        // System properties last for the whole JVM, so clearing this one keeps other tests on
        // Robolectric's default spinner behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void aClothWithoutCoordinatesOpensForEditingWithNoPlace() {
        // The JSON has no latitude or longitude, and its image list is empty.
        Cloth cloth = Cloth.fromJson("{\"id\":1,\"name\":\"Camiseta de rayas\",\"size\":\"38\",\"category\":{\"id\":1},\"images\":[]}");
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), EditClothActivity.class).putExtra("KEY_CLOTH_EXTRA", cloth);
        EditClothActivity activity = Robolectric.buildActivity(EditClothActivity.class, edit).setup().get();
        idle(100);
        assertEquals("Camiseta de rayas", ((EditText) activity.findViewById(R.id.etClothName)).getText().toString());
        // With no coordinates on the cloth, nothing is put into the request body for the place.
        assertNull(activity.mBodyParameters.get("latitude"));
    }
}
