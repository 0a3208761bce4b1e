/*
 * App-wide settings: the version sent to the server, and where the server is. The API base URL
 * and the socket URL point at this machine, where the local server in stubs/server listens.
 */
package com.talvetor.hangapp;

public class Constants {

    public static final String APP_VERSION = "1.0";

    public static final String SERVER_URL = "http://127.0.0.1:8765";
    public static final String BASE_URL = SERVER_URL + "/";
    public static final String SOCKET_URL = "http://127.0.0.1:8766";
}
