/*
 * Maps the single Category object found under a response's "data" key.
 */
package com.talvetor.hangapp.mData.List;

import com.talvetor.hangapp.mData.Category;
import com.google.gson.annotations.SerializedName;

public class CategoryResponse {

    @SerializedName("data")

    public Category category;

}
