/*
 * Maps the single Message object found under a response's "data" key.
 */
package com.talvetor.hangapp.mData.List;

import com.talvetor.hangapp.mData.Message;
import com.google.gson.annotations.SerializedName;

public class MessageResponse {
    @SerializedName("data")

    public Message message;

}
