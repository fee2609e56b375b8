package com.android.m6.guestlogin.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.m6.utils.ShareReference;

/**
 * Keeps the install referrer that the store broadcasts, for the logs.
 */
public class M6_Receiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ShareReference.set(context, intent.getStringExtra("referrer"), "referrer");
    }

    public static String getReferrer(Context context) {
        return ShareReference.get(context, "referrer");
    }
}
