package com.privotix.unityplugin;

import android.content.Intent;

/**
 * The Facebook side of the game: activity results, and whether a Facebook live stream holds the
 * screen encoder.
 */
public class FacebookManager {
    private static final String TAG = "FacebookManager";
    private static boolean mIsStreaming = false;

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Utile.LogDebug(TAG, "onActivityResult, requestCode: " + requestCode + ", resultCode: " + resultCode);
    }

    public static boolean IsStreaming() {
        return mIsStreaming;
    }
}
