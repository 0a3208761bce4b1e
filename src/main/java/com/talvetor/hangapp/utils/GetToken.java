/*
 * Fetches a GCM registration token off the main thread, stores it through Config as the device
 * token, and hands it to an optional listener once the task finishes.
 */
package com.talvetor.hangapp.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.talvetor.hangapp.Config;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public class GetToken extends AsyncTask<Void, Void, String> {

    public interface  OnTokenReadyListener{
        void onTokenReady(String token);
    }

    private Context mContext;
    private OnTokenReadyListener mListener;
    public GetToken(Context context){
        mContext = context;
    }
    public GetToken(Context context,OnTokenReadyListener tokenReadyListener){
        mContext = context;
        mListener = tokenReadyListener;
    }

    @Override
    protected String doInBackground(Void... params) {
        // Stays null if getToken throws; Config is then left unchanged and the listener receives
        // null.
        String token = null;
        InstanceID instanceID = InstanceID.getInstance(mContext);
        try {
            token = instanceID.getToken("YOUR_GCM_SENDER_ID", "GCM", null);
            Config config = new Config(mContext);
            config.setDeviceToken(token);
            Log.e("TOKEN", "device token received");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return token;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Only the two-argument constructor sets a listener, so with the one-argument form the
        // token is just stored.
        if (mListener!=null){
            mListener.onTokenReady(s);
        }
    }
}
