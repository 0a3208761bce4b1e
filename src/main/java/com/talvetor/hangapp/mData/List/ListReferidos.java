/*
 * Pairs the Referido list read from "data" with the Meta object read from "meta"; the wrapper is
 * Java-serializable.
 */
package com.talvetor.hangapp.mData.List;

import com.talvetor.hangapp.mData.Meta;
import com.talvetor.hangapp.mData.Referido;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ListReferidos implements Serializable {

    @SerializedName("meta")
    public Meta meta;

    @SerializedName("data")
    public List<Referido> referidos;

}
