/*
 * Logs the game activity's activity results and each permission result at debug level, and does
 * nothing else with them.
 */
package com.privotix.unityplugin;

import android.content.Intent;

/**
 * Receives the game activity's permission and settings results.
 */
public class PermissionManager {
    private static final String TAG = "PermissionManager";

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Utile.LogDebug(TAG, "onActivityResult, requestCode: " + requestCode + ", resultCode: " + resultCode);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each permission is paired with its grant code by index, and the loop stops at the
        // shorter array. An empty result, as after a cancelled request, logs nothing.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            Utile.LogDebug(TAG, "onRequestPermissionsResult, " + requestCode + ", " + permissions[i] + ": " + grantResults[i]);
        }
    }
}
