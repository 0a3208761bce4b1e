/*
 * An entry for a spinner: an id, a display name and a flag that marks a placeholder hint instead
 * of a real choice. fromCategoriesList turns categories into regular entries in list order, and
 * toString returns the name, so a view that renders items with toString shows that name.
 */
package com.talvetor.hangapp.models;

import com.talvetor.hangapp.mData.Category;

import java.util.ArrayList;
import java.util.List;

public class SpinnerItem {

    private int id;
    private String name;
    /**
     * Distinguishes a placeholder entry from a selectable one; the category factory always sets it
     * to false.
     */
    private boolean isHint;

    public SpinnerItem(int id, String name, boolean isHint) {
        this.id = id;
        this.name = name;
        this.isHint = isHint;
    }

    /**
     * Builds one non-hint item per category, keeping input order; any hint entry has to be added
     * by the caller.
     */
    public static List<SpinnerItem> fromCategoriesList(List<Category> categoryList) {
        List<SpinnerItem> spinnerItems = new ArrayList<>();

        for (Category category : categoryList) {
            spinnerItems.add(new SpinnerItem(Integer.valueOf(category.getId()),
                    category.getName(), false));
        }

        return spinnerItems;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isHint() {
        return isHint;
    }

    public void setHint(boolean hint) {
        isHint = hint;
    }

    /**
     * Returns the name as is, so an item with a null name yields null here.
     */
    @Override
    public String toString() {
        return name;
    }
}
