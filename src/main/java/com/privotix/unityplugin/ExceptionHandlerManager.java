/*
 * Puts a process-wide uncaught-exception handler in front of the default handler that was already
 * set. The handler logs when debug is on, sends the thread name and stack trace to the error
 * reporter, then passes the exception on. Install also installs the ANR handler, and Uninstall
 * puts the earlier handler back.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.util.Log;

/**
 * Reports uncaught Java exceptions, then hands them to the handler that was there before.
 */
public class ExceptionHandlerManager {
    private static final String TAG = "ExceptionHandlerManager";
    private static boolean mIsDebug = false;
    private static Thread.UncaughtExceptionHandler mPrevious = null;
    private static Thread.UncaughtExceptionHandler mHandler = null;

    public static void SetDebug(boolean isDebug) {
        mIsDebug = isDebug;
    }

    public static void Install(Activity activity) {
        // A second Install does nothing, so the saved previous handler is never replaced by this
        // one.
        if (mHandler != null) {
            return;
        }
        mPrevious = Thread.getDefaultUncaughtExceptionHandler();
        mHandler = (thread, e) -> {
            String msg = "uncaught in " + thread.getName() + ": " + Log.getStackTraceString(e);
            if (mIsDebug) {
                Log.e(TAG, msg);
            }
            SDKReportClientBridge.SendError(TAG + ", " + msg);
            // With no earlier handler, the exception ends here once it has been reported.
            if (mPrevious != null) {
                mPrevious.uncaughtException(thread, e);
            }
        };
        Thread.setDefaultUncaughtExceptionHandler(mHandler);
        ANRHandler.getInstance().install();
    }

    public static void Uninstall() {
        // The earlier handler is restored only if no one replaced this handler after Install.
        // Otherwise the newer handler stays in place, though both fields are still cleared.
        if (mHandler != null && Thread.getDefaultUncaughtExceptionHandler() == mHandler) {
            Thread.setDefaultUncaughtExceptionHandler(mPrevious);
        }
        mHandler = null;
        mPrevious = null;
    }
}
