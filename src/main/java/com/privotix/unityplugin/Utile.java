package com.privotix.unityplugin;

import android.util.Log;

/**
 * The plug-ins' shared helper: logging for now.
 */
public class Utile {
    private static final String TAG = "Utile";
    private static boolean mIsDebug = false;

    public static boolean isDebug() {
        return mIsDebug;
    }

    public static void LogDebug(String msg) {
        LogDebug(TAG, msg);
    }

    public static void LogDebug(String tag, String msg) {
        if (mIsDebug) {
            Log.d(tag, msg);
        }
    }

    public static void LogWarn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void LogError(String msg) {
        LogError(TAG, msg);
    }

    public static void LogError(String tag, String msg) {
        Log.e(tag, msg);
    }
}
