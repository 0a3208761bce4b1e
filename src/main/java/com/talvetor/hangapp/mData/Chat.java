package com.talvetor.hangapp.mData;

import android.support.annotation.NonNull;

import com.talvetor.hangapp.models.User;
import com.talvetor.hangapp.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * Ordered newest first by last activity date; chats with equal dates compare as equal, and a chat
 * without a readable date goes after the dated ones.
 */
@Deprecated
public class Chat implements Serializable, Comparable<Chat> {

    private String id;
    private String deal_id;
    private String token;
    private int messages_count;
    private String created_at;

    @SerializedName("owner")
    private User user = new User();

    @SerializedName("cloth")
    private Product product = new Product();

    private Message last_message;

    @Override
    public int compareTo(@NonNull Chat o) {
        Date date = getLastDate(), other = o.getLastDate();
        if (date == null || other == null) return date == other ? 0 : date == null ? 1 : -1;
        return other.compareTo(date);
    }

    /**
     * Parses the text into a JSON tree first, then binds it; malformed input throws a Gson parse
     * exception.
     */
    public static Chat fromJson(String data) {
        return new Gson().fromJson(new JsonParser().parse(data), Chat.class);
    }

    /**
     * Integer.valueOf throws NumberFormatException on a null or non-numeric id; the int comparison
     * unboxes, so values compare by number.
     */
    public boolean isMine(String userId) {
        return user.getId() == Integer.valueOf(userId);
    }

    /**
     * Returns the chat's user when the product belongs to userId, otherwise the product's owner.
     */
    public User getOtherUser(String userId) {
        return (product.getUser().getId() == Integer.valueOf(userId))
                ? this.user
                : product.getUser();
    }

    /**
     * Returns the last message's sender when it is not userId, otherwise the participant that is not
     * userId: the product's owner when the chat's user is userId, else the chat's user.
     */
    public User getOtherUser(int userId) {
        return (last_message != null && last_message.getSender().getId() != userId) ? last_message.getSender()
                : (user.getId() == userId) ? product.getUser() : this.user;
    }

    /**
     * Falls back to the creation date when no message exists yet; created_at must match
     * "yyyy-MM-dd HH:mm:ss".
     */
    public Date getLastDate() {
        return (last_message != null) ? last_message.getDate() : Utils.getDateFromString(created_at, "yyyy-MM-dd HH:mm:ss");
    }

    public String getDeal_id() {
        return deal_id;
    }

    public String getID() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public int getMessages_count() {
        return messages_count;
    }

    public User getUser() {
        return user;
    }

    public Product getProduct() {
        return product;
    }

    public void setDeal_id(String deal_id) {
        this.deal_id = deal_id;
    }

    public Message getLast_message() {
        return last_message;
    }

    public void setLast_message(Message last_message) {
        this.last_message = last_message;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
}
