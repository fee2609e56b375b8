// Stand-in for the game-live player library's PlayerStateCallback: the host game's playback listener.
package com.bytedance.ttgame.gamelive.player.webview.core;

public interface PlayerStateCallback {
    void onPlay();
    void onPause();
    void onStop();
    void onComplete();
}
