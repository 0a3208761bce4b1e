/*
 * A push notification read from JSON with a type string, a text message, a JSON payload in data
 * and a creation time. The type decides both where a tap leads and which icon is shown:
 * generateIntent parses data as a Cloth, Chat or User and puts it under an extra key for the
 * matching screen, while getImage hands a Bitmap to the caller's handler, either a bundled
 * drawable or the avatar of the user named in the payload. isChat groups the four chat-related
 * types. Each case parses data as one fixed model, so the payload's shape must match the type it
 * arrives with.
 */
package com.talvetor.hangapp.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.talvetor.hangapp.Config;
import com.talvetor.hangapp.MainActivity;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.activities.ChatActivity;
import com.talvetor.hangapp.activities.ClothActivity;
import com.talvetor.hangapp.activities.ProfileActivity;
import com.talvetor.hangapp.interfaces.ImageResponseHandler;
import com.talvetor.hangapp.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PushNotification implements Serializable {

    /**
     * These constants are the strings expected in "type"; the switches below compare against them
     * by String equality.
     */
    public final static String TYPE_NEW_DEAL = "NEW_DEAL";
    public final static String TYPE_50_CLOTH_VIEWS = "50_CLOTH_VIEWS";
    public final static String TYPE_NEW_OFFER = "NEW_OFFER";
    public final static String TYPE_EARNED_HANGERS = "EARNED_HANGERS";
    public final static String TYPE_SOLD_CLOTH = "SOLD_CLOTH";
    public final static String TYPE_NEW_FAVOURITE = "NEW_FAVOURITE";
    public final static String TYPE_NEW_FOLLOWER = "NEW_FOLLOWER";
    public final static String TYPE_NEW_REFERRAL = "NEW_REFERRAL";
    public final static String TYPE_CHAT_MESSAGE = "CHAT_MESSAGE";
    public final static String TYPE_CHAT = "CHAT";

    @SerializedName("id") private int id;
    @SerializedName("type") private String type;
    @SerializedName("message") private String message;
    /**
     * data is itself a JSON string, parsed again each time generateIntent or getImage needs it.
     */
    @SerializedName("data") private String data;

    @SerializedName("created_at") private String createdAt;

    public static PushNotification fromJson(String json) {
        return new Gson().fromJson(json, PushNotification.class);
    }

    public Date getDate() {
        // Starts as the current time so that a failed parse still returns a usable date.
        Date convertedDate = new Date();
        try {
            // Parsing uses the device's default locale; a null createdAt makes parse throw
            // NullPointerException, which the multi-catch absorbs.
            convertedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                    Locale.getDefault()).parse(createdAt);
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
        }

        return convertedDate;
    }

    public Intent generateIntent(Context context) {
        // Switching on a String throws NullPointerException when type is null.
        switch (getType()) {
            case PushNotification.TYPE_50_CLOTH_VIEWS:
                return new Intent(context, ClothActivity.class)
                        .putExtra("KEY_CLOTH_EXTRA", Cloth.fromJson(data));

            case PushNotification.TYPE_NEW_DEAL:
                // Logs the raw payload at error level under the tag "PUSH" before it is parsed.
                Log.e("PUSH", data);
                return new Intent(context, ChatActivity.class)
                        .putExtra("KEY_CHAT_EXTRA", Chat.fromJson(data));

            case PushNotification.TYPE_NEW_FAVOURITE:
                return new Intent(context, ClothActivity.class)
                        .putExtra("KEY_CLOTH_EXTRA", Cloth.fromJson(data));

            case PushNotification.TYPE_NEW_FOLLOWER:
                return new Intent(context, ProfileActivity.class)
                        .putExtra("KEY_USER_EXTRA", User.fromJson(data));

            // NEW_DEAL, NEW_OFFER, CHAT and CHAT_MESSAGE all open ChatActivity with the payload
            // parsed as a Chat under "KEY_CHAT_EXTRA".
            case PushNotification.TYPE_NEW_OFFER:
                return new Intent(context, ChatActivity.class)
                        .putExtra("KEY_CHAT_EXTRA", Chat.fromJson(data));

            case PushNotification.TYPE_CHAT:
                return new Intent(context, ChatActivity.class)
                        .putExtra("KEY_CHAT_EXTRA", Chat.fromJson(data));

            case PushNotification.TYPE_CHAT_MESSAGE:
                return new Intent(context, ChatActivity.class)
                        .putExtra("KEY_CHAT_EXTRA", Chat.fromJson(data));

            // Types with no screen of their own here, such as EARNED_HANGERS, SOLD_CLOTH and
            // NEW_REFERRAL, open MainActivity with no extra.
            default:
                return new Intent(context, MainActivity.class);
        }
    }

    /**
     * Matches the same four types that generateIntent sends to ChatActivity; a null type throws
     * NullPointerException on the first equals call.
     */
    public boolean isChat() {

        return  type.equals(TYPE_CHAT) ||
                type.equals(TYPE_CHAT_MESSAGE) ||
                type.equals(TYPE_NEW_DEAL) ||
                type.equals(TYPE_NEW_OFFER);

    }

    /**
     * Drawable cases call the handler right away with a decoded resource; avatar cases pass the
     * handler on to Utils.downloadImage instead of calling it here.
     */
    public void getImage(final Context context, final ImageResponseHandler imageResponseHandler) {
        switch (type) {
            case PushNotification.TYPE_EARNED_HANGERS:
                imageResponseHandler.onResponse(
                        BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.ic_earn_hangers));
                break;

            case PushNotification.TYPE_50_CLOTH_VIEWS:
                imageResponseHandler.onResponse(
                        BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.ic_view));
                break;

            case PushNotification.TYPE_NEW_DEAL:
                imageResponseHandler.onResponse(
                        BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.ic_deal));
                break;

            // The payload is read as the new follower and its 50x50 thumbnail URL is built from
            // the avatar.
            case PushNotification.TYPE_NEW_FOLLOWER:
                Utils.downloadImage(context,
                        User.fromJson(data).getAvatarThumbnailUrl("-thumbnail(50x50)"),
                        true, imageResponseHandler);
                break;

            case PushNotification.TYPE_NEW_FAVOURITE:
                imageResponseHandler.onResponse(
                        BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.ic_favourite));
                break;

            case PushNotification.TYPE_NEW_OFFER:
                imageResponseHandler.onResponse(
                        BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.ic_offer));
                break;

            case PushNotification.TYPE_NEW_REFERRAL:
                Utils.downloadImage(context,
                        User.fromJson(data).getAvatarThumbnailUrl("-thumbnail(50x50)"),
                        true, imageResponseHandler);
                break;

            case PushNotification.TYPE_SOLD_CLOTH:
                imageResponseHandler.onResponse(
                        BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.ic_sold));
                break;

            // The signed-in user's id is read from Config as a string and converted, and
            // getOtherUser picks the chat partner so the icon shows the other person rather than
            // the signed-in user.
            case PushNotification.TYPE_CHAT_MESSAGE:
                Utils.downloadImage(context, Chat.fromJson(data)
                        .getOtherUser(Integer.valueOf(new Config(context).getUserId()))
                        .getAvatarThumbnailUrl("-thumbnail(50x50)"), true,
                        imageResponseHandler);
                break;

            case PushNotification.TYPE_CHAT:
                Utils.downloadImage(context,
                        Chat.fromJson(data)
                                .getOtherUser(Integer.valueOf(new Config(context).getUserId()))
                                .getAvatarThumbnailUrl("-thumbnail(50x50)"),
                        true, imageResponseHandler);
                break;

            // Any type not listed above falls back to the launcher icon.
            default:
                imageResponseHandler.onResponse(BitmapFactory.decodeResource(
                        context.getResources(), R.mipmap.ic_launcher));
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
}
