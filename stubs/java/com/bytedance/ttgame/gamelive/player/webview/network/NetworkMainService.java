// Stand-in for the game-live player library's NetworkMainService: the sub-process's network bridge.
package com.bytedance.ttgame.gamelive.player.webview.network;

import android.content.Context;

public final class NetworkMainService {
    public static boolean ready;

    public static void init(Context context) { ready = true; }
}
