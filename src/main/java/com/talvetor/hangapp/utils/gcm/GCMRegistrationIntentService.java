/*
 * Fetches the instance ID token on the IntentService worker thread, keeping the blocking getToken
 * call off the main thread; success and IOException both end in one local broadcast.
 */
package com.talvetor.hangapp.utils.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * Gets the device token and broadcasts it locally as "RegistrationSuccess" with extra "token", or
 * "RegistrationError"; GCMDeviceRegisterHelper's receiver handles both.
 */
public class GCMRegistrationIntentService extends IntentService {

    public GCMRegistrationIntentService() {
        super("GCMRegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent result;
        try {
            String token = InstanceID.getInstance(getApplicationContext()).getToken("YOUR_GCM_SENDER_ID", "GCM", null);
            result = new Intent("RegistrationSuccess").putExtra("token", token);
        } catch (IOException e) {
            e.printStackTrace();
            result = new Intent("RegistrationError");
        }
        // LocalBroadcastManager delivers only to receivers registered in this app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }
}
