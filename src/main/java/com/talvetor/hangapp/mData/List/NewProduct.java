/*
 * Maps the single Cloth object found under a response's "data" key.
 */
package com.talvetor.hangapp.mData.List;

import com.talvetor.hangapp.models.Cloth;
import com.google.gson.annotations.SerializedName;

public class NewProduct {

    @SerializedName("data")

    public Cloth product;
}
