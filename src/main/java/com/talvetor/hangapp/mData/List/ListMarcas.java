/*
 * Maps the list of Marca objects found under a response's "data" key.
 */
package com.talvetor.hangapp.mData.List;

import com.talvetor.hangapp.mData.Marca;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ListMarcas {
    @SerializedName("data")
    public List<Marca> marcas;
}
