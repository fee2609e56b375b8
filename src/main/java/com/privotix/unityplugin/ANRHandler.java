/*
 * A daemon watchdog thread posts a counter increment to the main looper, sleeps for kTimeoutMS and
 * checks whether the counter moved. If it did not, it logs the main thread's stack and sends it
 * through SDKReportClientBridge.SendError, then stays quiet until the counter moves again. install
 * and uninstall are synchronized and share mWatchdog, which also tells the running thread whether
 * to keep looping.
 */
package com.privotix.unityplugin;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Watches the main thread: when it has not run a posted tick for kTimeoutMS, the main thread's
 * stack is reported once per hang.
 */
public class ANRHandler {
    private static final String TAG = "ANRHandler";
    private static final long kTimeoutMS = 10000;
    private static final ANRHandler mInstance = new ANRHandler();
    private volatile Thread mWatchdog = null;
    private volatile long mTick = 0;

    public static ANRHandler getInstance() {
        return mInstance;
    }

    public synchronized void install() {
        if (mWatchdog != null) {
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        mWatchdog = new Thread(() -> {
            boolean reported = false;
            // Ends once uninstall clears mWatchdog, even if the interrupt lands outside the sleep.
            while (mWatchdog == Thread.currentThread()) {
                long before = mTick;
                // Only the main thread writes mTick and the watchdog reads it, hence volatile.
                main.post(() -> mTick++);
                try {
                    Thread.sleep(kTimeoutMS);
                } catch (InterruptedException e) {
                    return;
                }
                // Example: a 25 s block is reported at the 10 s check, stays silent at 20 s, and
                // rearms once the queued ticks run after the block ends.
                if (mTick == before && !reported) {
                    reported = true;
                    StringBuilder sb = new StringBuilder(TAG + ", main thread blocked " + kTimeoutMS + " ms:");
                    for (StackTraceElement e : Looper.getMainLooper().getThread().getStackTrace()) {
                        sb.append("\n  at ").append(e);
                    }
                    Log.w(TAG, sb.toString());
                    SDKReportClientBridge.SendError(sb.toString());
                } else if (mTick != before) {
                    reported = false;
                }
            }
        }, "ANRHandler");
        // Daemon, so the watchdog never keeps the process from exiting.
        mWatchdog.setDaemon(true);
        mWatchdog.start();
    }

    public synchronized void uninstall() {
        Thread watchdog = mWatchdog;
        mWatchdog = null;
        if (watchdog != null) {
            watchdog.interrupt();
        }
    }
}
