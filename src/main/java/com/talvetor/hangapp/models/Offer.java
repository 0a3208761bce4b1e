/*
 * Gson-bound offer from a chat message: fromJson turns the org.json object into its string form so
 * Gson can map id and hangs, and a missing key leaves 0.
 */
package com.talvetor.hangapp.models;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

/**
 * Offer carried in a chat message as {"offer":{id,hangs}}.
 */
public class Offer {

    @SerializedName("id") private int id;
    @SerializedName("hangs") private int hangs;

    public static Offer fromJson(JSONObject json) {
        return new Gson().fromJson(json.toString(), Offer.class);
    }

    public int getId() {
        return id;
    }

    public int getHangs() {
        return hangs;
    }
}
