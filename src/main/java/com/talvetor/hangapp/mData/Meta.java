package com.talvetor.hangapp.mData;

import com.google.gson.annotations.SerializedName;

/**
 * Binds the "pagination" object of a list response.
 */
public class Meta {

    @SerializedName("pagination")
    public Pagination pagination;

}
