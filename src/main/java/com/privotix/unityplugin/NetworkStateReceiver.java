/*
 * Sorts each connectivity broadcast by the active network into wifi, mobile, other or none. It
 * stores the result in a public volatile static field that other code can read.
 */
package com.privotix.unityplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Registered by the game activity for connectivity changes; keeps the current network type.
 */
public class NetworkStateReceiver extends BroadcastReceiver {
    private static final String TAG = "NetworkStateReceiver";
    /** "wifi", "mobile", "other" or "none". */
    public static volatile String mNetworkType = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that is present but not connected counts as none. Types other than Wi-Fi and
        // mobile, such as Ethernet, count as other.
        String type = (info == null || !info.isConnected()) ? "none"
                : info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi"
                : info.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : "other";
        // The field starts empty, so the first broadcast always logs and sets it. After that it
        // changes only when the type differs.
        if (!type.equals(mNetworkType)) {
            Utile.LogDebug(TAG, "network: " + mNetworkType + " -> " + type);
            mNetworkType = type;
        }
    }
}
