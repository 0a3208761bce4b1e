// Stands in for Google Play services' GCM GcmListenerService: a plain local stand-in for a host service that is
// not on this machine. A push is delivered by starting the service with the data bundle as extras ("from" optional).
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String from = intent.getStringExtra("from");
            final Bundle data = intent.getExtras() != null ? intent.getExtras() : new Bundle();
            // Pushes arrive off the main thread, as from the push host.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    onMessageReceived(from, data);
                }
            }).start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
