// Stand-in for the game-live player library's IPlayer: the player view that PlayerView holds.
package com.bytedance.ttgame.gamelive.player.webview.core;

import android.webkit.WebViewClient;

import com.bytedance.ttgame.gamelive.player.webview.listener.PlayerEventListener;

public interface IPlayer {
    WebViewClient getPlayerWebViewClient();
    void loadUrl(String url);
    boolean isInitialized();
    void initialize();
    void destroy();
    void recycle();
    void onPause();
    void onResume();
    void addEventListener(PlayerEventListener listener);
    void removeEventListener(PlayerEventListener listener);
}
