/*
 * Asks the connectivity service for an internet-capable cellular network and keeps a reference to
 * it while it is up. The callback is registered once. It sets mCellularNetwork on onAvailable and
 * clears it on onLost. The field is public so that other code can bind traffic to that network.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

/**
 * Keeps the cellular network up beside Wi-Fi, so that game traffic can use both.
 */
public class MultiNetworkUtility {
    private static final String TAG = "MultiNetworkUtility";
    /**
     * Written on the connectivity callback's thread and read on others, hence volatile. It is null
     * while no cellular network is up.
     */
    public static volatile Network mCellularNetwork = null;
    private static ConnectivityManager.NetworkCallback mCallback = null;

    public static void init(Activity activity) {
        // Only one request is ever active, so later calls return at once while a callback is held.
        if (mCallback != null) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .build();
        mCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                Utile.LogDebug(TAG, "cellular available: " + network);
                mCellularNetwork = network;
            }

            @Override
            public void onLost(Network network) {
                Utile.LogDebug(TAG, "cellular lost: " + network);
                // Any lost network clears the field, even one other than the network stored.
                mCellularNetwork = null;
            }
        };
        try {
            cm.requestNetwork(request, mCallback);
        } catch (Throwable t) {
            // Clearing the callback after a failed request lets a later init try again.
            mCallback = null;
            Utile.LogError(TAG, "init, Throwable: " + t);
        }
    }
}
