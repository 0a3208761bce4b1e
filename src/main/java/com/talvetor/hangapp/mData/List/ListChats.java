/*
 * Pairs the Chat list read from "data" with the Meta object read from "meta".
 */
package com.talvetor.hangapp.mData.List;

import com.talvetor.hangapp.mData.Meta;
import com.talvetor.hangapp.models.Chat;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ListChats {
    @SerializedName("data")
    public List<Chat> chats;

    @SerializedName("meta")
    public Meta meta;
}
