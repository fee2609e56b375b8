// Stand-in for the game-live IPC app-log bridge: the sub-process sends its app logs to the main process.
package com.bytedance.ttgame.gamelive.player.webview.ipc.subprocess;

import android.content.Context;

public final class IPCAppLogDepend {
    public static boolean ready;

    public static void init(Context context) { ready = true; }
}
