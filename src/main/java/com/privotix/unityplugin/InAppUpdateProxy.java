package com.privotix.unityplugin;

import android.content.Intent;

/**
 * Receives the result of the store's in-app update screen.
 */
public class InAppUpdateProxy {
    private static final String TAG = "InAppUpdateProxy";

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Utile.LogDebug(TAG, "onActivityResult, requestCode: " + requestCode + ", resultCode: " + resultCode);
    }
}
