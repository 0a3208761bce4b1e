// Stands in for the Facebook SDK's AccessToken: a plain local stand-in for a host service that is not on this machine.
package com.facebook;

import java.io.Serializable;
import java.util.Date;

public class AccessToken implements Serializable {

    private final String mToken;
    private final String mUserId;
    private final Date mExpires;

    public AccessToken(String token, String userId, Date expires) {
        mToken = token;
        mUserId = userId;
        mExpires = expires;
    }

    public String getToken() {
        return mToken;
    }

    public String getUserId() {
        return mUserId;
    }

    public Date getExpires() {
        return mExpires;
    }
}
