/*
 * Pairs the Message list read from "data" with the Meta object read from "meta" in one response.
 */
package com.talvetor.hangapp.mData.List;

import com.talvetor.hangapp.mData.Message;
import com.talvetor.hangapp.mData.Meta;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ListMessages {

    @SerializedName("data")
    public List<Message> messages;

    @SerializedName("meta")
    public Meta meta;
}
