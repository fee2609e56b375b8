// Stand-in for the game-live player library's WebEventCallback: the host game's web-page listener.
package com.bytedance.ttgame.gamelive.player.webview.core;

public interface WebEventCallback {
    void onVisibilityChanged(boolean visible);
    void onMessage(String message);
}
