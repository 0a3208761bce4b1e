// Stands in for the Facebook SDK's GraphRequest: a plain local stand-in for a host service that is not on this
// machine. The "me" request answers the profile of the local test account the token belongs to.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.FacebookLoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken mAccessToken;
    private final GraphJSONObjectCallback mCallback;
    private Bundle mParameters;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        mAccessToken = accessToken;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    public void executeAsync() {
        final JSONObject me = new JSONObject();
        try {
            me.put("id", mAccessToken.getUserId());
            me.put("name", FacebookLoginActivity.FIRST_NAME + " " + FacebookLoginActivity.LAST_NAME);
            me.put("email", FacebookLoginActivity.EMAIL);
            me.put("first_name", FacebookLoginActivity.FIRST_NAME);
            me.put("last_name", FacebookLoginActivity.LAST_NAME);
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mCallback.onCompleted(me, new GraphResponse(me));
            }
        });
    }
}
