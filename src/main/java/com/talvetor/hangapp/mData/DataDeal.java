/*
 * Gson wrapper that reads a Deal from the top-level data key.
 */
package com.talvetor.hangapp.mData;

import com.google.gson.annotations.SerializedName;

public class DataDeal {

    @SerializedName("data")
    Deal deal;

    public Deal getDeal() {
        return deal;
    }
}
