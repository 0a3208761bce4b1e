package com.talvetor.hangapp.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Connectivity receiver. A listener hears the current state when it is added, then each change of
 * state; a broadcast that repeats the last state is not passed on.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    private final List<NetworkStateReceiverListener> mListeners = new ArrayList<>();
    private Boolean mConnected;

    public interface NetworkStateReceiverListener {
        void networkAvailable();

        void networkUnavailable();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean connected = NetworkManager.isOnline(context);
        if (mConnected == null || mConnected != connected) {
            mConnected = connected;
            for (NetworkStateReceiverListener listener : mListeners) {
                notifyState(listener);
            }
        }
    }

    /**
     * The listener is an activity or a support fragment, whose context gives the current state.
     */
    public void addListener(NetworkStateReceiverListener listener) {
        mListeners.add(listener);
        Context context = listener instanceof Fragment
                ? ((Fragment) listener).getActivity() : (Context) listener;
        mConnected = NetworkManager.isOnline(context);
        notifyState(listener);
    }

    private void notifyState(NetworkStateReceiverListener listener) {
        if (mConnected) {
            listener.networkAvailable();
        } else {
            listener.networkUnavailable();
        }
    }
}
