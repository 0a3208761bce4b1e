/*
 * Serializable Gson model that pairs an int id and the invited User with an int count of uploaded
 * clothes; absent ints read as 0.
 */
package com.talvetor.hangapp.mData;

import com.talvetor.hangapp.models.User;

import java.io.Serializable;

public class Referido implements Serializable {

    private int id;
    private User invited_user;
    private int uploaded_clothes;

    public int getId() {
        return id;
    }

    public int getUploaded_clothes() {
        return uploaded_clothes;
    }

    public User getInvited_user() {
        return invited_user;
    }

}
