/*
 * Gson-bound model of one cloth listing. fromJson maps the server's snake_case keys onto the
 * fields through @SerializedName, nesting a User, a Marca brand, a Category, a Subcategory and a
 * list of ClothImage. Coordinates, postal code and createdAt stay strings; getDate parses
 * createdAt on demand, and isMine compares the owner's id with a string id such as the one
 * User.login stores in Config. Favourites, user, chat id and the favourite flag have setters, so a
 * screen can update a loaded cloth in place.
 */
package com.talvetor.hangapp.models;

import com.talvetor.hangapp.mData.Category;
import com.talvetor.hangapp.mData.Marca;
import com.talvetor.hangapp.mData.Subcategory;
import com.talvetor.hangapp.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Cloth received from the server. A status of 1 means it is still available.
 */
public class Cloth implements Serializable {

    @SerializedName("id") private int id;
    @SerializedName("name") private String name;
    @SerializedName("description") private String description;
    /**
     * Cost in hangs, as a whole number.
     */
    @SerializedName("hangs_cost") private int hangsCost;
    @SerializedName("favourites") private int favourites;
    @SerializedName("visualizations") private int visualizations;
    @SerializedName("color") private String color;
    @SerializedName("size") private String size;
    @SerializedName("sex") private String sex;
    @SerializedName("status") private int status;
    @SerializedName("latitude") private String latitude;
    @SerializedName("longitude") private String longitude;
    @SerializedName("postal_code") private String postalCode;
    @SerializedName("images") private List<ClothImage> images;
    @SerializedName("user") private User user;
    @SerializedName("brand") private Marca brand;
    @SerializedName("category") private Category category;
    @SerializedName("subcategory") private Subcategory subcategory;
    /**
     * Keys missing from the JSON leave Gson's defaults: 0 for chatId and the other ints, false for
     * isFavourite, null for the objects.
     */
    @SerializedName("chat_id") private int chatId;
    @SerializedName("is_favourite") private boolean isFavourite;
    @SerializedName("created_at") private String createdAt;

    /**
     * A new Gson is built on each call; malformed JSON makes Gson throw rather than return a
     * partial object.
     */
    public static Cloth fromJson(String json) {
        return new Gson().fromJson(json, Cloth.class);
    }

    /**
     * userId must be numeric, otherwise Integer.valueOf throws.
     */
    public boolean isMine(String userId) {
        // Needs a non-null user. The int compared with the Integer unboxes, so the values are
        // compared: owner id 42 and "42" give true.
        return user.getId() == Integer.valueOf(userId);
    }

    /**
     * createdAt parsed with "yyyy-MM-dd HH:mm:ss"; null when it cannot be parsed.
     */
    public Date getDate() {
        return Utils.getDateFromString(createdAt, "yyyy-MM-dd HH:mm:ss");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public int getHangsCost() {
        return hangsCost;
    }

    public int getFavourites() {
        return favourites;
    }

    public void setFavourites(int favourites) {
        this.favourites = favourites;
    }

    public int getVisualizations() {
        return visualizations;
    }

    public String getColor() {
        return color;
    }

    public String getSize() {
        return size;
    }

    public String getSex() {
        return sex;
    }

    public int getStatus() {
        return status;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public List<ClothImage> getImages() {
        return images;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Marca getBrand() {
        return brand;
    }

    public Category getCategory() {
        return category;
    }

    public Subcategory getSubcategory() {
        return subcategory;
    }

    public int getChatId() {
        return chatId;
    }

    public void setChatId(int chatId) {
        this.chatId = chatId;
    }

    public boolean getIsFavourite() {
        return isFavourite;
    }

    public void setIsFavourite(boolean isFavourite) {
        this.isFavourite = isFavourite;
    }
}
