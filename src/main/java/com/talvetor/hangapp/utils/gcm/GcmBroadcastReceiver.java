/*
 * Forwards each incoming GCM broadcast to GCMRegistrationIntentServiceOld under a wake lock, but
 * only when notifications are enabled in Config; otherwise the broadcast is ignored.
 */
package com.talvetor.hangapp.utils.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.talvetor.hangapp.Config;

@Deprecated
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    Config cfg;

    @Override
    public void onReceive(Context context, Intent intent) {
        cfg = new Config(context);

        if(cfg.getIsNotifiationEnabled()){
            Log.e("NOTIFICATION","NOTIFICATION INCOMING");
            ComponentName comp = new ComponentName(context.getPackageName(),
                    GCMRegistrationIntentServiceOld.class.getName());
            // The wake lock taken here is released by completeWakefulIntent in the service's
            // finally block.
            startWakefulService(context, (intent.setComponent(comp)));
            setResultCode(Activity.RESULT_OK);
        }

    }
}
