// Stand-in for the PerfSight core's Logger: writes to logcat under the tag "PerfSight".
package com.bytedance.ttgame.perfsight.core;

import android.util.Log;

public final class Logger {
    public static void d(String tag, String msg) { Log.d(tag, msg); }

    public static void v(String msg) { Log.v("PerfSight", msg); }

    public static void e(String tag, String msg) { Log.e(tag, msg); }
}
