/*
 * Maps the User object found under a response's "data" key.
 */
package com.talvetor.hangapp.mData.List;

import com.talvetor.hangapp.models.User;
import com.google.gson.annotations.SerializedName;

public class InitSesion {

    @SerializedName("data")

    public User user;
}
