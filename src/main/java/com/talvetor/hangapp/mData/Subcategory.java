/*
 * Serializable model with a string id, parent id and name, read-only once Gson fills it; Product
 * starts with an empty one.
 */
package com.talvetor.hangapp.mData;

import java.io.Serializable;

public class Subcategory implements Serializable {

    private String id;
    private String id_parent;
    private String name;

    public String getId() {
        return id;
    }

    public String getId_parent() {
        return id_parent;
    }

    public String getName() {
        return name;
    }

}
