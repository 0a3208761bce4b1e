package com.talvetor.hangapp.interfaces;

/**
 * Handler for network connection status. Different actions are performed depending on this status.
 */
public interface NetworkConnection {
    // Called when is connected to the network
    void isOnline();

    // Called when is not connected to the network
    void isOffline();

}
