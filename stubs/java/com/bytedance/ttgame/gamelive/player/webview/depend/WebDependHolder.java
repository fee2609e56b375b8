// Stand-in for the game-live player library's WebDependHolder: holds the host's web dependencies.
package com.bytedance.ttgame.gamelive.player.webview.depend;

public final class WebDependHolder {
    public static Object depend;

    public static void set(Object value) { depend = value; }
}
