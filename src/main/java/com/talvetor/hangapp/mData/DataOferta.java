/*
 * Gson wrapper that reads an Oferta from the JSON key deal, not oferta.
 */
package com.talvetor.hangapp.mData;

import com.google.gson.annotations.SerializedName;

public class DataOferta {

    @SerializedName("deal")
    Oferta oferta;

    public Oferta getOferta() {
        return oferta;
    }
}
