/*
 * Represents one chat message, either filled by Gson from server JSON through fromJson or built
 * locally by the four-argument constructor with a temporary id and the current user as sender. The
 * message text may itself be a JSON object. getType parses it and classifies it by its deal, offer
 * or takeit key and by whether the sender is the current user from Config. generateGenericMessage
 * turns that type into a localized label, and getDate parses created_at.
 */
package com.talvetor.hangapp.mData;

import android.content.Context;

import com.talvetor.hangapp.Config;
import com.talvetor.hangapp.R;
import com.talvetor.hangapp.models.User;
import com.talvetor.hangapp.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Message implements Serializable{

    @SerializedName("id")
    private int id;
    @SerializedName("message")
    private String message;
    @SerializedName("chat_id")
    private int chatId;

    @SerializedName("chat_token")
    private String chatToken;

    @SerializedName("sender")
    private User sender;

    @SerializedName("created_at")
    private String created_at;

    /**
     * Has no annotation, so Gson maps it from a key named tempId; locally built messages get it
     * from the constructor, while id and created_at stay unset.
     */
    private long tempId;

    public static Message fromJson(String json) {
        return new Gson().fromJson(json, Message.class);
    }

    /**
     * Needs non-null chat and config; the user id stored in config must parse as an integer, or
     * Integer.valueOf throws NumberFormatException.
     */
    public Message(long tempMessageId, String body, com.talvetor.hangapp.models.Chat chat, Config config) {
        tempId = tempMessageId;
        message = body;
        chatId = chat.getId();
        chatToken = chat.getToken();

        sender = new User();
        sender.setId(Integer.valueOf(config.getUserId()));
        sender.setNickname(config.getUserNickname());
        sender.setAvatar(config.getUserAvatar());
    }

    public boolean isMine(String userId) {
        // Throws NumberFormatException for a non-numeric userId and NullPointerException when
        // sender is null; inside getType the latter turns into TYPE_MESSAGE.
        return sender.getId() == Integer.valueOf(userId);
    }

    /**
     * Values returned by getType and switched on in generateGenericMessage to pick a label.
     */
    public static final int TYPE_MESSAGE = 1;
    public static final int TYPE_DEAL = 2;
    public static final int TYPE_DEAL_REQUESTED = 3;
    public static final int TYPE_MY_OFFER = 4;
    public static final int TYPE_OTHER_OFFER = 5;
    public static final int TYPE_OFFER_ACCEPTED = 6;
    public static final int TYPE_TAKE_IT_ACCEPTED = 7;
    public static final int TYPE_TAKE_IT_DECLINED = 8;

    /**
     * Keys are tested in the order deal, offer, takeit, so an object holding both deal and offer
     * counts as a deal. Example: text {"offer":1} from another user gives TYPE_OTHER_OFFER, while
     * plain text such as hello fails JSONObject parsing and gives TYPE_MESSAGE.
     */
    public int getType(Config config) {
        try {
            JSONObject obj = new JSONObject(message);
            if (obj.has("deal")) {
                com.talvetor.hangapp.models.Deal deal = com.talvetor.hangapp.models.Deal.fromJson(obj.getJSONObject("deal"));
                // An origin of offer wins over the sender check; a null origin throws
                // NullPointerException and falls through to TYPE_MESSAGE.
                if(deal.getOrigin().equals("offer")){
                    return TYPE_OFFER_ACCEPTED;
                }else if (isMine(config.getUserId()))                                    {
                    return TYPE_DEAL_REQUESTED;
                } else {
                    return TYPE_DEAL;
                }
            } else if (obj.has("offer")) {
                if (isMine(config.getUserId())) {
                    return TYPE_MY_OFFER;
                } else {
                    return TYPE_OTHER_OFFER;
                }
            }else if(obj.has("takeit")){
               // A takeit object without a boolean aceptado key throws JSONException and yields
               // TYPE_MESSAGE.
               if(obj.getBoolean("aceptado")){
                   return TYPE_TAKE_IT_ACCEPTED;
               }else{
                   return TYPE_TAKE_IT_DECLINED;
               }
            }
        } catch (JSONException | NullPointerException e) {
            return TYPE_MESSAGE;
        }

        // Valid JSON that has none of the three keys, for example {}, is still a plain message.
        return TYPE_MESSAGE;
    }

    public String generateGenericMessage(Context context) {
        // Builds a new Config from the context on every call.
        switch (getType(new Config(context))) {
            case TYPE_MESSAGE:
                return getMessage();
            // Deal and offer types share one label whichever side sent them; only plain and
            // unmatched types return the raw text.
            case TYPE_DEAL:
                return context.getString(R.string.deal);
            case TYPE_DEAL_REQUESTED:
                return context.getString(R.string.deal);
            case TYPE_MY_OFFER:
                return context.getString(R.string.offer);
            case TYPE_OTHER_OFFER:
                return context.getString(R.string.offer);
            case TYPE_OFFER_ACCEPTED:
                return context.getString(R.string.offer_accepted);
            case TYPE_TAKE_IT_ACCEPTED:
                return context.getString(R.string.deal_accepted);
            case TYPE_TAKE_IT_DECLINED:
                return context.getString(R.string.deal_refused);
            default:
                return getMessage();
        }
    }

    public Date getDate() {
        // Expects created_at in yyyy-MM-dd HH:mm:ss form; for null or other formats the result is
        // whatever Utils.getDateFromString returns.
        return Utils.getDateFromString(created_at, "yyyy-MM-dd HH:mm:ss");
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getChatId() {
        return chatId;
    }

    public void setChatId(int chatId) {
        this.chatId = chatId;
    }

    public String getChatToken() {
        return chatToken;
    }

    public void setChatToken(String chatToken) {
        this.chatToken = chatToken;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public User getSender() {
        return sender;
    }

    public void setSender(User sender) {
        this.sender = sender;
    }

    /**
     * Gson instantiates through this constructor, which leaves every field at its default.
     */
    public Message() {
    }

    public long getTempId() {
        return tempId;
    }

    public void setTempId(long tempId) {
        this.tempId = tempId;
    }
}
