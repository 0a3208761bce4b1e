/*
 * Pairs the Cloth list read from "data" with the Meta object read from "meta".
 */
package com.talvetor.hangapp.mData.List;

import com.talvetor.hangapp.mData.Meta;
import com.talvetor.hangapp.models.Cloth;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ListProducts {
    @SerializedName("data")
    public List<Cloth> clothes;

    @SerializedName("meta")
    public Meta meta;
}
