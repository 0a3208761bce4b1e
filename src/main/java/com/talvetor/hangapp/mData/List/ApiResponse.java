/*
 * Maps a response's "data" object onto a NewResponse field.
 */
package com.talvetor.hangapp.mData.List;

import com.talvetor.hangapp.mData.NewResponse;
import com.google.gson.annotations.SerializedName;

public class ApiResponse {

    @SerializedName("data")
    public NewResponse newResponse;

}
