/*
 * Gson page of users: the data array fills users, and meta carries the pagination block.
 */
package com.talvetor.hangapp.mData;

import com.talvetor.hangapp.models.User;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ListUsers {
    @SerializedName("data")
    public List<User> users;

    @SerializedName("meta")
    public Meta meta;

}
