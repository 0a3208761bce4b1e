package com.talvetor.hangapp.mData;

import java.io.Serializable;

/**
 * Deal or offer record bound from JSON; hangs stays a string for display.
 */
public class Deal implements Serializable {

    private int id;
    private String hangs;
    private String origin;

    public int getId() {
        return id;
    }

    public String getHangs() {
        return hangs;
    }

    public void setHangs(String hangs) {
        this.hangs = hangs;
    }

    public String getOrigin() {
        return origin;
    }
}
