/*
 * Presents a search filter panel inside SearchActivity and hands the chosen values back to it.
 * onCreateView inflates the layout, binds each control group and keeps a reference to the host
 * activity, which the handlers write into. Most groups act as single-choice toggles: clicking a
 * choice selects it and clears its siblings, and clicking it again clears it. Distance, date,
 * color, size, brand, category and subcategory reach the activity as soon as they change, while
 * sex reaches it only when Apply copies the held fields and calls applyFilters. Brand, category
 * and subcategory come back from SearchItemsActivity through startActivityForResult, and a
 * subcategory can be picked only after a category result has arrived.
 */
package com.talvetor.hangapp.UI.Fragments.filterFragement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.talvetor.hangapp.Config;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.UI.SearchActivity;
import com.talvetor.hangapp.UI.SearchItemsActivity;
import com.talvetor.hangapp.mAdapter.ColorsAdapter;
import com.talvetor.hangapp.mData.Colors;
import com.talvetor.hangapp.mData.Subcategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fragment that keeps the chosen filters in its own fields and mirrors most of them into the host
 * SearchActivity as they change; the request codes route picker results, and the boolean flags
 * track the order-by radios.
 */
@Deprecated
public class FiltersFragment extends android.support.v4.app.Fragment {
    private Config config;
    private String tag;
    /**
     * Filled once by getAllColors; the order of its items is the grid position that setColor turns
     * into a color label.
     */
    private ArrayList<Colors> allColors = new ArrayList<>();
    private GridView colorGrid;
    private ColorsAdapter adapter;
    private Toolbar toolbar;
    private MaterialDialog mDialog;
    /**
     * Set once allColors has been filled, so a second onCreateView on the same instance does not
     * append the thirteen swatches a second time and grow the list to 26.
     */
    private Boolean colorCharge = false;

    private TextView categoryProd, subcategoryProd, textMarcaSearch, tvMin, tvMax;

    private String minhang, maxhang, beforeMin, beforeMax;
    /**
     * Current filter choices as display strings or ids, null until chosen; restartFilters sets all
     * of these back to null except distance and date.
     */
    private String sex, distance, color, brand, brandID, cat, catID, subcat, subcatID,
            date, size;
    private Button apply, reset;
    /**
     * Replaced by the list that arrives with a category result; the starting empty list is
     * immutable, and the shown code only ever swaps it and never adds to it.
     */
    private List<Subcategory> subcategories = Collections.emptyList();
    /**
     * catSelect gates the subcategory picker and turns true once a category result arrives. A
     * RadioButton checks itself on a click and never unchecks itself, so the four order flags, not
     * isChecked, tell a first click from a second one; they must always match the radios.
     */
    private Boolean catSelect = false, isProxChecked = true, isBaratoChecked = false, isCaroChecked = false, isNuevoChecked = false;
    private CheckBox checkBox200;
    private CheckedTextView checkClose, checkZone, checkFar, checkCity, checkHours, check7Days, check30Days, checkAnyDate;

    /**
     * Cast from the context in onCreateView; the handlers write filter values straight into its
     * public fields, so the fragment has to be hosted by a SearchActivity.
     */
    private SearchActivity searchActivity;
    public View marcaLayout, categoryLayout, subcategoryLayout, size32, size34, size36, size38,
            size40, size42, size44, size46, size48, size50, sizeUniversal, sizeOthers;

    /**
     * Request codes for the picker launches; they must stay distinct because onActivityResult
     * picks its branch by the code.
     */
    private static final int REQUEST_BRAND = 555;
    private static final int REQUEST_STYLE = 556;
    private static final int REQUEST_CATEGORY = 557;
    private static final int REQUEST_SUBCATEGORY = 558;
    public RadioButton radioCaro, radioBarato, radioNuevo, radioProximidad;
    public ImageView imageFem, imageMasc, imageUnisex;

    public FiltersFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_filters, container, false);
        config = new Config(getContext());
        // Throws ClassCastException if the fragment is attached to any other activity, before any
        // control is bound.
        searchActivity = (SearchActivity) getContext();

        textMarcaSearch = (TextView) view.findViewById(R.id.textMarcaSearch);
        categoryProd = (TextView) view.findViewById(R.id.categoriaText);
        subcategoryProd = (TextView) view.findViewById(R.id.subCategoriaText);
        apply = (Button) view.findViewById(R.id.Apply);
        checkBox200 = (CheckBox) view.findViewById(R.id.checkBox200);
        tvMin = (TextView) view.findViewById(R.id.textMin1);
        tvMax = (TextView) view.findViewById(R.id.textMax1);

        reset = (Button) view.findViewById(R.id.resetFilters);

        // Apply copies every held choice into the activity and starts the search; see
        // realizarBusqueda.
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                realizarBusqueda();
            }
        });

        // Reset clears the activity's filters and this panel's controls together.
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartFilters();
            }
        });

        // Each setup call finds its own views and sets their listeners. restartFilters and
        // deleteFilters use views bound here, so all of them must run before a click can arrive.
        // The distance and date setups also start with Close and Any date checked.
        setDistanceCheck(view);
        setColorsGrid(view);
        setDateCheck(view);
        setSearchMarca(view);
        setSearchCategory(view);
        setSearchSubCategory(view);
        setSearchSize(view);
        setSex(view);
        setOrderBy(view);

        return view;
    }

    /**
     * Copies the held choices into the activity's public fields, then asks it to filter; the
     * assignments must come first so that applyFilters sees them. Sex reaches the activity only
     * through this method. Date is not copied here, because its click handlers push it directly.
     */
    private void realizarBusqueda() {
        searchActivity.sex = sex;
        searchActivity.distance = distance;
        searchActivity.color = color;
        searchActivity.brand = brand;
        searchActivity.brandID = brandID;
        searchActivity.cat = cat;
        searchActivity.catID = catID;
        searchActivity.subcat = subcat;
        searchActivity.subCatID = subcatID;
        // minhang and maxhang go into the activity fields named minhangs and maxhangs.
        searchActivity.minhangs = minhang;
        searchActivity.maxhangs = maxhang;
        searchActivity.size = size;
        searchActivity.applyFilters();
    }

    /**
     * The activity resets its own filter state first, then the choices held here and each control
     * are returned to their defaults. The hangers range and the distance and date checks are left
     * as they are.
     */
    private void restartFilters() {
            // Runs before the local reset, so the activity's own filter state is cleared whatever
            // happens with the controls below.
            searchActivity.restartFilters();
            // The choices held here go too, so Apply does not bring them back.
            sex = size = color = brand = brandID = cat = catID = subcat = subcatID = null;
            // Locks the subcategory picker again until a new category result arrives.
            catSelect = false;

            // Limpiar marca
            textMarcaSearch.setText(R.string.find_by_brand);
            // The grey secondary text color marks an empty filter, in contrast to the red set by
            // onActivityResult when a value is chosen.
            textMarcaSearch.setTextColor(getResources().getColor(R.color.secondaryText));

            // Limpiar categoria y subcategoria
            categoryProd.setText(R.string.find_by_category);
            categoryProd.setTextColor(getResources().getColor(R.color.secondaryText));
            subcategoryProd.setText(R.string.find_by_subcategory);
            subcategoryProd.setTextColor(getResources().getColor(R.color.secondaryText));

            // Limpiar ordenar por
            radioNuevo.setChecked(false);
            radioBarato.setChecked(false);
            radioCaro.setChecked(false);
            radioProximidad.setChecked(true);
            // The flags must match the widgets just set: Proximidad counts as selected, so its
            // next click deselects it, and a click on any other radio selects that one.
            isProxChecked = true;
            isBaratoChecked = isCaroChecked = isNuevoChecked = false;

            // Limpiar sexo
            imageFem.setSelected(false);
            imageMasc.setSelected(false);
            imageUnisex.setSelected(false);

            //Limpiar tallas
            size32.setSelected(false);
            size34.setSelected(false);
            size36.setSelected(false);
            size38.setSelected(false);
            size40.setSelected(false);
            size42.setSelected(false);
            size44.setSelected(false);
            size46.setSelected(false);
            size48.setSelected(false);
            size50.setSelected(false);
            sizeOthers.setSelected(false);
            sizeUniversal.setSelected(false);

            //Limpiar color
            adapter.selectedImage = -1;
            adapter.notifyDataSetChanged();
       }

    /**
     * Binds the four order-by radios and makes them one choice that can also be left empty. On a
     * first click a handler checks its own radio and unchecks the other three; on a second click
     * it unchecks only itself. The choice lives only in the widgets and flags of this fragment.
     */
    private void setOrderBy(View view) {
        radioProximidad = (RadioButton) view.findViewById(R.id.radioProximidad);
        radioBarato = (RadioButton) view.findViewById(R.id.radioBarato);
        radioNuevo = (RadioButton) view.findViewById(R.id.radioNuevo);
        radioCaro = (RadioButton) view.findViewById(R.id.radioCaro);

        radioProximidad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with Proximidad on, a click on Barato takes Barato's first branch, so
                // Barato turns on and the rest turn off; a second click on Barato finds
                // isBaratoChecked true and leaves all four off.
                if (!isProxChecked) {
                    radioProximidad.setChecked(true);
                    radioBarato.setChecked(false);
                    radioNuevo.setChecked(false);
                    radioCaro.setChecked(false);
                    isProxChecked = true;
                    isBaratoChecked = false;
                    isCaroChecked = false;
                    isNuevoChecked = false;
                }
                else{
                    // The click has just left this radio checked, so setChecked(false) is needed
                    // to actually clear it.
                    radioProximidad.setChecked(false);
                    isProxChecked = false;
                }
            }
        });
        radioBarato.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isBaratoChecked){
                    radioBarato.setChecked(true);
                    radioProximidad.setChecked(false);
                    radioNuevo.setChecked(false);
                    radioCaro.setChecked(false);
                    isProxChecked = false;
                    isBaratoChecked = true;
                    isCaroChecked = false;
                    isNuevoChecked = false;
                }
                else{
                    radioBarato.setChecked(false);
                    isBaratoChecked = false;
                }
            }
        });
        radioNuevo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNuevoChecked){
                    radioNuevo.setChecked(true);
                    radioBarato.setChecked(false);
                    radioProximidad.setChecked(false);
                    radioCaro.setChecked(false);
                    isProxChecked = false;
                    isBaratoChecked = false;
                    isCaroChecked = false;
                    isNuevoChecked = true;
                }
                else{
                    radioNuevo.setChecked(false);
                    isNuevoChecked = false;
                }
            }
        });
        radioCaro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isCaroChecked){
                    radioCaro.setChecked(true);
                    radioBarato.setChecked(false);
                    radioNuevo.setChecked(false);
                    radioProximidad.setChecked(false);
                    isProxChecked = false;
                    isBaratoChecked = false;
                    isCaroChecked = true;
                    isNuevoChecked = false;
                }
                else{
                    radioCaro.setChecked(false);
                    isCaroChecked = false;
                }
            }
        });
    }

    /**
     * Binds the four distance choices. Close starts checked through onClickCheck, but distance
     * stays null until a distance item is clicked.
     */
    private void setDistanceCheck(View view) {
        checkClose = (CheckedTextView) view.findViewById(R.id.checkCerca);
        onClickCheck(checkClose);
        checkZone = (CheckedTextView) view.findViewById(R.id.checkZone);
        checkCity = (CheckedTextView) view.findViewById(R.id.checkCity);
        checkFar = (CheckedTextView) view.findViewById(R.id.checkfar);

        checkClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked item toggles, and then any other checked item is cleared, so at most
                // one distance shows as checked. Example: Close on, click Zone: Zone turns on,
                // Close is cleared, distance becomes "Mi zona".
                onClickCheck(checkClose);
                if (checkZone.isChecked()) {
                    setUnCheck(checkZone);
                }
                if (checkCity.isChecked()) {
                    setUnCheck(checkCity);
                }
                if (checkFar.isChecked()) {
                    setUnCheck(checkFar);
                }
                // The label is stored and pushed to the activity at once on each click of this
                // item, so it reaches the activity without Apply.
                distance = "Cerca";
                searchActivity.distance = distance;
            }
        });

        checkZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickCheck(checkZone);
                if (checkClose.isChecked()) {
                    setUnCheck(checkClose);
                }
                if (checkCity.isChecked()) {
                    setUnCheck(checkCity);
                }
                if (checkFar.isChecked()) {
                    setUnCheck(checkFar);
                }
                // Same pattern as the Close handler, with this item's label.
                distance = "Mi zona";
                searchActivity.distance = distance;
            }
        });

        checkCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickCheck(checkCity);
                if (checkClose.isChecked()) {
                    setUnCheck(checkClose);
                }
                if (checkZone.isChecked()) {
                    setUnCheck(checkZone);
                }
                if (checkFar.isChecked()) {
                    setUnCheck(checkFar);
                }
                distance = "Mi Ciudad";
                searchActivity.distance = distance;
            }
        });

        checkFar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickCheck(checkFar);
                if (checkClose.isChecked()) {
                    setUnCheck(checkClose);
                }
                if (checkCity.isChecked()) {
                    setUnCheck(checkCity);
                }
                if (checkZone.isChecked()) {
                    setUnCheck(checkZone);
                }
                distance = "Lejos";
                searchActivity.distance = distance;
            }
        });

    }

    /**
     * Flips one CheckedTextView between the two looks that setCheck and setUnCheck apply. All
     * check changes in the distance and date groups go through these helpers, which keeps color,
     * drawable and checked state in step.
     */
    private void onClickCheck(CheckedTextView checkText) {
        if (!checkText.isChecked()) {
            setCheck(checkText);
        } else {
            setUnCheck(checkText);
        }
    }
    /**
     * Public so code holding the fragment can put the order-by radios back to Proximidad; it sets
     * only the four widgets.
     */
    public void deleteFilters(){
        radioProximidad.setChecked(true);
        radioCaro.setChecked(false);
        radioBarato.setChecked(false);
        radioNuevo.setChecked(false);
    }

    /**
     * Checked look: red text, checked-mark drawable and checked state, all set together.
     */
    private void setCheck(CheckedTextView checkText) {
        checkText.setTextColor(getResources().getColor(R.color.redColor));
        checkText.setCheckMarkDrawable(R.drawable.ic_config_checked);
        checkText.setChecked(true);
    }

    /**
     * Unchecked look: primary text color, unchecked state and empty-mark drawable, the reverse of
     * setCheck.
     */
    private void setUnCheck(CheckedTextView checkText) {
        checkText.setTextColor(getResources().getColor(R.color.primaryText));
        checkText.setChecked(false);
        checkText.setCheckMarkDrawable(R.drawable.ic_uncheck);
    }

    /**
     * Builds the color grid. Seven columns over the 13 swatches give two rows of 7 and 6, which
     * setDynamicHeight sizes for. A tap records the position as the adapter's highlighted item,
     * redraws, maps the position to a label and pushes that label to the activity.
     */
    private void setColorsGrid(View view) {
        colorGrid = (GridView) view.findViewById(R.id.colorGrid);
        colorGrid.setNumColumns(7);
        adapter = new ColorsAdapter(getContext(), R.layout.row_color, getAllColors());
        colorGrid.setAdapter(adapter);
        colorGrid.setDrawSelectorOnTop(false);
        // Must come after setAdapter, because setDynamicHeight measures through the grid's adapter
        // and returns early if there is none.
        setDynamicHeight(colorGrid);
        colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Not a toggle: tapping the chosen swatch again keeps it chosen, and only
                // restartFilters clears the color.
                adapter.selectedImage = position;
                adapter.notifyDataSetChanged();
                setColor(position);
                searchActivity.color = color;
            }
        });
    }

    /**
     * Appends the thirteen swatches only on the first call. Their order is the index order that
     * setColor decodes, so adding or moving a swatch means shifting those labels to match.
     */
    private ArrayList<Colors> getAllColors() {
        if (!colorCharge) {
            addColor(R.drawable.color_white);
            addColor(R.drawable.color_light_yellow);
            addColor(R.drawable.color_yellow);
            addColor(R.drawable.color_orange);
            addColor(R.drawable.color_red);
            addColor(R.drawable.color_fucsia);
            addColor(R.drawable.color_purple);
            addColor(R.drawable.color_blue);
            addColor(R.drawable.color_green);
            addColor(R.drawable.color_brown);
            addColor(R.drawable.color_grey);
            addColor(R.drawable.color_black);
            addColor(R.drawable.color_multicolor);
            colorCharge = true;
        }
        return allColors;
    }

    /**
     * Maps a grid position to the color label sent with the search, following the order of
     * getAllColors: for example, position 4 is the fifth swatch added and gives "Rojo". Any
     * position outside 0 to 12 leaves color unchanged.
     */
    private void setColor(int position) {
        if (position == 0) {
            color = "Blanco";
        }
        if (position == 1) {
            color = "Amarillo Claro";
        }
        if (position == 2) {
            color = "Amarillo";
        }
        if (position == 3) {
            color = "Naranaja";
        }
        if (position == 4) {
            color = "Rojo";
        }
        if (position == 5) {
            color = "Fucsia";
        }
        if (position == 6) {
            color = "Morado";
        }
        if (position == 7) {
            color = "Azul";
        }
        if (position == 8) {
            color = "Verde";
        }
        if (position == 9) {
            color = "Marron";
        }
        if (position == 10) {
            color = "Gris";
        }
        if (position == 11) {
            color = "Negro";
        }
        if (position == 12) {
            color = "Multi Color";
        }

    }

    // Sizes the grid to show at most two rows of color swatches
    private void setDynamicHeight(GridView gridView) {
        ListAdapter gridViewAdapter = gridView.getAdapter();
        if (gridViewAdapter == null) {
            return;
        }
        int items = gridViewAdapter.getCount();

        // measure(0, 0) passes unspecified width and height specs, so the first swatch reports its
        // natural size, and every swatch is treated as being that tall; this needs at least one
        // item, and getAllColors supplies 13.
        View listItem = gridViewAdapter.getView(0, null, gridView);
        listItem.measure(0, 0);
        int totalHeight = listItem.getMeasuredHeight();

        // With more than two items the height is doubled; two or fewer keep the height of one row.
        // Example: 13 items and a 48 px swatch give a 96 px grid.
        if (items>2) {
            totalHeight = totalHeight * 2;
        }

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // Setting the params back through setLayoutParams makes the grid lay itself out again at
        // the new height.
        params.height = totalHeight;
        gridView.setLayoutParams(params);
    }

    /**
     * The int is a drawable resource id, wrapped in a Colors item for the adapter; it is not a
     * color value.
     */
    private void addColor(int color) {
        Colors colorItem = new Colors();
        colorItem.setColor(color);
        this.allColors.add(colorItem);
    }

    /**
     * Binds the four date choices, with Any date checked from the start. Unlike the distance
     * group, the others are cleared only when the click leaves this item checked, so a second
     * click unchecks it without touching the rest.
     */
    private void setDateCheck(View view) {
        checkHours = (CheckedTextView) view.findViewById(R.id.checklasthour);
        check7Days = (CheckedTextView) view.findViewById(R.id.check7Days);
        check30Days = (CheckedTextView) view.findViewById(R.id.check30Days);
        checkAnyDate = (CheckedTextView) view.findViewById(R.id.checkAnyDate);
        onClickCheck(checkAnyDate);

        checkHours.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: Any date on, click Hours: Hours turns on, and because it is now
                // checked, 7 Days, 30 Days and Any date are cleared.
                onClickCheck(checkHours);

                if (checkHours.isChecked()) {
                    setUnCheck(check7Days);
                }
                if (checkHours.isChecked()) {
                    setUnCheck(check30Days);
                }
                if (checkHours.isChecked()) {
                    setUnCheck(checkAnyDate);
                }
                // realizarBusqueda does not copy date, so these direct writes are the only way the
                // chosen date reaches the activity.
                date = "Novedades";
                searchActivity.date = date;
            }
        });

        check7Days.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickCheck(check7Days);
                if (check7Days.isChecked()) {
                    setUnCheck(checkHours);
                }
                if (check7Days.isChecked()) {
                    setUnCheck(check30Days);
                }
                if (check7Days.isChecked()) {
                    setUnCheck(checkAnyDate);
                }
                date = "Ultima Semana";
                searchActivity.date = date;
            }
        });

        check30Days.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickCheck(check30Days);
                if (check30Days.isChecked()) {
                    setUnCheck(check7Days);
                }
                if (check30Days.isChecked()) {
                    setUnCheck(checkHours);
                }
                if (check30Days.isChecked()) {
                    setUnCheck(checkAnyDate);
                }
                date = "Ultimo mes";
                searchActivity.date = date;
            }
        });

        checkAnyDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickCheck(checkAnyDate);
                if (checkAnyDate.isChecked()) {
                    setUnCheck(check7Days);
                }
                if (checkAnyDate.isChecked()) {
                    setUnCheck(check30Days);
                }
                if (checkAnyDate.isChecked()) {
                    setUnCheck(checkHours);
                }
                date = "Todas";
                searchActivity.date = date;

            }
        });
    }

    /**
     * Binds the three sex icons as one choice that can be emptied, using each view's selected
     * state both for its look and for the test. sex is held only here until Apply copies it.
     */
    private void setSex(View view) {
        imageFem = (ImageView) view.findViewById(R.id.image_fem);
        imageMasc = (ImageView) view.findViewById(R.id.image_masc);
        imageUnisex = (ImageView) view.findViewById(R.id.image_unisex);

        imageFem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: Fem selected, tap Masc: Masc is selected, Fem and Unisex are cleared,
                // and sex is "Masculino"; tap Masc again and nothing is selected, with sex null.
                if (!imageFem.isSelected()) {
                    imageFem.setSelected(true);
                    imageMasc.setSelected(false);
                    imageUnisex.setSelected(false);
                    sex = "Femenino";
                } else {
                    imageFem.setSelected(false);
                    sex = null;
                }
            }
        });

        imageMasc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!imageMasc.isSelected()) {
                    imageMasc.setSelected(true);
                    imageFem.setSelected(false);
                    imageUnisex.setSelected(false);
                    sex = "Masculino";
                } else {
                    imageMasc.setSelected(false);
                    sex = null;
                }
            }
        });

        imageUnisex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!imageUnisex.isSelected()) {
                    imageUnisex.setSelected(true);
                    imageFem.setSelected(false);
                    imageMasc.setSelected(false);
                    sex = "Unisex";
                } else {
                    imageUnisex.setSelected(false);
                    sex = null;
                }
            }
        });
    }

    /**
     * Opens the subcategory picker only after a category result, sending GETFROM 4 and the chosen
     * catID under the key categoryID.
     */
    private void setSearchSubCategory(View view) {
        subcategoryLayout = view.findViewById(R.id.layoutSubCategoria);
        subcategoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (catSelect) {
                    Intent intent = new Intent(getContext(), SearchItemsActivity.class);
                    intent.putExtra("GETFROM", 4);
                    intent.putExtra("categoryID", catID);
                    startActivityForResult(intent, REQUEST_SUBCATEGORY);
                } else {
                    // With no category chosen, the tap only shows a short Snackbar anchored to the
                    // tapped layout.
                    Snackbar.make(v, "Primero debes selecionar una categoria", Snackbar.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Finds textMarcaSearch again by the same id that onCreateView used; the brand picker is
     * launched with GETFROM 1, and its result is handled in the REQUEST_BRAND branch of
     * onActivityResult.
     */
    private void setSearchMarca(View view) {
        textMarcaSearch = (TextView) view.findViewById(R.id.textMarcaSearch);
        marcaLayout = view.findViewById(R.id.marcaLayout);
        marcaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getContext(), SearchItemsActivity.class);
                intent.putExtra("GETFROM", 1);
                startActivityForResult(intent, REQUEST_BRAND);
            }
        });

    }

    /**
     * Launches the category picker with GETFROM 3; an OK result sets catSelect, which unlocks the
     * subcategory picker.
     */
    private void setSearchCategory(View view) {
        categoryLayout = view.findViewById(R.id.layoutCategoria);
        categoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getContext(), SearchItemsActivity.class);
                intent.putExtra("GETFROM", 3);
                startActivityForResult(intent, REQUEST_CATEGORY);
            }
        });
    }

    /**
     * Binds the twelve size tiles: the even sizes 32 to 50, Universal and Others. Every handler
     * follows one pattern: a first tap selects its tile, clears the other eleven and pushes its
     * label to the activity, and a second tap clears only its own tile and pushes null. Adding a
     * tile means a new field, a clearing line in every handler and a line in restartFilters.
     */
    private void setSearchSize(View view) {
        size32 = view.findViewById(R.id.size32);
        size34 = view.findViewById(R.id.size34);
        size36 = view.findViewById(R.id.size36);
        size38 = view.findViewById(R.id.size38);
        size40 = view.findViewById(R.id.size40);
        size42 = view.findViewById(R.id.size42);
        size44 = view.findViewById(R.id.size44);
        size46 = view.findViewById(R.id.size46);
        size48 = view.findViewById(R.id.size48);
        size50 = view.findViewById(R.id.size50);
        sizeUniversal = view.findViewById(R.id.sizeUniversal);
        sizeOthers = view.findViewById(R.id.sizeOthers);

        size32.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: 38 selected, tap 32: 32 is selected, 38 is cleared and size becomes
                // "32" here and in the activity. Tap 32 again: nothing is selected and size is
                // null in both places.
                if (!size32.isSelected()) {
                    size32.setSelected(true);
                    size34.setSelected(false);
                    size36.setSelected(false);
                    size38.setSelected(false);
                    size40.setSelected(false);
                    size42.setSelected(false);
                    size44.setSelected(false);
                    size46.setSelected(false);
                    size48.setSelected(false);
                    size50.setSelected(false);
                    sizeUniversal.setSelected(false);
                    sizeOthers.setSelected(false);
                    size = "32";
                    searchActivity.size = size;
                } else {
                    size32.setSelected(false);
                    size = null;
                    searchActivity.size = size;
                }
            }
        });
        size34.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!size34.isSelected()) {
                    size32.setSelected(false);
                    size34.setSelected(true);
                    size36.setSelected(false);
                    size38.setSelected(false);
                    size40.setSelected(false);
                    size42.setSelected(false);
                    size44.setSelected(false);
                    size46.setSelected(false);
                    size48.setSelected(false);
                    size50.setSelected(false);
                    sizeUniversal.setSelected(false);
                    sizeOthers.setSelected(false);
                    size = "34";
                    searchActivity.size = size;
                } else {
                    size34.setSelected(false);
                    size = null;
                    searchActivity.size = size;
                }
            }
        });
        size36.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!size36.isSelected()) {
                    size32.setSelected(false);
                    size34.setSelected(false);
                    size36.setSelected(true);
                    size38.setSelected(false);
                    size40.setSelected(false);
                    size42.setSelected(false);
                    size44.setSelected(false);
                    size46.setSelected(false);
                    size48.setSelected(false);
                    size50.setSelected(false);
                    sizeUniversal.setSelected(false);
                    sizeOthers.setSelected(false);
                    size = "36";
                    searchActivity.size = size;
                } else {
                    size36.setSelected(false);
                    size = null;
                    searchActivity.size = size;
                }
            }
        });
        size38.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!size38.isSelected()) {
                    size32.setSelected(false);
                    size34.setSelected(false);
                    size36.setSelected(false);
                    size38.setSelected(true);
                    size40.setSelected(false);
                    size42.setSelected(false);
                    size44.setSelected(false);
                    size46.setSelected(false);
                    size48.setSelected(false);
                    size50.setSelected(false);
                    sizeUniversal.setSelected(false);
                    sizeOthers.setSelected(false);
                    size = "38";
                    searchActivity.size = size;
                } else {
                    size38.setSelected(false);
                    size = null;
                    searchActivity.size = size;
                }
            }
        });
        size40.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!size40.isSelected()) {
                    size32.setSelected(false);
                    size34.setSelected(false);
                    size36.setSelected(false);
                    size38.setSelected(false);
                    size40.setSelected(true);
                    size42.setSelected(false);
                    size44.setSelected(false);
                    size46.setSelected(false);
                    size48.setSelected(false);
                    size50.setSelected(false);
                    sizeUniversal.setSelected(false);
                    sizeOthers.setSelected(false);
                    size = "40";
                    searchActivity.size = size;
                } else {
                    size40.setSelected(false);
                    size = null;
                    searchActivity.size = size;
                }
            }
        });
        size42.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!size42.isSelected()) {
                    size32.setSelected(false);
                    size34.setSelected(false);
                    size36.setSelected(false);
                    size38.setSelected(false);
                    size40.setSelected(false);
                    size42.setSelected(true);
                    size44.setSelected(false);
                    size46.setSelected(false);
                    size48.setSelected(false);
                    size50.setSelected(false);
                    sizeUniversal.setSelected(false);
                    sizeOthers.setSelected(false);
                    size = "42";
                    searchActivity.size = size;
                } else {
                    size42.setSelected(false);
                    size = null;
                    searchActivity.size = size;
                }
            }
        });
        size44.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!size44.isSelected()) {
                    size32.setSelected(false);
                    size34.setSelected(false);
                    size36.setSelected(false);
                    size38.setSelected(false);
                    size40.setSelected(false);
                    size42.setSelected(false);
                    size44.setSelected(true);
                    size46.setSelected(false);
                    size48.setSelected(false);
                    size50.setSelected(false);
                    sizeUniversal.setSelected(false);
                    sizeOthers.setSelected(false);
                    size = "44";
                    searchActivity.size = size;
                } else {
                    size44.setSelected(false);
                    size = null;
                    searchActivity.size = size;
                }
            }
        });
        size46.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!size46.isSelected()) {
                    size32.setSelected(false);
                    size34.setSelected(false);
                    size36.setSelected(false);
                    size38.setSelected(false);
                    size40.setSelected(false);
                    size42.setSelected(false);
                    size44.setSelected(false);
                    size46.setSelected(true);
                    size48.setSelected(false);
                    size50.setSelected(false);
                    sizeUniversal.setSelected(false);
                    sizeOthers.setSelected(false);
                    size = "46";
                    searchActivity.size = size;
                } else {
                    size46.setSelected(false);
                    size = null;
                    searchActivity.size = size;
                }
            }
        });
        size48.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!size48.isSelected()) {
                    size32.setSelected(false);
                    size34.setSelected(false);
                    size36.setSelected(false);
                    size38.setSelected(false);
                    size40.setSelected(false);
                    size42.setSelected(false);
                    size44.setSelected(false);
                    size46.setSelected(false);
                    size48.setSelected(true);
                    size50.setSelected(false);
                    sizeUniversal.setSelected(false);
                    sizeOthers.setSelected(false);
                    size = "48";
                    searchActivity.size = size;
                } else {
                    size48.setSelected(false);
                    size = null;
                    searchActivity.size = size;
                }
            }
        });
        size50.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!size50.isSelected()) {
                    size32.setSelected(false);
                    size34.setSelected(false);
                    size36.setSelected(false);
                    size38.setSelected(false);
                    size40.setSelected(false);
                    size42.setSelected(false);
                    size44.setSelected(false);
                    size46.setSelected(false);
                    size48.setSelected(false);
                    size50.setSelected(true);
                    sizeUniversal.setSelected(false);
                    sizeOthers.setSelected(false);
                    size = "50";
                    searchActivity.size = size;
                } else {
                    size50.setSelected(false);
                    size = null;
                    searchActivity.size = size;
                }
            }
        });
        sizeUniversal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!sizeUniversal.isSelected()) {
                    size32.setSelected(false);
                    size34.setSelected(false);
                    size36.setSelected(false);
                    size38.setSelected(false);
                    size40.setSelected(false);
                    size42.setSelected(false);
                    size44.setSelected(false);
                    size46.setSelected(false);
                    size48.setSelected(false);
                    size50.setSelected(false);
                    sizeUniversal.setSelected(true);
                    sizeOthers.setSelected(false);
                    size = "Universal";
                    searchActivity.size = size;
                } else {
                    sizeUniversal.setSelected(false);
                    size = null;
                    searchActivity.size = size;
                }
            }
        });
        sizeOthers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!sizeOthers.isSelected()) {
                    size32.setSelected(false);
                    size34.setSelected(false);
                    size36.setSelected(false);
                    size38.setSelected(false);
                    size40.setSelected(false);
                    size42.setSelected(false);
                    size44.setSelected(false);
                    size46.setSelected(false);
                    size48.setSelected(false);
                    size50.setSelected(false);
                    sizeUniversal.setSelected(false);
                    sizeOthers.setSelected(true);
                    size = "Others";
                    searchActivity.size = size;
                } else {
                    sizeOthers.setSelected(false);
                    size = null;
                    searchActivity.size = size;
                }
            }
        });
    }

    /**
     * Routes picker results by request code, and each branch acts only on RESULT_OK, so a
     * cancelled picker leaves the earlier choice and its text as they were. On RESULT_OK, data is
     * read directly, so the picker must return an Intent that carries these extras.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_BRAND && resultCode == Activity.RESULT_OK) {
            // The chosen name is shown in red, the same color setCheck uses for an active choice;
            // restartFilters brings back the grey hint.
            textMarcaSearch.setText(data.getStringExtra("brand"));
            textMarcaSearch.setTextColor(getResources().getColor(R.color.redColor));
            brandID = data.getStringExtra("BRANDID");
            brand = data.getStringExtra("brand");
            searchActivity.brandID = brandID;
            searchActivity.brand = data.getStringExtra("brand");
        }

        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == REQUEST_CATEGORY) {
                categoryProd.setText(data.getStringExtra("category"));
                categoryProd.setTextColor(getResources().getColor(R.color.redColor));
                // Unchecked cast: the extra has to be a serialized List of Subcategory items.
                subcategories = (List<Subcategory>) data.getSerializableExtra("Subcategory");
                catID = data.getStringExtra("category_id");
                cat = data.getStringExtra("category");
                searchActivity.cat = data.getStringExtra("category");
                searchActivity.catID = catID;
                // From here on, the subcategory layout opens its picker using this catID.
                catSelect = true;
            }

            if (requestCode == REQUEST_SUBCATEGORY) {
                subcategoryProd.setText(data.getStringExtra("subcategory"));
                subcategoryProd.setTextColor(getResources().getColor(R.color.redColor));
                // Stores both the id and the display name, here and in the activity, so that Apply
                // and the activity agree on the subcategory.
                subcatID = data.getStringExtra("subcategory_id");
                subcat = data.getStringExtra("subcategory");
                searchActivity.subcat = data.getStringExtra("subcategory");
                searchActivity.subCatID = subcatID;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only logs a verbose line tagged with the fragment's name on each resume; no filter state
        // is touched.
        Log.v("FiltersFragment", "onResume was called");
    }

}
