// Stand-in for the game-live framework's Logger: writes to logcat, debug lines only when enabled.
package com.bytedance.ttgame.gamelive.framework;

import android.util.Log;

public final class Logger {
    private static boolean debugEnabled;
    private static Object logDepend;

    public static void setLogDepend(Object depend) { logDepend = depend; }

    public static void setDebugEnabled(boolean enabled) { debugEnabled = enabled; }

    public static void debug(String tag, String msg) { if (debugEnabled) Log.d(tag, msg); }

    public static void info(String tag, String msg) { Log.i(tag, msg); }

    public static void error(String tag, String msg, Throwable t) { Log.e(tag, msg, t); }
}
