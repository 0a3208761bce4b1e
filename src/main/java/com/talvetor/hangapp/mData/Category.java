package com.talvetor.hangapp.mData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Category record; the subcategory list is an ArrayList so it can travel in an Intent.
 */
public class Category implements Serializable {

    private String id;
    private String name;
    private ArrayList<Subcategory> subcategories;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Subcategory> getSubcategories() {
        return subcategories;
    }
}
