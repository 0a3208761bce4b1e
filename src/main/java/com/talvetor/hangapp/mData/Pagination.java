package com.talvetor.hangapp.mData;

import java.io.Serializable;

/**
 * Page numbers of a list response, kept as the numeric strings callers parse.
 */
public class Pagination implements Serializable {

    private String current_page;
    private String total_pages;

    public String getCurrent_page() {
        return current_page;
    }

    public String getTotal_pages() {
        return total_pages;
    }
}
