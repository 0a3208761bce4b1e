/*
 * Keeps one lazily created instance holding a map from channel name to ObserverPush. addObserver
 * creates a channel on first use, removeObserver ignores unknown channels, and postNotification
 * defers the lookup to a Runnable on the main looper, so the observers present when it runs are
 * the ones told.
 */
package com.talvetor.hangapp.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Observer;

/**
 * Named notification channels shared by the whole app. Observers are always told on the main
 * thread, since pushes are posted from a background thread.
 */
public class ObservingService {

    private static ObservingService sInstance;

    private final HashMap<String, ObserverPush> mObservables = new HashMap<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static synchronized ObservingService getInstance() {
        if (sInstance == null) {
            // getInstance is synchronized, so threads racing on the first call still share one
            // instance.
            sInstance = new ObservingService();
        }
        return sInstance;
    }

    public synchronized void addObserver(String notification, Observer observer) {
        ObserverPush observable = mObservables.get(notification);
        if (observable == null) {
            observable = new ObserverPush();
            mObservables.put(notification, observable);
        }
        observable.addObserver(observer);
    }

    public synchronized void removeObserver(String notification, Observer observer) {
        ObserverPush observable = mObservables.get(notification);
        if (observable != null) {
            observable.deleteObserver(observer);
        }
    }

    /**
     * Observers of the channel get data through update(Observable, Object).
     */
    public void postNotification(final String notification, final Object data) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                ObserverPush observable;
                // Reads the map under the same lock as addObserver and removeObserver, but
                // notifies outside it so no lock is held while observer code runs.
                synchronized (ObservingService.this) {
                    observable = mObservables.get(notification);
                }
                // A post to a channel nobody has ever observed is dropped.
                if (observable != null) {
                    observable.notificarCambio();
                    observable.notifyObservers(data);
                }
            }
        });
    }
}
