/*
 * Gson wrapper that reads a models.Cloth from the data key and exposes it as product.
 */
package com.talvetor.hangapp.mData;

import com.talvetor.hangapp.models.Cloth;
import com.google.gson.annotations.SerializedName;

public class DataProduct {

    @SerializedName("data")
    Cloth product;

    public Cloth getProduct() {
        return product;
    }

}
