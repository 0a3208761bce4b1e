/*
 * Serializable wrapper whose pagination field is read from the pagination key.
 */
package com.talvetor.hangapp.mData;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Meta implements Serializable {

    @SerializedName("pagination")
    public Pagination pagination;

}
