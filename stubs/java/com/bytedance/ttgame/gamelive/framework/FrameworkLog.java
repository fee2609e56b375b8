// Stand-in for the game-live framework's FrameworkLog: its logger writes warnings to logcat.
package com.bytedance.ttgame.gamelive.framework;

import android.util.Log;

public final class FrameworkLog {
    public static final FrameworkLog logger = new FrameworkLog();

    public void warn(String tag, String msg) { Log.w(tag, msg); }
}
