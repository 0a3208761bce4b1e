/*
 * Starts GCMRegistrationIntentService when Google Play Services are available and returns a
 * receiver. On a RegistrationSuccess broadcast the receiver stores the device token; on any other
 * action it shows a toast. The receiver is not registered here and reacts only once the caller
 * registers it.
 */
package com.talvetor.hangapp.utils.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.talvetor.hangapp.Config;
import com.talvetor.hangapp.utils.Utils;

public class GCMDeviceRegisterHelper {

    public static BroadcastReceiver registerDevice(final Activity activity) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // On success the token extra is saved in Config; if the extra is missing, null is
                // stored.
                if (intent.getAction() != null && intent.getAction().equals("RegistrationSuccess")) {
                    String token = intent.getStringExtra("token");
                    Config cfg = new Config(context);
                    cfg.setDeviceToken(token);
                } else if ("RegistrationError".equals(intent.getAction())) {
                    Toast.makeText(context, "GCM registration error!", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, "Error occurred", Toast.LENGTH_LONG).show();
                }
            }
        };

        // Check status of Google Play Services
        if (Utils.checkPlayServices(activity)) {
            // Start IntentService to register this application with GCM
            Intent itent = new Intent(activity, GCMRegistrationIntentService.class);
            activity.startService(itent);
        }

        // The receiver is returned even when Play Services were unavailable; in that case no
        // registration service was started.
        return receiver;
    }
}
