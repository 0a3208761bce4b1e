/*
 * Flattens brand, category and subcategory lists into plain id and name pairs so that the three
 * kinds can be listed or searched the same way. Each factory walks its input in order, converts
 * the id with Integer.valueOf, and returns a fresh ArrayList with one item per input element. An
 * empty input gives an empty list.
 */
package com.talvetor.hangapp.models;

import com.talvetor.hangapp.mData.Category;
import com.talvetor.hangapp.mData.Marca;
import com.talvetor.hangapp.mData.Subcategory;

import java.util.ArrayList;
import java.util.List;

public class SimpleSearchItem {

    private int id;
    private String name;

    /**
     * Leaves id at 0 and name null until the setters are called.
     */
    public SimpleSearchItem() {

    }

    public SimpleSearchItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Item i of the result comes from brand i; a null list throws NullPointerException in the
     * for-each loop.
     */
    public static List<SimpleSearchItem> getFromBrands(List<Marca> brands) {
        List<SimpleSearchItem> simpleSearchItems = new ArrayList<>();

        for (Marca brand : brands) {
            simpleSearchItems.add(new SimpleSearchItem(Integer.valueOf(brand.getId()),
                    brand.getName()));
        }

        return simpleSearchItems;
    }

    /**
     * Same mapping as getFromBrands, applied to categories.
     */
    public static List<SimpleSearchItem> getFromCategories(List<Category> categories) {
        List<SimpleSearchItem> simpleSearchItems = new ArrayList<>();

        for (Category category : categories) {
            simpleSearchItems.add(new SimpleSearchItem(Integer.valueOf(category.getId()),
                    category.getName()));
        }

        return simpleSearchItems;
    }

    /**
     * Same mapping as getFromBrands, applied to subcategories.
     */
    public static List<SimpleSearchItem> getFromSubcategories(List<Subcategory> subcategories) {
        List<SimpleSearchItem> simpleSearchItems = new ArrayList<>();

        for (Subcategory subcategory : subcategories) {
            simpleSearchItems.add(new SimpleSearchItem(Integer.valueOf(subcategory.getId()),
                    subcategory.getName()));
        }

        return simpleSearchItems;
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
}
