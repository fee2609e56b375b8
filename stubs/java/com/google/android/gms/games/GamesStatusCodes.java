// Stand-in for Google Play Games' status codes (com.google.android.gms.games.GamesStatusCodes).
package com.google.android.gms.games;

public final class GamesStatusCodes {
    public static final int STATUS_OK = 0;
    public static final int STATUS_CLIENT_RECONNECT_REQUIRED = 2;

    private GamesStatusCodes() {
    }
}
