package com.muf.sdk.service.crash;

import android.util.Log;

/**
 * Log lines that go along with crash reports.
 */
public class LogService {
    public static void I(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void E(String tag, String msg) {
        Log.e(tag, msg);
    }
}
