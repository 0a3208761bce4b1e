/*
 * Binds the widgets of a clothing filter form to a map of string parameters keyed by ClothKey
 * values. Each public with* method finds its views in the activity, restores their state from
 * mParameters, and then attaches listeners. Those listeners report every change through
 * OnParameterSelectedListener, with null meaning the filter is cleared. This class reads
 * mParameters and never writes to it, so the map changes only if the listener's owner updates it.
 * The three autocomplete fields revert to their stored names on focus loss or back press. The
 * location filter resolves profile coordinates, a device fix or a typed five-digit postal code
 * through a Geocoder on a worker thread.
 */
package com.talvetor.hangapp.utils;

import android.app.Activity;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talvetor.hangapp.Config;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.activities.MainAppCompatActivity;
import com.talvetor.hangapp.adapters.SpinnerAdapter;
import com.talvetor.hangapp.enums.ClothKey;
import com.talvetor.hangapp.interfaces.RetrofitResponse;
import com.talvetor.hangapp.mData.List.ListCategories;
import com.talvetor.hangapp.models.SimpleSearchItem;
import com.talvetor.hangapp.models.SpinnerItem;
import com.talvetor.hangapp.presenters.SimpleSearchPresenter;
import com.talvetor.hangapp.utils.retrofit.RetrofitHelper;
import com.talvetor.hangapp.views.CustomColorPicker;
import com.talvetor.hangapp.views.MultiRowsRadioGroup;
import com.talvetor.hangapp.views.ToggleableRadioButton;
import com.talvetor.hangapp.views.rangeseekbar.RangeSeekBar;
import com.crashlytics.android.Crashlytics;
import com.otaliastudios.autocomplete.Autocomplete;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Response;

/**
 * Implements the autocomplete callbacks, so the brand, category and subcategory fields all send
 * their selection, clear and focus-loss events to this one object, told apart by their
 * SimpleSearchPresenter.Type.
 */
public class ClothViewParametersHelper implements CustomAutocompleteBuilder.OnAutocompleteItemSelectedListener{

    private Activity mActivity;
    /**
     * Filter values keyed by ClothKey.getValue(). A key that is missing or null is treated as
     * unset by every restore method below, and numeric entries such as hangs or category id must
     * parse with Integer.valueOf or Double.valueOf.
     */
    private HashMap<String, String> mParameters;
    /**
     * Receives each change as a key and a string value; every clearing path in this class passes
     * null as the value.
     */
    private OnParameterSelectedListener mListener;

    /**
     * Each stays null until its matching with* method runs, which is why
     * handleBackToDismissAutocomplete null-checks all three before asking about popups.
     */
    private Autocomplete mBrandsAutocomplete, mCategoriesAutocomplete, mSubcategoriesAutocomplete;


    /**
     * Stores the references only. The with* methods later look views up with findViewById, so the
     * activity's content view must already contain the ids they use.
     */
    public ClothViewParametersHelper(Activity activity, HashMap<String, String> parameters, OnParameterSelectedListener listener) {
        this.mActivity = activity;
        this.mParameters = parameters;
        this.mListener = listener;
    }

    /**
     * Restores the checked button before attaching listeners, so the restore does not echo the
     * stored value back through the listener.
     */
    public ClothViewParametersHelper withGender() {
        ToggleableRadioButton rbFemale = (ToggleableRadioButton)
                mActivity.findViewById(R.id.rbClothGenderFemale);
        ToggleableRadioButton rbMale = (ToggleableRadioButton)
                mActivity.findViewById(R.id.rbClothGenderMale);
        ToggleableRadioButton rbUnisex = (ToggleableRadioButton)
                mActivity.findViewById(R.id.rbClothGenderUnisex);
        setGenderFilterPreviousValues(rbFemale, rbMale, rbUnisex);
        setGenderFilterListeners(rbFemale, rbMale, rbUnisex);
        return this;
    }

    /**
     * minHangsRange and maxHangsRange are the bar's end points. A thumb at either end stands for
     * no bound on that side, and the checkbox marks an open-ended maximum.
     */
    public ClothViewParametersHelper withHangers(int minHangsRange, int maxHangsRange) {
        RangeSeekBar hangersRangeBar = (RangeSeekBar)
                mActivity.findViewById(R.id.rcbSearchHangers);
        AppCompatCheckBox appCompatCheckBox = (AppCompatCheckBox)
                mActivity.findViewById(R.id.cbSearchHangersMore200);
        setHangersFilterPreviousValues(hangersRangeBar, appCompatCheckBox, minHangsRange, maxHangsRange);
        setHangersFilterListeners(hangersRangeBar, appCompatCheckBox, minHangsRange, maxHangsRange);
        return this;
    }

    public ClothViewParametersHelper withSizes() {
        MultiRowsRadioGroup rgSearchSize = (MultiRowsRadioGroup)
                mActivity.findViewById(R.id.rgClothSize);
        setSizeFilterPreviousValues(rgSearchSize);
        setSizeFilterListeners(rgSearchSize);
        return this;
    }

    /**
     * Lays the picker out in seven columns, then restores and wires it in the same
     * restore-then-listen order as the other filters.
     */
    public ClothViewParametersHelper withColors() {
        final CustomColorPicker customColorPicker = (CustomColorPicker)
                mActivity.findViewById(R.id.ccpClothColors);
        customColorPicker.setFixedColumnCount(7);
        setColorsFilterPreviousValues(customColorPicker);
        setColorsFilterListeners(customColorPicker);
        return this;
    }

    /**
     * The field text is restored from BRAND_NAME first. The builder then ties the edit text and
     * its clear icon to a brand search and reports events to this object through build(this).
     */
    public ClothViewParametersHelper withBrands() {
        EditText etSearchBrand = (EditText)
                mActivity.findViewById(R.id.etSearchBrand);
        ImageView ivSearchBrandClear = (ImageView)
                mActivity.findViewById(R.id.ivSearchBrandClear);
        setBrandsFilterPreviousValues();
        mBrandsAutocomplete = new CustomAutocompleteBuilder(
                mActivity,
                SimpleSearchPresenter.Type.BRANDS,
                etSearchBrand,
                ivSearchBrandClear
        ).build(this);
        return this;
    }

    public ClothViewParametersHelper withCategories() {
        EditText etSearchCategory = (EditText)
                mActivity.findViewById(R.id.etSearchCategory);
        ImageView ivSearchCategoryClear = (ImageView)
                mActivity.findViewById(R.id.ivSearchCategoryClear);
        setCategoriesFilterPreviousValues();
        mCategoriesAutocomplete = new CustomAutocompleteBuilder(
                mActivity,
                SimpleSearchPresenter.Type.CATEGORIES,
                etSearchCategory,
                ivSearchCategoryClear
        ).build(this);
        return this;
    }
    
    /**
     * The spinner starts with one placeholder entry. The real categories are appended when the
     * network call returns, but the selection listener is attached right away, so it must cope
     * with position 0 alone.
     */
    public ClothViewParametersHelper withCategoriesSpinner() {
        Spinner spinner = (Spinner) mActivity.findViewById(R.id.sSearchCategory);
        final SpinnerAdapter adapter = new SpinnerAdapter(mActivity, R.layout.item_spinner_entry,
                new ArrayList<SpinnerItem>() {{
                    // Position 0 always holds this placeholder, and the selection listener treats
                    // position 0 as no category chosen.
                    add(new SpinnerItem(0, "Selecciona una categoría", true));
                }}
        );
        loadCategoriesSpinnerData(spinner, adapter);
        setCategoriesSpinnerSelectedItemListener(spinner, adapter);
        return this;
    }

    /**
     * Also attaches a click handler to the subcategory empty-state view, which tells the user to
     * choose a category first.
     */
    public ClothViewParametersHelper withSubcategories() {
        EditText etSearchSubcategory = (EditText)
                mActivity.findViewById(R.id.etSearchSubcategory);
        ImageView ivSearchSubcategoryClear = (ImageView)
                mActivity.findViewById(R.id.ivSearchSubcategoryClear);
        setSubcategoriesFilterPreviousValues();
        mSubcategoriesAutocomplete = new CustomAutocompleteBuilder(
                mActivity,
                SimpleSearchPresenter.Type.SUBCATEGORIES,
                etSearchSubcategory,
                ivSearchSubcategoryClear
        ).build(this);
        setSubcategoryEmptyListener();
        return this;
    }

    /**
     * The postal code field is filled by setLocationPreviousValues before its text watcher is
     * attached, so the restored code does not start a geocode lookup through the watcher.
     */
    public ClothViewParametersHelper withLocation() {
        setLocationPreviousValues();
        setProfileLocationRadioButtonListener();
        setPostalCodeEditTextListener();
        return this;
    }


    /**
     * A stored value other than f, m or u matches no case, so no button is checked and the group
     * is not cleared either.
     */
    private void setGenderFilterPreviousValues(ToggleableRadioButton rbFemale,
                                               ToggleableRadioButton rbMale,
                                               ToggleableRadioButton rbUnisex) {
        if(mParameters.get(ClothKey.SEX.getValue()) != null) {
            switch(mParameters.get(ClothKey.SEX.getValue())) {
                case "f": rbFemale.setChecked(true);
                    break;
                case "m": rbMale.setChecked(true);
                    break;
                case "u": rbUnisex.setChecked(true);
                    break;
            }
        } else {
            ((RadioGroup) mActivity.findViewById(R.id.rgClothGender)).clearCheck();
        }
    }

    /**
     * Each listener ignores its own isChecked argument and reads all three buttons, so the
     * reported value is the same whichever button fired.
     */
    private void setGenderFilterListeners(final ToggleableRadioButton rbFemale,
                                          final ToggleableRadioButton rbMale,
                                          final ToggleableRadioButton rbUnisex) {
        rbFemale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                setGenderFilter(rbFemale.isChecked(), rbMale.isChecked(), rbUnisex.isChecked());
            }
        });
        rbMale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                setGenderFilter(rbFemale.isChecked(), rbMale.isChecked(), rbUnisex.isChecked());
            }
        });
        rbUnisex.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                setGenderFilter(rbFemale.isChecked(), rbMale.isChecked(), rbUnisex.isChecked());
            }
        });
    }

    /**
     * Precedence is female, then male, then unisex. When none is checked, for example after
     * toggling the checked one off, SEX is sent as null.
     */
    private void setGenderFilter(boolean femaleChecked, boolean maleChecked, boolean unisexChecked) {
        if(femaleChecked) {
            mListener.onParameterSelected(ClothKey.SEX, "f");
        } else if(maleChecked) {
            mListener.onParameterSelected(ClothKey.SEX, "m");
        } else if(unisexChecked) {
            mListener.onParameterSelected(ClothKey.SEX, "u");
        } else {
            mListener.onParameterSelected(ClothKey.SEX, null);
        }
    }

    /**
     * Example with MIN_HANGS "10" stored and no MAX_HANGS: the bar spans 10 to maxHangsRange and
     * the box is checked and enabled. With neither key stored, the bar spans the full range and
     * the box is checked but disabled.
     */
    private void setHangersFilterPreviousValues(RangeSeekBar rangeSeekBar, AppCompatCheckBox appCompatCheckBox,
                                                int minHangsRange, int maxHangsRange) {
        if(mParameters.get(ClothKey.MIN_HANGS.getValue()) != null) {
            rangeSeekBar.setSelectedMinValue(Integer.valueOf(mParameters.get(ClothKey.MIN_HANGS.getValue())));
        } else {
            rangeSeekBar.setSelectedMinValue(minHangsRange);
        }
        if(mParameters.get(ClothKey.MAX_HANGS.getValue()) != null) {
            rangeSeekBar.setSelectedMaxValue(Integer.valueOf(mParameters.get(ClothKey.MAX_HANGS.getValue())));
            appCompatCheckBox.setChecked(false);
        } else {
            rangeSeekBar.setSelectedMaxValue(maxHangsRange);
            appCompatCheckBox.setChecked(true);
        }
        if((mParameters.get(ClothKey.MIN_HANGS.getValue()) == null) && (mParameters.get(ClothKey.MAX_HANGS.getValue()) == null))
            appCompatCheckBox.setEnabled(false);
        else
            appCompatCheckBox.setEnabled(true);
    }

    /**
     * Example with a range of 0 to 200: dragging to 20..200 with the box checked sends MIN_HANGS
     * "20" and no MAX_HANGS; dragging to 20..150 sends "20", unchecks the box and sends MAX_HANGS
     * "150"; returning to 0..200 clears both.
     */
    private void setHangersFilterListeners(final RangeSeekBar hangersRangeBar, final AppCompatCheckBox hangersCheckBox,
                                                  final int minHangsRange, final int maxHangsRange) {
        hangersRangeBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
                // MIN_HANGS is always reported first, even when the full-range branch below
                // replaces it with null straight after.
                mListener.onParameterSelected(ClothKey.MIN_HANGS, minValue.toString());
                hangersCheckBox.setEnabled(true);
                // A max value below the top of the range is an explicit upper bound, so the "more
                // than" checkbox is cleared. At the top, the whole range clears both bounds, and
                // otherwise an unchecked box caps MAX_HANGS at the top.
                if(Integer.valueOf(maxValue.toString()) < maxHangsRange) {
                    hangersCheckBox.setChecked(false);
                    mListener.onParameterSelected(ClothKey.MAX_HANGS, maxValue.toString());
                } else if((Integer.valueOf(minValue.toString()) == minHangsRange)
                        && (Integer.valueOf(maxValue.toString()) == maxHangsRange)) {
                    mListener.onParameterSelected(ClothKey.MIN_HANGS, null);
                    mListener.onParameterSelected(ClothKey.MAX_HANGS, null);
                    hangersCheckBox.setChecked(true);
                    hangersCheckBox.setEnabled(false);
                } else if(!hangersCheckBox.isChecked()) {
                    mListener.onParameterSelected(ClothKey.MAX_HANGS, maxValue.toString());
                }
            }
        });
        // A click listener, not a checked-change listener, so the setChecked calls in the bar
        // listener and in the restore step do not run this code. Checking snaps the max thumb to
        // the top and drops MAX_HANGS; unchecking sends the top value, such as "200", as an
        // explicit cap.
        hangersCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(hangersCheckBox.isChecked()) {
                    hangersRangeBar.setSelectedMaxValue(maxHangsRange);
                    mListener.onParameterSelected(ClothKey.MAX_HANGS, null);
                } else {
                    mListener.onParameterSelected(ClothKey.MAX_HANGS, String.valueOf(maxHangsRange));
                }
            }
        });
    }

    /**
     * Restores before the group listener is attached, so checking the Others button here does not
     * open the custom size dialog. A size outside the fixed list, such as "52", checks Others and
     * shows the value as its label.
     */
    private void setSizeFilterPreviousValues(MultiRowsRadioGroup rgSearchSize) {
        if(mParameters.get(ClothKey.SIZE.getValue()) != null) {
            int previousViewId = getPreviousSizeFilterViewId();
            rgSearchSize.check(getPreviousSizeFilterViewId());
            if(previousViewId == R.id.rbClothSizeOthers) {
                ((RadioButton) mActivity.findViewById(R.id.rbClothSizeOthers))
                        .setText(mParameters.get(ClothKey.SIZE.getValue()));
            }
        } else {
            rgSearchSize.clearCheck();
        }
    }

    /**
     * Requires a non-null SIZE entry, because a switch on a null String throws; the only caller
     * checks this first. Any string that is not one of the fixed sizes maps to the Others button.
     */
    private int getPreviousSizeFilterViewId() {
        int viewId;
        switch(mParameters.get(ClothKey.SIZE.getValue())) {
            case "30":
                viewId = R.id.rbClothSize30;
                break;
            case "32":
                viewId = R.id.rbClothSize32;
                break;
            case "34":
                viewId = R.id.rbClothSize34;
                break;
            case "36":
                viewId = R.id.rbClothSize36;
                break;
            case "38":
                viewId = R.id.rbClothSize38;
                break;
            case "40":
                viewId = R.id.rbClothSize40;
                break;
            case "42":
                viewId = R.id.rbClothSize42;
                break;
            case "44":
                viewId = R.id.rbClothSize44;
                break;
            case "46":
                viewId = R.id.rbClothSize46;
                break;
            case "48":
                viewId = R.id.rbClothSize48;
                break;
            case "universal":
                viewId = R.id.rbClothSizeUnique;
                break;
            default:
                viewId = R.id.rbClothSizeOthers;
                break;
        }
        return viewId;
    }

    /**
     * Each fixed button sends its size string, and Others defers to the dialog. The default branch
     * catches the -1 id that RadioGroup passes after clearCheck and sends SIZE as null.
     */
    private void setSizeFilterListeners(final MultiRowsRadioGroup rgSearchSize) {
        rgSearchSize.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.rbClothSize30:
                        mListener.onParameterSelected(ClothKey.SIZE, "30");
                        break;
                    case R.id.rbClothSize32:
                        mListener.onParameterSelected(ClothKey.SIZE, "32");
                        break;
                    case R.id.rbClothSize34:
                        mListener.onParameterSelected(ClothKey.SIZE, "34");
                        break;
                    case R.id.rbClothSize36:
                        mListener.onParameterSelected(ClothKey.SIZE, "36");
                        break;
                    case R.id.rbClothSize38:
                        mListener.onParameterSelected(ClothKey.SIZE, "38");
                        break;
                    case R.id.rbClothSize40:
                        mListener.onParameterSelected(ClothKey.SIZE, "40");
                        break;
                    case R.id.rbClothSize42:
                        mListener.onParameterSelected(ClothKey.SIZE, "42");
                        break;
                    case R.id.rbClothSize44:
                        mListener.onParameterSelected(ClothKey.SIZE, "44");
                        break;
                    case R.id.rbClothSize46:
                        mListener.onParameterSelected(ClothKey.SIZE, "46");
                        break;
                    case R.id.rbClothSize48:
                        mListener.onParameterSelected(ClothKey.SIZE, "48");
                        break;
                    case R.id.rbClothSizeUnique:
                        mListener.onParameterSelected(ClothKey.SIZE, "universal");
                        break;
                    case R.id.rbClothSizeOthers:
                        displayCustomSizeFilterDialog(rgSearchSize);
                        break;
                    default:
                        mListener.onParameterSelected(ClothKey.SIZE, null);
                        break;
                }
            }
        });
    }

    /**
     * If the Others label still shows the default text, no custom size has been entered, so the
     * dialog opens empty. Otherwise it is prefilled with the last custom size.
     */
    private void displayCustomSizeFilterDialog(final MultiRowsRadioGroup rgSearchSize) {
        RadioButton rbSearchSizeOthers = (RadioButton)
                mActivity.findViewById(R.id.rbClothSizeOthers);
        String previousSize = null;
        if(!rbSearchSizeOthers.getText().toString().equals(
                mActivity.getString(R.string.cloth_size_others))) {
            previousSize = rbSearchSizeOthers.getText().toString();
        }
        // cancelable(false) and allowEmptyInput false mean the dialog closes only by confirming a
        // non-empty number or pressing the negative button.
        new MaterialDialog.Builder(mActivity)
                .content(mActivity.getString(R.string.enter_cloth_size))
                .cancelable(false)
                .negativeText(mActivity.getString(R.string.cancel))
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .input(mActivity.getString(R.string.cloth_size),
                        previousSize,
                        false,
                        new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                // The typed size is sent as is and also becomes the Others label,
                                // which is how the next dialog and a later restore find it.
                                mListener.onParameterSelected(ClothKey.SIZE, input.toString());
                                ((RadioButton) mActivity.findViewById(R.id.rbClothSizeOthers))
                                        .setText(input);
                            }
                        })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Clearing the group fires the group listener with -1, which sends SIZE as
                        // null. The label is then reset so the next dialog opens empty.
                        rgSearchSize.clearCheck();
                        ((RadioButton) mActivity.findViewById(R.id.rbClothSizeOthers))
                                .setText(R.string.cloth_size_others);
                    }
                })
                .show();
    }
    
    /**
     * Restores before the listener is attached, so clear() does not report a null color back.
     */
    private void setColorsFilterPreviousValues(CustomColorPicker customColorPicker) {
        if(mParameters.get(ClothKey.COLOR.getValue()) != null) {
            customColorPicker.setCheckedColorByName(mParameters.get(ClothKey.COLOR.getValue()));
        } else {
            customColorPicker.clear();
        }
    }

    private void setColorsFilterListeners(final CustomColorPicker customColorPicker) {
        customColorPicker.setOnSelectedColorNameChangedListener(new CustomColorPicker.OnSelectedColorNameChangedListener() {
            @Override
            public void onColorChanged(String name) {
                mListener.onParameterSelected(ClothKey.COLOR, name);
            }
        });
    }

    @Override
    public void onSelected(SimpleSearchPresenter.Type type, SimpleSearchItem item) {
        handleAutocompleteSelectedItem(type, item);
    }

    @Override
    public void onCleared(SimpleSearchPresenter.Type type) {
        handleAutocompleteCleared(type);
    }

    @Override
    public void onLoseFocus(SimpleSearchPresenter.Type type) {
        handleAutocompleteLoseFocus(type);
    }

    /**
     * Each pick sends two updates, the name first and then the numeric id as a string, so the
     * listener briefly sees a new name with the old id.
     */
    private void handleAutocompleteSelectedItem(SimpleSearchPresenter.Type type, SimpleSearchItem item) {
        switch(type) {
            case BRANDS:
                mListener.onParameterSelected(ClothKey.BRAND_NAME, item.getName());
                mListener.onParameterSelected(ClothKey.BRAND_ID, String.valueOf(item.getId()));
                break;
            case CATEGORIES:
                mListener.onParameterSelected(ClothKey.CATEGORY_NAME, item.getName());
                mListener.onParameterSelected(ClothKey.CATEGORY_ID, String.valueOf(item.getId()));
                break;
            case SUBCATEGORIES:
                mListener.onParameterSelected(ClothKey.SUBCATEGORY_NAME, item.getName());
                mListener.onParameterSelected(ClothKey.SUBCATEGORY_ID, String.valueOf(item.getId()));
                break;
        }
    }

    /**
     * Clearing any field sends null for both its name key and its id key.
     */
    private void handleAutocompleteCleared(SimpleSearchPresenter.Type type) {
        switch(type) {
            case BRANDS:
                mListener.onParameterSelected(ClothKey.BRAND_NAME, null);
                mListener.onParameterSelected(ClothKey.BRAND_ID, null);
                break;
            case CATEGORIES:
                mListener.onParameterSelected(ClothKey.CATEGORY_NAME, null);
                mListener.onParameterSelected(ClothKey.CATEGORY_ID, null);
                break;
            case SUBCATEGORIES:
                mListener.onParameterSelected(ClothKey.SUBCATEGORY_NAME, null);
                mListener.onParameterSelected(ClothKey.SUBCATEGORY_ID, null);
                break;
        }
    }

    /**
     * Rewrites the field from mParameters, so text typed without picking a suggestion is replaced
     * by the stored name, or emptied when none is stored.
     */
    private void handleAutocompleteLoseFocus(SimpleSearchPresenter.Type type) {
        switch(type) {
            case BRANDS:
                setBrandsFilterPreviousValues();
                break;
            case CATEGORIES:
                setCategoriesFilterPreviousValues();
                break;
            case SUBCATEGORIES:
                setSubcategoriesFilterPreviousValues();
                break;
        }
    }

    /**
     * Disabling hides the field behind the empty-state view, empties its text and sends null for
     * both subcategory keys. Enabling only swaps visibility and leaves any stored subcategory in
     * place.
     */
    private void enableSubcategoriesEditText(boolean enable) {
        View emptyView = mActivity.findViewById(R.id.tvSearchSubcategoryEmpty);
        EditText editText = (EditText) mActivity.findViewById(R.id.etSearchSubcategory);
        if(enable) {
            emptyView.setVisibility(View.GONE);
            editText.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            editText.setVisibility(View.GONE);
            editText.setText("");
            mListener.onParameterSelected(ClothKey.SUBCATEGORY_ID, null);
            mListener.onParameterSelected(ClothKey.SUBCATEGORY_NAME, null);
        }
    }

    /**
     * Checks brand, then category, then subcategory, and dismisses only the first popup found
     * showing. Field text is restored before the popup closes. Returns true only when a popup was
     * dismissed.
     */
    public boolean handleBackToDismissAutocomplete() {
        boolean dismissed;
        if((mBrandsAutocomplete != null) &&
                mBrandsAutocomplete.isPopupShowing()) {
            setBrandsFilterPreviousValues();
            mBrandsAutocomplete.dismissPopup();
            dismissed = true;
        } else if((mCategoriesAutocomplete != null) &&
                mCategoriesAutocomplete.isPopupShowing()) {
            setCategoriesFilterPreviousValues();
            mCategoriesAutocomplete.dismissPopup();
            dismissed = true;
        } else if((mSubcategoriesAutocomplete != null) &&
                mSubcategoriesAutocomplete.isPopupShowing()) {
            setSubcategoriesFilterPreviousValues();
            mSubcategoriesAutocomplete.dismissPopup();
            dismissed = true;
        } else
            dismissed = false;
        return dismissed;
    }

    /**
     * The clear icon is visible only while a brand name is stored; with none stored, the field is
     * emptied.
     */
    private void setBrandsFilterPreviousValues() {
        EditText editText = (EditText) mActivity.findViewById(R.id.etSearchBrand);
        ImageView imageView = (ImageView) mActivity.findViewById(R.id.ivSearchBrandClear);
        if(mParameters.get(ClothKey.BRAND_NAME.getValue()) != null) {
            editText.setText(mParameters.get(ClothKey.BRAND_NAME.getValue()));
            imageView.setVisibility(View.VISIBLE);
        } else {
            editText.setText("");
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Same rule as the brand field: the clear icon shows only while CATEGORY_NAME holds a value.
     */
    private void setCategoriesFilterPreviousValues() {
        EditText editText = (EditText) mActivity.findViewById(R.id.etSearchCategory);
        ImageView imageView = (ImageView) mActivity.findViewById(R.id.ivSearchCategoryClear);
        if(mParameters.get(ClothKey.CATEGORY_NAME.getValue()) != null) {
            editText.setText(mParameters.get(ClothKey.CATEGORY_NAME.getValue()));
            imageView.setVisibility(View.VISIBLE);
        } else {
            editText.setText("");
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Same rule as the brand field: the clear icon shows only while SUBCATEGORY_NAME holds a
     * value.
     */
    private void setSubcategoriesFilterPreviousValues() {
        EditText editText = (EditText) mActivity.findViewById(R.id.etSearchSubcategory);
        ImageView imageView = (ImageView) mActivity.findViewById(R.id.ivSearchSubcategoryClear);
        if(mParameters.get(ClothKey.SUBCATEGORY_NAME.getValue()) != null) {
            editText.setText(mParameters.get(ClothKey.SUBCATEGORY_NAME.getValue()));
            imageView.setVisibility(View.VISIBLE);
        } else {
            editText.setText("");
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * The empty-state view replaces the subcategory field while it is disabled, so this click
     * handler only explains why the field cannot be used.
     */
    private void setSubcategoryEmptyListener() {
        mActivity.findViewById(R.id.tvSearchSubcategoryEmpty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.displaySnackbar(mActivity.findViewById(android.R.id.content),
                        "Primero debes escoger una categoría.");
            }
        });
    }

    /**
     * An empty map means no filters were passed in. In that case, valid saved profile coordinates
     * are resolved directly, and otherwise the device location is requested. A non-empty map
     * unchecks the profile option and restores the stored postal code.
     */
    private void setLocationPreviousValues() {
        Config config = new Config(mActivity);
        if(mParameters.isEmpty()) {
            if(Utils.isValidCoordinate(config.getUserLongitude())
                    && Utils.isValidCoordinate(config.getUserLatitude()))
                setClothLocation(null,
                        Double.valueOf(config.getUserLatitude()),
                        Double.valueOf(config.getUserLongitude()));
            else
                getDeviceLocation();
        } else {
            ((RadioButton) mActivity.findViewById(R.id.rbClothProfileLocation)).setChecked(false);
            ((EditText) mActivity.findViewById(R.id.etClothPostalCodeLocation))
                    .setText(mParameters.get(ClothKey.POSTAL_CODE.getValue()));
            // A map without coordinates leaves the location unset until a postal code is typed.
            if(mParameters.get(ClothKey.LATITUDE.getValue()) != null
                    && mParameters.get(ClothKey.LONGITUDE.getValue()) != null)
                setClothLocation(null,
                        Double.valueOf(mParameters.get(ClothKey.LATITUDE.getValue())),
                        Double.valueOf(mParameters.get(ClothKey.LONGITUDE.getValue())));
        }
    }

    /**
     * Only checking the option does work; unchecking does nothing here. Config is read at check
     * time, so coordinates saved by getDeviceLocation are used on later checks.
     */
    private void setProfileLocationRadioButtonListener() {
        RadioButton rbClothProfileLocation = (RadioButton)
                mActivity.findViewById(R.id.rbClothProfileLocation);
        final Config config = new Config(mActivity);
        rbClothProfileLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked) {
                    if(Utils.isValidCoordinate(config.getUserLongitude())
                            && Utils.isValidCoordinate(config.getUserLatitude()))
                        setClothLocation(null,
                                Double.valueOf(config.getUserLatitude()),
                                Double.valueOf(config.getUserLongitude()));
                    else
                        getDeviceLocation();
                }
            }
        });
    }

    /**
     * Calls getLastLocation once. A fix is cached in Config as strings, the same format the
     * profile paths parse with Double.valueOf, and is then resolved through setClothLocation.
     */
    private void getDeviceLocation() {
        new LocationHelper(mActivity, new LocationHelper.OnLocationGetListener() {
            @Override
            public void onLocationReady(Location location) {
                new Config(mActivity).setUserLatitude(String.valueOf(location.getLatitude()));
                new Config(mActivity).setUserLongitude(String.valueOf(location.getLongitude()));
                setClothLocation(null, location.getLatitude(), location.getLongitude());
            }

            @Override
            public void onError(int ERROR_CODE) {
                // Every error unchecks the profile option. Only the GPS-disabled and
                // permission-not-granted codes get extra handling; the others are just logged.
                Log.e("getDeviceLocation", "ERROR_CODE: " + ERROR_CODE);
                ((RadioButton) mActivity.findViewById(R.id.rbClothProfileLocation)).setChecked(false);
                switch(ERROR_CODE) {
                    case LocationHelper.ERROR_GPS_DISABLED: {
                        Utils.displaySnackbar(
                                mActivity.findViewById(android.R.id.content),
                                "Activa el GPS para coger la ubicación del dispositivo."
                        );
                        break;
                    }
                }
                // Stores the PermissionsHelper on the activity, so the activity must be a
                // MainAppCompatActivity. A grant retries the whole lookup, and a denial leaves the
                // option unchecked.
                if(ERROR_CODE == LocationHelper.ERROR_PERMISSIONS_NOT_GRANTED) {
                    ((MainAppCompatActivity) mActivity).mPermissionsHelper = new PermissionsHelper(mActivity, PermissionsHelper.LOCATION_PERMISSION);
                    ((MainAppCompatActivity) mActivity).mPermissionsHelper.request(new PermissionsHelper.PermissionCallback() {
                        @Override
                        public void onAction(boolean granted) {
                            if(granted) {
                                getDeviceLocation();
                            }
                        }
                    });
                }
            }
        }).getLastLocation();
    }

    /**
     * Exactly five characters with the profile option unchecked starts a postal code lookup. Fewer
     * than five unchecks the option, hides the spinner and clears the location keys. More than
     * five matches neither branch and leaves the location as it was.
     */
    private void setPostalCodeEditTextListener() {
        EditText editText = (EditText) mActivity.findViewById(R.id.etClothPostalCodeLocation);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                RadioButton radioButton = (RadioButton) mActivity
                        .findViewById(R.id.rbClothProfileLocation);
                // The unchecked check also stops a second lookup when setClothLocation writes a
                // resolved code into this field while the profile option is checked.
                if(!radioButton.isChecked() && charSequence.length() == 5) {
                    setClothLocation(charSequence.toString(), -1, -1);
                } else if(charSequence.length() < 5) {
                    radioButton.setChecked(false);
                    mActivity.findViewById(R.id.pbClothPostalCodeLocation).setVisibility(View.GONE);
                    clearLocationParameters();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * A lat and lng of -1 is the signal for no coordinates, which selects a postal code lookup
     * instead. For example, postalCode "28001" with -1, -1 queries "Spain 28001".
     */
    private void setClothLocation(final String postalCode, final double lat, final double lng) {
        final ProgressBar pbClothPostalCodeLocation = (ProgressBar)
                mActivity.findViewById(R.id.pbClothPostalCodeLocation);
        final TextView tvClothCityLocation = (TextView)
                mActivity.findViewById(R.id.tvClothCityLocation);
        final EditText etClothPostalCodeLocation = (EditText)
                mActivity.findViewById(R.id.etClothPostalCodeLocation);
        final RadioButton rbClothProfileLocation = (RadioButton)
                mActivity.findViewById(R.id.rbClothProfileLocation);
        // The progress bar is shown here on the calling thread, and the final runnable in the
        // worker hides it on every path.
        pbClothPostalCodeLocation.setVisibility(View.VISIBLE);
        // Geocoder lookups block on I/O, so they run on a new thread. Every view change goes
        // through runOnUiThread, while the listener calls below run on this worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Address address = null;
                if((lat != -1) && (lng != -1))
                    address = extractAddressFromLocation(lat, lng);
                else if(postalCode != null)
                    address = extractAddressFromQuery("Spain " + postalCode);
                // Both Geocoders are built with Locale.ENGLISH, so the country name is compared
                // with its English form. A null address or another country takes the failure
                // branch.
                if((address != null) && address.getCountryName().equals("Spain")) {
                    final String locality = address.getLocality();
                    final String code = address.getPostalCode();
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The locality is set as the hint, not the text, of the city view.
                            tvClothCityLocation.setHint(locality);
                            // The resolved code is written back only for profile or device
                            // locations. A typed code is already in the field.
                            if(rbClothProfileLocation.isChecked())
                                etClothPostalCodeLocation.setText(code);
                        }
                    });
                    mListener.onParameterSelected(ClothKey.LATITUDE, String.valueOf(address.getLatitude()));
                    mListener.onParameterSelected(ClothKey.LONGITUDE, String.valueOf(address.getLongitude()));
                    mListener.onParameterSelected(ClothKey.POSTAL_CODE, code);
                } else {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On failure the profile option is unchecked and the three location
                            // keys are sent as null.
                            rbClothProfileLocation.setChecked(false);
                            clearLocationParameters();
                        }
                    });
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pbClothPostalCodeLocation.setVisibility(View.GONE);
                    }
                });
            }
        }).start();
    }

    /**
     * Asks the platform Geocoder for at most one match. Any exception, including get(0) on an
     * empty list, is logged to Crashlytics, and the lookup then falls back to ManualGeocoder.
     * Returns null when both give nothing.
     */
    private Address extractAddressFromQuery(String text) {
        Geocoder coder = new Geocoder(mActivity, Locale.ENGLISH);
        List<Address> addresses;
        Address address = null;
        try {
            addresses = coder.getFromLocationName(text, 1);
            address = addresses.get(0);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        if(address == null) address = manualAddressFromQuery(text);
        return address;
    }

    /**
     * A null or empty result list from ManualGeocoder gives null.
     */
    private Address manualAddressFromQuery(String text) {
        List<Address> addresses = ManualGeocoder.getFromLocationName(text, 1);
        Address result = (addresses != null) && (addresses.size() > 0) ? addresses.get(0) : null;
        return result;
    }

    /**
     * Reverse lookup with the same single-result, log-and-fall-back flow as
     * extractAddressFromQuery.
     */
    private Address extractAddressFromLocation(double lat, double lng) {
        Geocoder coder = new Geocoder(mActivity, Locale.ENGLISH);
        List<Address> addresses;
        Address address = null;
        try {
            addresses = coder.getFromLocation(lat, lng, 1);
            address = addresses.get(0);
            Log.e("ADDRRRR", address.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        if(address == null) address = manualAddressFromLocation(lat, lng);
        return address;
    }

    /**
     * A null or empty result list from ManualGeocoder gives null.
     */
    private Address manualAddressFromLocation(double lat, double lng) {
        List<Address> addresses = ManualGeocoder.getFromLocation(lat, lng, 1);
        Address result = (addresses != null) && (addresses.size() > 0) ? addresses.get(0) : null;
        return result;
    }

    /**
     * Resets the city hint to its default string and sends null for latitude, longitude and postal
     * code.
     */
    private void clearLocationParameters() {
        ((TextView) mActivity.findViewById(R.id.tvClothCityLocation)).setHint(R.string.city);
        mListener.onParameterSelected(ClothKey.LATITUDE, null);
        mListener.onParameterSelected(ClothKey.LONGITUDE, null);
        mListener.onParameterSelected(ClothKey.POSTAL_CODE, null);
    }


    /**
     * On success, the loaded categories are appended after the placeholder, and the adapter is
     * attached and the spinner enabled only then. The stored selection is restored last, because
     * list positions exist only once the data is in. On failure an error dialog is shown, and the
     * spinner is not enabled by this code.
     */
    private void loadCategoriesSpinnerData(final Spinner spinner, final SpinnerAdapter adapter) {
        new RetrofitHelper()
                .build()
                .getCategories(new RetrofitResponse() {
                    @Override
                    public void onSuccess(Response response) {
                        mActivity.findViewById(R.id.ivSearchCategorySpinner).setVisibility(View.VISIBLE);
                        mActivity.findViewById(R.id.pbCategorySpinner).setVisibility(View.GONE);
                        adapter.addAll(SpinnerItem.fromCategoriesList(((ListCategories) response.body()).categories));
                        spinner.setAdapter(adapter);
                        spinner.setEnabled(true);
                        setCategoriesSpinnerFilterPreviousValues(spinner, adapter);
                    }

                    @Override
                    public void onFailure(String error, int code) {
                        Utils.displayErrorDialog(mActivity, code);
                    }
                });
    }

    /**
     * Looks up the adapter position of the stored category id, which must be an integer string.
     * With no stored id, the placeholder at position 0 is selected.
     */
    private void setCategoriesSpinnerFilterPreviousValues(Spinner spinner, SpinnerAdapter adapter) {
        if(mParameters.get(ClothKey.CATEGORY_ID.getValue()) != null) {
            spinner.setSelection(adapter.searchPositionById(
                    Integer.valueOf(mParameters.get(ClothKey.CATEGORY_ID.getValue()))));
        } else {
            spinner.setSelection(0);
        }
    }

    /**
     * Position 0 greys the placeholder text and sends null for both category keys. The cast
     * assumes each item view is a TextView. Other positions send the id first and then the name,
     * skipping a null item.
     */
    private void setCategoriesSpinnerSelectedItemListener(Spinner spinner, final SpinnerAdapter adapter) {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(position == 0) {
                    ((TextView) view).setTextColor(Color.GRAY);
                    mListener.onParameterSelected(ClothKey.CATEGORY_ID, null);
                    mListener.onParameterSelected(ClothKey.CATEGORY_NAME, null);
                } else {
                    if(adapter.getItem(position) != null) {
                        mListener.onParameterSelected(ClothKey.CATEGORY_ID,
                                String.valueOf(adapter.getItem(position).getId()));
                        mListener.onParameterSelected(ClothKey.CATEGORY_NAME,
                                adapter.getItem(position).getName());
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    /**
     * Single callback for every filter change in this class: the key names the filter, and a null
     * value clears it.
     */
    public interface OnParameterSelectedListener {
        void onParameterSelected(ClothKey key, String value);
    }
}
