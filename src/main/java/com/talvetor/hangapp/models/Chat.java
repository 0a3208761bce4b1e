/*
 * A chat record that Gson fills from JSON by the field names given in each SerializedName, holding
 * the owner, the cloth, the last message and two timestamp strings. compareTo orders chats by
 * getLastDate, which uses the last message's date when there is one and otherwise parses createdAt
 * with the pattern "yyyy-MM-dd HH:mm:ss". getOtherUser and isMine both compare the deserialised
 * owner's id with the signed-in user's id, so owner must be present before either is called.
 */
package com.talvetor.hangapp.models;

import android.support.annotation.NonNull;

import com.talvetor.hangapp.mData.Message;
import com.talvetor.hangapp.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class Chat implements Serializable, Comparable<Chat> {

    @SerializedName("id") private int id;
    @SerializedName("token") private String token;
    @SerializedName("messages_count") private int messagesCount;
    @SerializedName("deal_id") private int dealId;

    /**
     * ownerId comes straight from JSON and is kept apart from owner; getOtherUser and isMine read
     * owner.getId(), not this field.
     */
    @SerializedName("owner_id") private int ownerId;
    @SerializedName("owner") private User owner;

    @SerializedName("cloth_id") private int clothId;
    @SerializedName("cloth") private Cloth cloth;

    @SerializedName("last_message") private Message lastMessage;

    @SerializedName("created_at") private String createdAt;
    @SerializedName("updated_at") private String updatedAt;

    /**
     * This function help us to sort two chats for the chat list,
     * latest first and then older ones.
     */
    @Override
    public int compareTo(@NonNull Chat chat) {
        // A chat without a readable date goes after the dated ones.
        Date date = getLastDate(), other = chat.getLastDate();
        // Worked cases: this date null and the other set gives 1, so this chat sorts later; both
        // null gives 0; only the other null gives -1.
        if (date == null || other == null) return date == other ? 0 : date == null ? 1 : -1;
        // The receiver and argument are swapped so that a later date sorts first, e.g. this at
        // 10:00 and the other at 09:00 makes other.compareTo(date) negative, putting this chat
        // ahead.
        return other.compareTo(date);
    }

    /**
     * Builds a new Gson per call and maps the JSON keys onto the annotated fields; keys with no
     * matching field are skipped by Gson.
     */
    public static Chat fromJson(String json) {
        return new Gson().fromJson(json, Chat.class);
    }

    /**
     * When the signed-in user owns the chat the other party is the cloth's user, otherwise it is
     * the owner; needs owner, and cloth when the ids match, to be non-null.
     */
    public User getOtherUser(int authUserId) {
        return owner.getId() == authUserId ? cloth.getUser() : owner;
    }

    /**
     * The id arrives as a String and is converted with Integer.valueOf, so a non-numeric value
     * throws NumberFormatException; the Integer is unboxed for the == comparison.
     */
    public boolean isMine(String authUserId) {
        return owner.getId() == Integer.valueOf(authUserId);
    }

    /**
     * A chat with no last message, such as one just opened, falls back to its creation time.
     */
    public Date getLastDate() {
        return lastMessage != null ?
                lastMessage.getDate() : Utils.getDateFromString(createdAt, "yyyy-MM-dd HH:mm:ss");
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getMessagesCount() {
        return messagesCount;
    }

    public void setMessagesCount(int messagesCount) {
        this.messagesCount = messagesCount;
    }

    public int getDealId() {
        return dealId;
    }

    public void setDealId(int dealId) {
        this.dealId = dealId;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public User getOwner() {
        return owner;
    }

    public void setOwner(User owner) {
        this.owner = owner;
    }

    public int getClothId() {
        return clothId;
    }

    public void setClothId(int clothId) {
        this.clothId = clothId;
    }

    public Cloth getCloth() {
        return cloth;
    }

    public void setCloth(Cloth cloth) {
        this.cloth = cloth;
    }

    public Message getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(Message lastMessage) {
        this.lastMessage = lastMessage;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
