/*
 * Mutable holder for one int, set through setColor and read as image.
 */
package com.talvetor.hangapp.mData;

public class Colors {
    public int image;

    public void setColor(int imagecolor) {
        image = imagecolor;
    }
}
