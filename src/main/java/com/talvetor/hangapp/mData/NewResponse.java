/*
 * Gson model that exposes the response's success field as a string.
 */
package com.talvetor.hangapp.mData;

public class NewResponse {
    String success;

    public String getSuccess() {
        return success;
    }
}
