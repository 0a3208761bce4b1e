/*
 * Holds one Deal, read from the "data" key or from the alternate keys "offer" or "deal".
 */
package com.talvetor.hangapp.mData.List;

import com.talvetor.hangapp.mData.Deal;
import com.google.gson.annotations.SerializedName;

public class ListaOfertas {

    @SerializedName(value = "data", alternate = {"offer", "deal"})
    private Deal deal;

    public Deal getDeal() {
        return deal;
    }

    public void setData(Deal oferta) {
        deal = oferta;
    }
}
