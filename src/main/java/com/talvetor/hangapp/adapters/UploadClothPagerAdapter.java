/*
 * Drives a multi-step cloth upload form shown in a ViewPager. Each page's layout comes from
 * UploadClothPages by position, and instantiateItem inflates it, keeps a reference to it and wires
 * its listeners. Only three pages are offered until allowNext unlocks more. Inputs flow into one
 * shared parameter map: chip selections edit the step 0 description, which is mirrored into step
 * 1, and the category spinner and custom size dialog write to the map directly. getParameters
 * fills in the rest from the step 1 and step 2 views, checkValues validates before upload, and the
 * last page shares the activity's cloth through BranchHelper.
 */
package com.talvetor.hangapp.adapters;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.activities.UploadClothActivity;
import com.talvetor.hangapp.enums.ClothKey;
import com.talvetor.hangapp.enums.UploadClothPages;
import com.talvetor.hangapp.interfaces.RetrofitResponse;
import com.talvetor.hangapp.mData.List.ListCategories;
import com.talvetor.hangapp.models.ClothImage;
import com.talvetor.hangapp.models.SpinnerItem;
import com.talvetor.hangapp.utils.BranchHelper;
import com.talvetor.hangapp.utils.Utils;
import com.talvetor.hangapp.utils.retrofit.RetrofitHelper;
import com.talvetor.hangapp.utils.touchhelper.ItemTouchHelperAdapter;
import com.talvetor.hangapp.utils.touchhelper.SimpleItemTouchHelperCallback;
import com.talvetor.hangapp.views.MultiRowsRadioGroup;
import com.talvetor.hangapp.views.chipcloud.ChipCloud;
import com.talvetor.hangapp.views.chipcloud.ChipListener;
import com.talvetor.hangapp.views.custommap.CustomMap;
import com.google.android.gms.maps.model.LatLng;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import jp.wasabeef.recyclerview.animators.LandingAnimator;

import retrofit2.Response;

public class UploadClothPagerAdapter extends PagerAdapter implements ItemTouchHelperAdapter, View.OnClickListener {

    private static final String TAG = "UploadClothPagerAdapter";
    /**
     * Page count reported to the ViewPager; it starts at 3, so any later pages stay hidden until
     * allowNext raises it.
     */
    private int mActivePages = 3;

    private UploadClothActivity mActivity;
    private EditClothImagesAdapter mClothImagesAdapter;
    /**
     * Each field holds the most recently inflated view of its step. Other methods read across
     * steps through these fields, so a step must already be instantiated before its view is
     * touched.
     */
    private View mStep0View;
    private View mStep1View;
    private View mStep2View;
    private View mStep3View;
    /**
     * Request body built up across the steps and keyed by ClothKey values; getParameters returns
     * this same instance.
     */
    private HashMap<String, String> mBodyParameters = new HashMap<>();

    public UploadClothPagerAdapter(UploadClothActivity activity) {
        mActivity = activity;
        // The images adapter owns its 4-column grid layout manager, which the step 1 RecyclerView
        // reuses.
        mClothImagesAdapter = new EditClothImagesAdapter(mActivity, new GridLayoutManager(mActivity, 4));
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup collection, int position) {
        // The position indexes UploadClothPages directly, so page order follows the enum's
        // declaration order.
        UploadClothPages modelObject = UploadClothPages.values()[position];
        ViewGroup layout = (ViewGroup) LayoutInflater.from(mActivity).inflate(modelObject.getLayoutResId(), collection, false);
        // The page is attached here and the layout itself is returned, which is the object
        // isViewFromObject compares against.
        collection.addView(layout);

        switch (modelObject.getLayoutResId()) {
            case R.layout.pager_upload_cloth_step_0:
                mStep0View = layout;
                initStep0View();
                break;
            case R.layout.pager_upload_cloth_step_1:
                mStep1View = layout;
                initStep1View();
                break;
            case R.layout.pager_upload_cloth_step_2:
                mStep2View = layout;
                initStep2View();
                break;
            case R.layout.pager_upload_cloth_step_3:
                mStep3View = layout;
                initStep3View();
                break;
        }

        return layout;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup collection, int position, @NonNull Object view) {
        // Only detaches the view; the matching mStepNView field keeps pointing at it.
        collection.removeView((View) view);
    }

    @Override
    public int getCount() {
        return mActivePages;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        UploadClothPages customPagerEnum = UploadClothPages.values()[position];
        return mActivity.getString(customPagerEnum.getTitleResId());
    }

    @Override
    public void onClick(View view) {
        // Dispatches the four share rows wired in initStep3View; clicks from any other id are
        // ignored.
        switch (view.getId()) {
            case R.id.llUploadClothShareFacebook:
                shareFacebookAction();
                break;
            case R.id.llUploadClothShareTwitter:
                shareTwitterAction();
                break;
            case R.id.llUploadClothShareWhatsApp:
                shareWhatsAppAction();
                break;
            case R.id.llUploadClothShareOther:
                shareOthersAction();
                break;
        }
    }

    /* Unlock the next page, up to the total number of pages */
    public void allowNext() {
        // Example: with four enum values, the first call raises 3 to 4 and later calls leave it at
        // 4. notifyDataSetChanged runs either way, so the pager picks up the count.
        if (mActivePages < UploadClothPages.values().length) {
            mActivePages += 1;
        }
        notifyDataSetChanged();
    }

    /* Initialize step views */
    private void initStep0View() {
        // Both chip clouds edit the same description field in step 0.
        initChipCloudListener(mStep0View, (ChipCloud) mStep0View.findViewById(R.id.ccClothColors));
        initChipCloudListener(mStep0View, (ChipCloud) mStep0View.findViewById(R.id.ccClothStyles));
    }

    private void initStep1View() {
        setUpClothImagesRecyclerView(mStep1View);
        setUpCategoriesSpinner(mStep1View);
        // Reads mStep0View, so step 0 must be instantiated before step 1.
        setDescriptionTextWatcher();
    }

    private void initStep2View() {
        setOthersSizesCheckListener();
    }

    private void setOthersSizesCheckListener() {
        final MultiRowsRadioGroup rgClothSize = (MultiRowsRadioGroup) mStep2View.findViewById(R.id.rgClothSize);
        rgClothSize.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Opens the dialog each time Others becomes the checked button. The dialog's
                // cancel calls clearCheck, which passes -1 here and does not reopen it.
                if (i == R.id.rbClothSizeOthers) {
                    displayCustomSizeFilterDialog(rgClothSize);
                }
            }
        });
    }

    private void initStep3View() {

        mStep3View.findViewById(R.id.llUploadClothShareFacebook).setOnClickListener(this);
        mStep3View.findViewById(R.id.llUploadClothShareTwitter).setOnClickListener(this);
        mStep3View.findViewById(R.id.llUploadClothShareWhatsApp).setOnClickListener(this);
        mStep3View.findViewById(R.id.llUploadClothShareOther).setOnClickListener(this);
    }

    /* Copy the description from the first step into the second step */
    private void setDescriptionTextWatcher() {
        final EditText etClothDescription = (EditText) mStep0View.findViewById(R.id.etClothDescription);
        final EditText acetUploadClothDescription = (EditText) mStep1View.findViewById(R.id.acetUploadClothDescription);

        etClothDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Not used
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Copies the full text on every change, so text typed in the step 1 field is
                // replaced by the next edit in step 0. The setText calls made by chip deselection
                // also pass through here.
                acetUploadClothDescription.setText(etClothDescription.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Not used
            }
        });
    }

    /* Cloth images controls */
    private void setUpClothImagesRecyclerView(View view) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rvUploadClothImages);
        recyclerView.setLayoutManager(mClothImagesAdapter.getLayoutManager());
        recyclerView.setAdapter(mClothImagesAdapter);
        recyclerView.setItemAnimator(new LandingAnimator());

        // Drag events from the touch helper come back to this adapter's onItemMove.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(this);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Only a filled slot can be dragged. It may drop on slot 0 or on another filled slot; a
        // drop on any other empty slot is ignored. Example: with images in slots 0 and 1 and slot
        // 2 empty, 1 to 2 does nothing, while 1 to 0 calls moveImage.
        if (!mClothImagesAdapter.getClothImages()[fromPosition].isEmpty()) {
            if (toPosition != 0 && mClothImagesAdapter.getClothImages()[toPosition].isEmpty()) {
                return;
            }
            mClothImagesAdapter.moveImage(fromPosition, toPosition);
        }
    }

    @Override
    public void onItemDismiss(int position) {
        // Not used
    }

    /* Image cropping */
    public void startCropImageActivity(Uri uri) {
        // Output is capped at 1000 by 1000 and scaled down to fit inside that box, with a square
        // crop frame. The crop screen is started from the activity, so its result arrives in the
        // activity's onActivityResult.
        CropImage.activity(uri)
                .setRequestedSize(1000, 1000, CropImageView.RequestSizeOptions.RESIZE_INSIDE)
                .setBorderLineColor(ContextCompat.getColor(mActivity, R.color.redColor))
                .setBorderCornerColor(ContextCompat.getColor(mActivity, R.color.redColor))
                .setGuidelinesColor(ContextCompat.getColor(mActivity, R.color.redColor))
                .setAspectRatio(4, 4)
                .start(mActivity);
    }

    public void setCroppedImage(Intent data) {
        CropImage.ActivityResult result = CropImage.getActivityResult(data);
        Uri resultUri = result.getUri();
        Bitmap bitmap = null;
        try {
            // Decoding can throw IOException; the catch leaves bitmap null, and then no slot is
            // changed.
            bitmap = MediaStore.Images.Media.getBitmap(mActivity.getContentResolver(), resultUri);
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
        }
        if (bitmap != null) {
            ClothImage clothImage = new ClothImage(bitmap);
            // The image's bytes are prepared from the bitmap before it is placed in the adapter's
            // currently selected slot.
            clothImage.setBytesFile(mActivity);
            mClothImagesAdapter.setClothImage(clothImage, mClothImagesAdapter.getSelectedPosition());
        }
    }

    /* Categories-related controls */
    private void setUpCategoriesSpinner(final View view) {
        final Spinner spinner = (Spinner) view.findViewById(R.id.sSearchCategory);
        // Index 0 is a placeholder entry with id 0; categories are appended after it, so real
        // categories start at index 1.
        final SpinnerAdapter adapter = new SpinnerAdapter(mActivity, R.layout.item_spinner_entry, new ArrayList<SpinnerItem>() {{
            add(new SpinnerItem(0, "Selecciona una categor\u00eda", true));
        }});

        loadCategoriesSpinnerData(view, spinner, adapter);
        setCategoriesSpinnerSelectedItemListener(spinner, adapter);
    }

    private void loadCategoriesSpinnerData(final View view, final Spinner spinner, final SpinnerAdapter adapter) {
        // The request is asynchronous. The spinner receives its adapter and is enabled only in
        // onSuccess, so it has no entries until the response returns.
        new RetrofitHelper().build().getCategories(new RetrofitResponse() {
            @Override
            public void onSuccess(Response response) {
                view.findViewById(R.id.ivSearchCategorySpinner).setVisibility(View.VISIBLE);
                view.findViewById(R.id.pbCategorySpinner).setVisibility(View.GONE);

                ListCategories allCategories = (ListCategories) response.body();
                adapter.addAll(SpinnerItem.fromCategoriesList(allCategories.categories));
                spinner.setAdapter(adapter);
                spinner.setEnabled(true);
            }

            @Override
            public void onFailure(String error, int code) {
                // On failure only the error dialog is shown; the progress bar is not hidden and
                // the spinner is not enabled here.
                Utils.displayErrorDialog(mActivity, code);
            }
        });
    }

    private void setCategoriesSpinnerSelectedItemListener(Spinner spinner, final SpinnerAdapter adapter) {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Index 0 is the placeholder: its text is greyed out and the category id is
                // removed from the map.
                if (i == 0) {
                    ((TextView) view).setTextColor(Color.GRAY);
                    UploadClothPagerAdapter.this.setBodyParameter(ClothKey.CATEGORY_ID, null);
                } else if (adapter.getItem(i) != null) {
                    UploadClothPagerAdapter.this.setBodyParameter(ClothKey.CATEGORY_ID, String.valueOf(adapter.getItem(i).getId()));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                /* Not used */
            }
        });
    }

    /* Chip Cloud controls */
    private void initChipCloudListener(final View view, final ChipCloud chipCloud) {

        chipCloud.setChipListener(new ChipListener() {
            @Override
            public void chipSelected(int index) {
                // The chip's visible label is used as the tag text, read from the chip cloud child
                // at the given index.
                addTagDescription(view, ((TextView) chipCloud.getChildAt(index)).getText().toString());
            }

            @Override
            public void chipDeselected(int index) {
                deleteTagDescription(view, ((TextView) chipCloud.getChildAt(index)).getText().toString());
            }
        });
    }

    private void addTagDescription(View view, String text) {
        EditText etDescription = (EditText) view.findViewById(R.id.etClothDescription);

        // Tags are joined with ", ". For example, "" plus "Red" gives "Red", and adding "Blue"
        // then gives "Red, Blue".
        if (etDescription.getText().toString().isEmpty()) {
            etDescription.append(text);
        } else {
            etDescription.append(", " + text);
        }
    }

    private void deleteTagDescription(View view, String text) {
        EditText etDescription = (EditText) view.findViewById(R.id.etClothDescription);
        // Snapshot that the later passes compare against to tell whether anything has been removed
        // yet.
        String description = etDescription.getText().toString();

        // First pass: a tag at the very start is removed together with the ", " after it, so "Red,
        // Blue" minus "Red" gives "Blue". Pattern.quote keeps the tag text from being read as a
        // regex.
        if (etDescription.getText().toString().indexOf(text, 0) == 0) {
            etDescription.setText(etDescription.getText().toString().replaceFirst(Pattern.quote(text + ", "), ""));
        }
        // A tag further in is preceded by ", "; e.g. "Red, Blue" minus "Blue" gives "Red". Only
        // the first match is removed, so duplicate tag text keeps its other occurrences. Each pass
        // runs only while the earlier ones removed nothing.
        if (etDescription.getText().toString().equals(description)) {
            etDescription.setText(etDescription.getText().toString().replaceFirst(Pattern.quote(", " + text), ""));
        }
        // Catches a tag that is the whole text, or one the earlier passes missed.
        if (etDescription.getText().toString().equals(description)) {
            etDescription.setText(etDescription.getText().toString().replaceFirst(Pattern.quote(text), ""));
        }
    }

    /* Collect the upload parameters from the step views */
    @SuppressWarnings("WeakerAccess")
    public HashMap<String, String> getParameters() {
        // These reads need both step 1 and step 2 to have been instantiated.
        EditText etTitle = (EditText) mStep1View.findViewById(R.id.acetUploadClothTitle);
        EditText etDescription = (EditText) mStep1View.findViewById(R.id.acetUploadClothDescription);
        EditText etHangers = (EditText) mStep1View.findViewById(R.id.acetUploadClothHangers);

        RadioGroup rgClothGender = (RadioGroup) mStep2View.findViewById(R.id.rgClothGender);
        MultiRowsRadioGroup rgClothSize = (MultiRowsRadioGroup) mStep2View.findViewById(R.id.rgClothSize);

        setBodyParameter(ClothKey.NAME, etTitle.getText().toString());
        setBodyParameter(ClothKey.DESCRIPTION, etDescription.getText().toString());
        setBodyParameter(ClothKey.HANGS_COST, etHangers.getText().toString());

        // If no gender is checked, SEX keeps whatever value the map already holds.
        switch (rgClothGender.getCheckedRadioButtonId()) {
            case R.id.rbClothGenderFemale:
                setBodyParameter(ClothKey.SEX, "f");
                break;
            case R.id.rbClothGenderMale:
                setBodyParameter(ClothKey.SEX, "m");
                break;
            case R.id.rbClothGenderUnisex:
                setBodyParameter(ClothKey.SEX, "u");
                break;
        }

        // Each fixed size button stores its label number as text; the unique size button stores
        // "universal".
        switch (rgClothSize.getCheckedRadioButtonId()) {
            case R.id.rbClothSize30:
                setBodyParameter(ClothKey.SIZE, "30");
                break;
            case R.id.rbClothSize32:
                setBodyParameter(ClothKey.SIZE, "32");
                break;
            case R.id.rbClothSize34:
                setBodyParameter(ClothKey.SIZE, "34");
                break;
            case R.id.rbClothSize36:
                setBodyParameter(ClothKey.SIZE, "36");
                break;
            case R.id.rbClothSize38:
                setBodyParameter(ClothKey.SIZE, "38");
                break;
            case R.id.rbClothSize40:
                setBodyParameter(ClothKey.SIZE, "40");
                break;
            case R.id.rbClothSize42:
                setBodyParameter(ClothKey.SIZE, "42");
                break;
            case R.id.rbClothSize44:
                setBodyParameter(ClothKey.SIZE, "44");
                break;
            case R.id.rbClothSize46:
                setBodyParameter(ClothKey.SIZE, "46");
                break;
            case R.id.rbClothSize48:
                setBodyParameter(ClothKey.SIZE, "48");
                break;
            case R.id.rbClothSizeUnique:
                setBodyParameter(ClothKey.SIZE, "universal");
                break;
            case R.id.rbClothSizeOthers:
                // Size is set by the custom size dialog
                break;
            default:
                // When no button is checked, for example after the custom size dialog is
                // cancelled, the size is removed.
                setBodyParameter(ClothKey.SIZE, null);
                break;
        }

        // Coordinates come from the map's selected position and are always sent.
        LatLng location = ((CustomMap) mStep2View.findViewById(R.id.cmUploadCloth)).getSelectedPosition();
        setBodyParameter(ClothKey.LATITUDE, String.valueOf(location.latitude));
        setBodyParameter(ClothKey.LONGITUDE, String.valueOf(location.longitude));

        // Returns the live map, so later setBodyParameter calls change what the caller holds.
        return mBodyParameters;
    }

    private void displayCustomSizeFilterDialog(final MultiRowsRadioGroup rgSearchSize) {
        final RadioButton rbSearchSizeOthers = (RadioButton) mActivity.findViewById(R.id.rbClothSizeOthers);
        // The Others button's label doubles as storage for the custom size. If it still reads the
        // default text there is no previous size; otherwise the label is prefilled into the input.
        String previousSize = rbSearchSizeOthers.getText().toString().equals(mActivity.getString(R.string.cloth_size_others)) ? null :
                rbSearchSizeOthers.getText().toString();

        // The dialog cannot be dismissed by tapping outside and accepts numbers only. Because
        // empty input is disallowed, confirming needs some text.
        new MaterialDialog.Builder(mActivity)
                .content(mActivity.getString(R.string.enter_cloth_size))
                .cancelable(false)
                .negativeText(mActivity.getString(R.string.cancel))
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .input(mActivity.getString(R.string.cloth_size), previousSize, false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        // A confirmed size goes straight into the map and becomes the button's
                        // label.
                        setBodyParameter(ClothKey.SIZE, input.toString());
                        ((RadioButton) mActivity.findViewById(R.id.rbClothSizeOthers)).setText(input);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Cancelling unchecks the group and restores the default label, so
                        // getParameters then takes its default branch and removes the size.
                        rgSearchSize.clearCheck();
                        ((RadioButton) mActivity.findViewById(R.id.rbClothSizeOthers)).setText(R.string.cloth_size_others);
                    }
                })
                .show();
    }

    /* Utils */
    @SuppressWarnings("WeakerAccess")
    public boolean checkValues() {
        EditText etTitle = (EditText) mStep1View.findViewById(R.id.acetUploadClothTitle);
        EditText etDescription = (EditText) mStep1View.findViewById(R.id.acetUploadClothDescription);
        EditText etHangers = (EditText) mStep1View.findViewById(R.id.acetUploadClothHangers);

        RadioGroup rgClothGender = (RadioGroup) mStep2View.findViewById(R.id.rgClothGender);

        boolean valid = false;

        // Checks run in order and stop at the first failure, so only that message shows. Slot 0
        // must hold an image, and each failure on an image or step 1 field moves the pager to page
        // 1.
        if (mClothImagesAdapter.getClothImages()[0].isEmpty()) {
            displayDialogSnackBar(R.string.error_upload_cloth_image);
            mActivity.moveToPage(1);
        } else if (etTitle.getText().toString().isEmpty()) {
            displayDialogSnackBar(R.string.error_upload_cloth_name);
            mActivity.moveToPage(1);
        } else if (etDescription.getText().toString().isEmpty()) {
            displayDialogSnackBar(R.string.error_upload_cloth_description);
            mActivity.moveToPage(1);
        } else if (etHangers.getText().toString().isEmpty()) {
            displayDialogSnackBar(R.string.error_upload_cloth_price);
            mActivity.moveToPage(1);
        } else if (rgClothGender.getCheckedRadioButtonId() == -1) {
            displayDialogSnackBar(R.string.error_upload_cloth_gender);
        } else {
            valid = true;
        }

        return valid;
    }

    private void displayDialogSnackBar(int resId) {
        Snackbar snackbar = Snackbar
                .make(mActivity.findViewById(R.id.clUploadClothMain), resId, Snackbar.LENGTH_LONG);

        // Replaces the snackbar's background with a rounded drawable before it is shown.
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
        layout.setBackgroundResource(R.drawable.background_snackbar_rounded);

        snackbar.show();
    }

    private void setBodyParameter(ClothKey key, String value) {

        // There are three cases. An absent key with a non-null value is stored, even "". Otherwise
        // a null or empty value removes the key, and any other value replaces it. Example: setting
        // the name to "" on an empty map stores "", and a second "" removes it.
        if (mBodyParameters.get(key.getValue()) == null && value != null) {
            mBodyParameters.put(key.getValue(), value);
        } else if (value == null || value.isEmpty()) {
            mBodyParameters.remove(key.getValue());
        } else {
            mBodyParameters.put(key.getValue(), value);
        }
    }

    /**
     * Gives callers the same images adapter this pager uses; setCroppedImage fills that adapter's
     * selected position.
     */
    public EditClothImagesAdapter getClothImagesAdapter() {
        return mClothImagesAdapter;
    }

    /**
     * Share methods
     */

    private void shareFacebookAction() {
        // Each share action builds a BranchHelper with its own share type and shares the
        // activity's current cloth.
        BranchHelper branchHelper = new BranchHelper(mActivity, BranchHelper.ShareType.SHARE_ON_FACEBOOK);
        branchHelper.shareCloth(mActivity.getCloth());
    }

    private void shareTwitterAction() {
        BranchHelper branchHelper = new BranchHelper(mActivity, BranchHelper.ShareType.SHARE_ON_TWITTER);
        branchHelper.shareCloth(mActivity.getCloth());
    }

    private void shareWhatsAppAction() {
        BranchHelper branchHelper = new BranchHelper(mActivity, BranchHelper.ShareType.SHARE_ON_WHATSAPP);
        branchHelper.shareCloth(mActivity.getCloth());
    }

    private void shareOthersAction() {
        BranchHelper branchHelper = new BranchHelper(mActivity, BranchHelper.ShareType.SHARE_GENERIC);
        branchHelper.shareCloth(mActivity.getCloth());
    }
}
