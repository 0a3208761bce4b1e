package com.talvetor.hangapp.models;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

/**
 * Deal carried in a chat message as {"deal":{id,origin,hangs}}; origin is "buy" or "offer".
 */
public class Deal {

    @SerializedName("id") private int id;
    @SerializedName("origin") private String origin;

    public static Deal fromJson(JSONObject json) {
        return new Gson().fromJson(json.toString(), Deal.class);
    }

    public int getId() {
        return id;
    }

    public String getOrigin() {
        return origin;
    }
}
