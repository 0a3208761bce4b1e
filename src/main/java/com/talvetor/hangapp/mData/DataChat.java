/*
 * Gson wrapper that takes a models.Chat from the response's top-level data key.
 */
package com.talvetor.hangapp.mData;

import com.google.gson.annotations.SerializedName;

public class DataChat {

    @SerializedName("data")
    com.talvetor.hangapp.models.Chat chat;

    public com.talvetor.hangapp.models.Chat getChat() {

        return chat;
    }

}
