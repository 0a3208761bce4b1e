/*
 * Serializable model with public fields and matching getters: a string id, a float score, a
 * description text and a User.
 */
package com.talvetor.hangapp.mData;

import com.talvetor.hangapp.models.User;

import java.io.Serializable;

public class Valoracion implements Serializable {
    public String id;
    public float score;
    public String description;
    public User user;

    public String getId() {
        return id;
    }

    public float getScore() {
        return score;
    }

    public String getDescription() {
        return description;
    }

    public User getUser() {
        return user;
    }
}
