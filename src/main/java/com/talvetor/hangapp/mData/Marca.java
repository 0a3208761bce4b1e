/*
 * Serializable, getter-only model filled by Gson; is_confirmed is a boxed Boolean, so it stays
 * null when the key is absent.
 */
package com.talvetor.hangapp.mData;

import java.io.Serializable;

public class Marca implements Serializable {

    private String id;
    private String name;
    private Boolean is_confirmed;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Boolean getIs_confirmed() {
        return is_confirmed;
    }
}
