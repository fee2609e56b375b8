// Stand-in for the game-live player library's PlayerEventListener: told of each page the player finishes.
package com.bytedance.ttgame.gamelive.player.webview.listener;

public interface PlayerEventListener {
    void onPageLoaded(String url);
}
