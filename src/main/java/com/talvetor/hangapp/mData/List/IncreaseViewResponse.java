/*
 * Holds a "visualized" text value, which callers can only read.
 */
package com.talvetor.hangapp.mData.List;

public class IncreaseViewResponse {

    String visualized;

    public String getVisualized() {
        return visualized;
    }
}
