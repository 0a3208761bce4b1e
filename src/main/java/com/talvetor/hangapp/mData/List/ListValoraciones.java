/*
 * Pairs the Valoracion list read from "data" with the Meta object read from the "meta" key.
 */
package com.talvetor.hangapp.mData.List;

import com.talvetor.hangapp.mData.Meta;
import com.talvetor.hangapp.mData.Valoracion;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ListValoraciones {

    @SerializedName("meta")
    public Meta meta;

    @SerializedName("data")
    public List<Valoracion> valoraciones;
}
