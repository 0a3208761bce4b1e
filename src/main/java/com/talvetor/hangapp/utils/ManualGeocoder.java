/*
 * Turns coordinates or a place name into Address objects through a geocoding endpoint under
 * Constants.BASE_URL. Both public methods feed request, which picks the query parameter, runs one
 * OkHttp call on the calling thread and walks the JSON "results" array. toAddress copies each
 * result's location and a few address components into an Address; nothing is kept between calls.
 */
package com.talvetor.hangapp.utils;

import android.location.Address;

import com.talvetor.hangapp.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Fallback for the platform Geocoder: asks the server's geocoding endpoint
 * (maps/api/geocode/json, results with address_components and geometry.location). Blocks, so it
 * runs off the main thread; any failure gives an empty list.
 */
public class ManualGeocoder {

    public static List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // Doubles join by plain concatenation, so 40.4 and -3.7 give the value "40.4,-3.7".
        return request("latlng", latitude + "," + longitude, maxResults);
    }

    public static List<Address> getFromLocationName(String locationName, int maxResults) {
        return request("address", locationName, maxResults);
    }

    private static List<Address> request(String key, String value, int maxResults) {
        List<Address> addresses = new ArrayList<>();
        // addQueryParameter escapes the value, so a place name with spaces or commas can be passed
        // as it is.
        HttpUrl url = HttpUrl.parse(Constants.BASE_URL + "maps/api/geocode/json").newBuilder()
                .addQueryParameter(key, value)
                .build();
        try {
            String body = new OkHttpClient().newCall(new Request.Builder().url(url).build())
                    .execute().body().string();
            JSONArray results = new JSONObject(body).getJSONArray("results");
            // Stops at the smaller of the result count and maxResults; a maxResults of 0 gives an
            // empty list.
            for (int i = 0; i < results.length() && i < maxResults; i++) {
                addresses.add(toAddress(results.getJSONObject(i)));
            }
        } catch (IOException | JSONException e) {
            // Addresses converted before a JSONException stay in the returned list.
            e.printStackTrace();
        }
        return addresses;
    }

    private static Address toAddress(JSONObject result) throws JSONException {
        Address address = new Address(Locale.ENGLISH);
        JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
        address.setLatitude(location.getDouble("lat"));
        address.setLongitude(location.getDouble("lng"));

        JSONArray components = result.getJSONArray("address_components");
        for (int i = 0; i < components.length(); i++) {
            JSONObject component = components.getJSONObject(i);
            // Matching the quoted type in the array's JSON text keeps "postal_code" from matching
            // inside "postal_code_prefix" and "locality" from matching inside "sublocality"; when
            // several components share a type, the last one wins.
            String types = component.getJSONArray("types").toString();
            String name = component.getString("long_name");
            if (types.contains("\"postal_code\"")) address.setPostalCode(name);
            if (types.contains("\"locality\"")) address.setLocality(name);
            if (types.contains("\"country\"")) address.setCountryName(name);
        }
        return address;
    }
}
