/*
 * Mutable bean for one saved product draft. Every field is a String, coordinates and the ids
 * beside the names included, so callers turn numbers into text before setting them. Only NAME and
 * IMAGE1 have getters here; the other values are set one by one and travel with the object through
 * Serializable.
 */
package com.talvetor.hangapp.mData;

import java.io.Serializable;

/**
 * Product draft row kept in the local database; field names follow its columns.
 */
public class SavedProduct implements Serializable {

    /**
     * Set through setUID only; there is no getter for it in this class.
     */
    private String UID;
    private String NAME;
    private String DESCRIPTION;
    private String CITY;
    private String CP;
    private String COLOR;
    /**
     * BRAND, CATEGORY and SUBCATEGORY each sit next to a name field (BRANDNAME, CATNAME,
     * SUBCATNAME), and each of the six has its own setter.
     */
    private String BRAND;
    private String BRANDNAME;
    private String CATEGORY;
    private String CATNAME;
    private String SUBCATEGORY;
    private String SUBCATNAME;
    private String TAGS;
    private String HANGERS;
    private String SIZE;
    private String SEX;
    /**
     * Coordinates are kept as text, like every other field.
     */
    private String LATITUDE;
    private String LONGITUDE;
    /**
     * Four image slots, IMAGE1 to IMAGE4, each filled by its own setter; only IMAGE1 can be read
     * back.
     */
    private String IMAGE1;
    private String IMAGE2;
    private String IMAGE3;
    private String IMAGE4;

    public void setUID(String UID) {
        this.UID = UID;
    }

    public String getNAME() {
        return NAME;
    }

    public void setNAME(String NAME) {
        this.NAME = NAME;
    }

    public void setDESCRIPTION(String DESCRIPTION) {
        this.DESCRIPTION = DESCRIPTION;
    }

    public void setCITY(String CITY) {
        this.CITY = CITY;
    }

    public void setCP(String CP) {
        this.CP = CP;
    }

    public void setCOLOR(String COLOR) {
        this.COLOR = COLOR;
    }

    public void setBRAND(String BRAND) {
        this.BRAND = BRAND;
    }

    public void setBRANDNAME(String BRANDNAME) {
        this.BRANDNAME = BRANDNAME;
    }

    public void setCATEGORY(String CATEGORY) {
        this.CATEGORY = CATEGORY;
    }

    public void setCATNAME(String CATNAME) {
        this.CATNAME = CATNAME;
    }

    public void setSUBCATEGORY(String SUBCATEGORY) {
        this.SUBCATEGORY = SUBCATEGORY;
    }

    public void setSUBCATNAME(String SUBCATNAME) {
        this.SUBCATNAME = SUBCATNAME;
    }

    public void setTAGS(String TAGS) {
        this.TAGS = TAGS;
    }

    public void setHANGERS(String HANGERS) {
        this.HANGERS = HANGERS;
    }

    public void setSIZE(String SIZE) {
        this.SIZE = SIZE;
    }

    public void setSEX(String SEX) {
        this.SEX = SEX;
    }

    public void setLATITUDE(String LATITUDE) {
        this.LATITUDE = LATITUDE;
    }

    public void setLONGITUDE(String LONGITUDE) {
        this.LONGITUDE = LONGITUDE;
    }

    public String getIMAGE1() {
        return IMAGE1;
    }

    public void setIMAGE1(String IMAGE1) {
        this.IMAGE1 = IMAGE1;
    }

    public void setIMAGE2(String IMAGE2) {
        this.IMAGE2 = IMAGE2;
    }

    public void setIMAGE3(String IMAGE3) {
        this.IMAGE3 = IMAGE3;
    }

    public void setIMAGE4(String IMAGE4) {
        this.IMAGE4 = IMAGE4;
    }
}
