/*
 * Plain holder that pairs an int photoID with a name string.
 */
package com.talvetor.hangapp.mData;

public class Menu {
    public int photoID;
    public String name;
}
