/*
 * Checks SearchActivity and SearchFiltersActivity against the local server as ana. Typing a name
 * lists matching clothes, the filter screen narrows them, a reset keeps the name, and the empty
 * views switch with the query. The hangers range bar and its more-than-200 box map onto
 * min_hangs_cost and max_hangs_cost. Product drafts stored through DataBaseAdapter are inserted,
 * listed by owner, updated, shown in SavedProductsAdapterRV and deleted. Filter results reach the
 * search screen by passing the filter activity's result code and intent to receiveResult with the
 * intent that started it.
 */
package com.talvetor.hangapp;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;

import com.talvetor.hangapp.activities.EditClothActivity;
import com.talvetor.hangapp.activities.SearchActivity;
import com.talvetor.hangapp.activities.SearchFiltersActivity;
import com.talvetor.hangapp.adapters.ClothesAdapter;
import com.talvetor.hangapp.mAdapter.SavedProductsAdapterRV;
import com.talvetor.hangapp.mData.SavedProduct;
import com.talvetor.hangapp.mDataBase.DataBaseAdapter;
import com.talvetor.hangapp.mHolders.SavedProductHolder;
import com.talvetor.hangapp.utils.RecyclerViewEmptySupport;
import com.talvetor.hangapp.views.rangeseekbar.RangeSeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import static com.talvetor.hangapp.TestSupport.waitUntil;
import static com.talvetor.hangapp.UploadClothJobsTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search clothes by name with filters, and product drafts on the device. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.login(TestSupport.ANA);
        // A spinner tells its listener of a selection with the selected view, as on a device.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void tearDown() {
        // Clears the property so it does not carry over into other test classes run in the same
        // JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void searchesANameWithFilters() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // The query field belongs to the floating search view library's layout, so its id comes
        // from that library's R class.
        EditText query = activity.findViewById(com.arlib.floatingsearchview.R.id.search_bar_text);
        query.requestFocus();
        query.setText("a");
        ClothesAdapter results = (ClothesAdapter) ((RecyclerViewEmptySupport) activity.findViewById(R.id.rvSearchResults)).getAdapter();
        // "a" matches four of the server's clothes.
        waitUntil(() -> results.getItemCount() == 4);

        // The search bar's menu hands its items on to the screen.
        activity.onActionMenuItemSelected(new RoboMenuItem(R.id.action_filter));
        // The filter screen is started for result; its intent is kept to build the screen and to
        // route the answer back below.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        SearchFiltersActivity filters = Robolectric.buildActivity(SearchFiltersActivity.class, started).setup().get();
        idle(100);
        filters.findViewById(R.id.rbClothGenderFemale).performClick();
        Spinner categories = filters.findViewById(R.id.sSearchCategory);
        // Categories load asynchronously, so the spinner is polled until index 3 exists before it
        // is selected.
        waitUntil(() -> categories.getCount() > 3);
        categories.setSelection(3);
        idle(100);
        filters.findViewById(R.id.btApplyFilters).performClick();
        shadowOf(activity).receiveResult(started, shadowOf(filters).getResultCode(), shadowOf(filters).getResultIntent());
        // The female gender plus category 3 leaves exactly one cloth.
        waitUntil(() -> results.getItemCount() == 1);
        assertEquals("Vestido largo", results.getClothes().get(0).getName());

        // Reset keeps the name: the four clothes again.
        activity.onActionMenuItemSelected(new RoboMenuItem(R.id.action_filter));
        started = shadowOf(activity).getNextStartedActivityForResult().intent;
        filters = Robolectric.buildActivity(SearchFiltersActivity.class, started).setup().get();
        idle(100);
        filters.findViewById(R.id.btResetFilters).performClick();
        filters.findViewById(R.id.btApplyFilters).performClick();
        shadowOf(activity).receiveResult(started, shadowOf(filters).getResultCode(), shadowOf(filters).getResultIntent());
        waitUntil(() -> results.getItemCount() == 4);

        query.setText("abrigo");
        waitUntil(() -> results.getItemCount() == 0);
        // Waits 1.5 s so the empty views have finished changing their alpha before it is read.
        // With a name that matches nothing, the no-results view shows and the no-filters view is
        // hidden.
        idle(1500);
        assertEquals(1f, activity.findViewById(R.id.llEmptyView).getAlpha(), 0.01);
        assertEquals(0f, activity.findViewById(R.id.llSearchNoFiltersView).getAlpha(), 0.01);
        query.setText("");
        idle(1500);
        // With the query cleared, the no-filters view shows instead.
        assertEquals(1f, activity.findViewById(R.id.llSearchNoFiltersView).getAlpha(), 0.01);
    }

    /** Drags a thumb of the hangers bar from one value to another. */
    static void drag(RangeSeekBar bar, int from, int to) {
        // left is a 10 dp inset converted to pixels with the display density, and width is the
        // track between the two insets. A value v maps to x = left + v * width / 200, so the bar
        // runs from 0 to 200. For example, with density 1 and a 420 px bar, width is 400 and value
        // 5 lands at x = 10 + 5 * 400 / 200 = 20. Each drag sends down, move and up at y = 10, so
        // the thumb under the start point moves to the end point.
        float left = 10 * bar.getResources().getDisplayMetrics().density, width = bar.getWidth() - 2 * left;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, left + from * width / 200, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, left + to * width / 200, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, left + to * width / 200, 10, 0));
    }

    @Test
    public void hangersRangeFollowsTheBarAndTheMoreThan200Box() {
        HashMap<String, String> search = new HashMap<>();
        search.put("name", "a");
        // The filter screen starts from a search holding only the name "a".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchFiltersActivity.class).putExtra("KEY_SEARCH_FILTERS", search);
        SearchFiltersActivity filters = Robolectric.buildActivity(SearchFiltersActivity.class, intent).setup().get();
        idle(100);
        RangeSeekBar bar = filters.findViewById(R.id.rcbSearchHangers);
        CheckBox more = filters.findViewById(R.id.cbSearchHangersMore200);
        // With the full range selected, the more-than-200 box starts disabled.
        assertFalse(more.isEnabled());

        // The max thumb goes from 200 to 5, then the min thumb from 0 to 4, giving the range 4 to
        // 5.
        drag(bar, 200, 5);
        drag(bar, 0, 4);
        assertEquals("4", filters.mFilters.get("min_hangs_cost"));
        assertEquals("5", filters.mFilters.get("max_hangs_cost"));
        assertFalse(more.isChecked());
        // Back at the top with the box unchecked, the range is 4 to 200.
        drag(bar, 5, 200);
        // At 200 with the box unchecked, 200 is stored as a real upper bound.
        assertEquals("200", filters.mFilters.get("max_hangs_cost"));
        // More than 200: no upper bound.
        more.performClick();
        // Checking the box removes the upper bound from the map.
        assertNull(filters.mFilters.get("max_hangs_cost"));
        // The whole bar is no hangers filter at all.
        drag(bar, 4, 0);
        // With the min thumb back at 0 and no upper bound, both keys are gone and only the name
        // remains. The box is disabled again.
        assertEquals(Collections.singletonMap("name", "a"), filters.mFilters);
        assertFalse(more.isEnabled());
    }

    @Test
    public void draftsAreStoredListedUpdatedAndDeletedAndOpenTheEditor() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DataBaseAdapter drafts = new DataBaseAdapter(activity);
        String image = Constants.BASE_URL + "images/cloth-1.png";
        // insertProduct returns the new row id, used below to update and delete. The first
        // argument is the owner that getAll filters by: "2" here and "3" for the second draft, so
        // each owner's list holds one row.
        long id = drafts.insertProduct("2", "Falda", "Vaquera", "Madrid", "28001", "blue", null, null, "1", "Camisetas",
                null, null, "", "4", "38", "f", "-3.70", "40.41", image, null, null, null);
        drafts.insertProduct("3", "Gorro", "Lana", "Madrid", "28001", "red", null, null, "5", "Accesorios",
                null, null, "", "2", "universal", "u", "-3.70", "40.41", image, null, null, null);
        assertEquals("Falda", drafts.getAll("2").get(0).getNAME());
        // updateProduct returns the number of rows changed, 1. The new name replaces the old one
        // and the image is kept.
        assertEquals(1, drafts.updateProduct(String.valueOf(id), "Falda larga", "Vaquera", "Madrid", "28001", "blue", null,
                null, "1", "Camisetas", null, null, "", "4", "38", "f", "-3.70", "40.41", image, null, null, null));
        List<SavedProduct> own = drafts.getAll("2");
        assertEquals(1, own.size());
        assertEquals("Falda larga", own.get(0).getNAME());
        assertEquals(image, own.get(0).getIMAGE1());

        // A row shows the draft and its edit button opens the editor.
        SavedProductsAdapterRV adapter = new SavedProductsAdapterRV(activity, activity, own);
        // The holder is created with a bare FrameLayout as parent and bound to position 0, the
        // updated draft.
        SavedProductHolder row = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(row, 0);
        assertEquals("Falda larga", row.prodName.getText().toString());
        // The edit button starts EditClothActivity for result from the activity passed to the
        // adapter.
        row.imageUpdate.performClick();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(EditClothActivity.class.getName(), started.getComponent().getClassName());

        // Deletes one row; owner "3"'s draft is untouched.
        assertEquals(1, drafts.deleteProduct(String.valueOf(id)));
        assertTrue(drafts.getAll("2").isEmpty());
        assertEquals("Gorro", drafts.getAll("3").get(0).getNAME());
    }
}
