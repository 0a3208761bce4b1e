/*
 * Serializable product model created with Gson through fromJson. The initializers give images,
 * tags, user, brand, category and subcategory empty instances. Gson keeps these when the JSON
 * omits those keys and replaces them when it provides them, including with an explicit null.
 * Accessors are read-only apart from setUser, and isMine compares the owner's id with the current
 * user from Config.
 */
package com.talvetor.hangapp.mData;

import com.talvetor.hangapp.Config;
import com.talvetor.hangapp.models.User;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

public class Product implements Serializable{
    private int id;
    private String name;
    private String description;
    /**
     * Cost and counters are kept as the raw JSON strings, not as numbers.
     */
    private String hangs_cost;
    private String favourites;
    private String visualizations;
    private String color;
    private String size;
    private String sex;
    private String status;
    private String latitude;
    private String longitude;
    private String postal_code;
    private String styleProd;
    private ArrayList<ProductImages> images = new ArrayList<>();
    private ArrayList<ProducTags> tags = new ArrayList<>();
    private User user = new User();
    private Marca brand = new Marca();
    private String chat_id;
    /**
     * Primitive, so a missing is_favourite key reads as false.
     */
    private boolean is_favourite;
    private Category category = new Category();
    private Subcategory subcategory = new Subcategory();

    public static Product fromJson(String data) {
        return new Gson().fromJson(data, Product.class);
    }

    /**
     * Throws NumberFormatException when the stored user id is not numeric, and
     * NullPointerException when user was set to null.
     */
    public boolean isMine(Config config) {
        return user.getId() == Integer.valueOf(config.getUserId());
    }

    public void setUser(User user) {
        this.user = user;
    }

    public ArrayList<ProducTags> getTags() {
        return tags;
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

    public String getHangs_cost() {
        return hangs_cost;
    }

    public String getFavourites() {
        return favourites;
    }

    public String getVisualizations() {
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

    public String getStatus() {
        return status;
    }

    public String getStyleProd() {
        return styleProd;
    }

    public String getPostal_code() {
        return postal_code;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public ArrayList<ProductImages> getImages() {
        return images;
    }

    public User getUser() {
        return user;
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

    public boolean is_favourite() {
        return is_favourite;
    }

    public String getChat_id() {
        return chat_id;
    }
}
