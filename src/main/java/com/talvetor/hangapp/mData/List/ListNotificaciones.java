/*
 * Pairs the PushNotification list read from "data" with the Meta object read from the response's
 * "meta" key.
 */
package com.talvetor.hangapp.mData.List;

import com.talvetor.hangapp.mData.Meta;
import com.talvetor.hangapp.models.PushNotification;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ListNotificaciones {

    @SerializedName("meta")
    public Meta meta;

    @SerializedName("data")
    public List<PushNotification> notificaciones;
}
