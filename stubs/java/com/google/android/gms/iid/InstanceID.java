// Stands in for Google Play services' InstanceID: a plain local stand-in for a host service that is not on this
// machine. The token is made once per install ("device-" + a UUID) and kept in the app's SharedPreferences.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private final Context mContext;

    private InstanceID(Context context) {
        mContext = context;
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext());
    }

    public String getToken(String authorizedEntity, String scope, Bundle options) throws IOException {
        synchronized (InstanceID.class) {
            SharedPreferences prefs = mContext.getSharedPreferences("instance_id", Context.MODE_PRIVATE);
            String token = prefs.getString("token", null);
            if (token == null) {
                token = "device-" + UUID.randomUUID();
                prefs.edit().putString("token", token).commit();
            }
            return token;
        }
    }
}
