/*
 * Holds the Category list read from a response's "data" key; the wrapper itself is
 * Java-serializable.
 */
package com.talvetor.hangapp.mData.List;

import com.talvetor.hangapp.mData.Category;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ListCategories implements Serializable {

    @SerializedName("data")
    public List<Category> categories;
}
