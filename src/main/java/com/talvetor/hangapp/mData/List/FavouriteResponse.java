/*
 * Holds a "deleted" text value, which callers can only read.
 */
package com.talvetor.hangapp.mData.List;

public class FavouriteResponse {
    private String deleted;

    public String getDeleted() {
        return deleted;
    }
}
