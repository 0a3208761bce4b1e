package com.talvetor.hangapp.mData;

import java.io.Serializable;

/**
 * Image record of a Product; image holds its URL.
 */
public class ProductImages implements Serializable {

    private String image;

    public String getImage() {
        return image;
    }
}
