/*
 * Maps the User object returned under an update response's "data" key.
 */
package com.talvetor.hangapp.mData.List;

import com.talvetor.hangapp.models.User;
import com.google.gson.annotations.SerializedName;

public class UpdateResponse {

    @SerializedName("data")
    public User user;

}
