// Stands in for the Facebook SDK's GraphResponse: a plain local stand-in for a host service that is not on this
// machine.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject mJSONObject;

    GraphResponse(JSONObject jsonObject) {
        mJSONObject = jsonObject;
    }

    public JSONObject getJSONObject() {
        return mJSONObject;
    }

    @Override
    public String toString() {
        return "{Response: " + mJSONObject + "}";
    }
}
