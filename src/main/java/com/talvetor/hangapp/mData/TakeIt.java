/*
 * Gson model for take-it payloads: the keys takeit, origin, hangCost and prodName map to string
 * fields, and the takeit value lands in aceptado.
 */
package com.talvetor.hangapp.mData;

import com.google.gson.annotations.SerializedName;

public class TakeIt {
    @SerializedName("takeit")
    private String aceptado;
    @SerializedName("origin")
    private String origin;
    @SerializedName("hangCost")
    private String hangCost;
    @SerializedName("prodName")
    private String prodName;

    public String getHangCost() {
        return hangCost;
    }

    public String getProdName() {
        return prodName;
    }

    public String getOrigin() {
        return origin;
    }
}
