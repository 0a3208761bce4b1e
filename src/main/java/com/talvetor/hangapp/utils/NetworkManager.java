/*
 * Static helpers that inspect the active network through ConnectivityManager, answering whether it
 * is usable, dispatching to a NetworkConnection callback, and reporting its type as an int code or
 * a name.
 */
package com.talvetor.hangapp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talvetor.hangapp.interfaces.NetworkConnection;

public class NetworkManager {

    public static boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // No active network yields false; a network must be both available and connected to count
        // as online.
        return netInfo != null && netInfo.isAvailable() && netInfo.isConnected();
    }

    public static void checkConnection(Context context, NetworkConnection networkConnection) {
        if (isOnline(context)) {
            // Exactly one of the two callbacks runs, synchronously on the caller's thread.
            networkConnection.isOnline();
        } else {
            networkConnection.isOffline();
        }
    }

    public static int getType(Context context) {
        // -1 is returned when there is no active network; otherwise the value is a
        // ConnectivityManager TYPE_ constant.
        int type = -1;

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager
                .getActiveNetworkInfo();

        if (activeNetwork != null) {
            type = activeNetwork.getType();
        }


        return type;
    }

    public static String getTypeName(Context context) {
        String typeName = null;

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager
                .getActiveNetworkInfo();

        if (activeNetwork != null) {
            typeName = activeNetwork.getTypeName();
        }

        return typeName;
    }
}
