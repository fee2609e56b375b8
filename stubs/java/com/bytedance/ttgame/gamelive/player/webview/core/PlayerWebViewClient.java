// Stand-in for the game-live player library's PlayerWebViewClient: pauses/resumes its web view and tells the
// player's listeners of each finished page.
package com.bytedance.ttgame.gamelive.player.webview.core;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bytedance.ttgame.gamelive.player.webview.listener.PlayerEventListener;

import java.util.List;

public class PlayerWebViewClient extends WebViewClient {
    private final WebView webView;
    private final List<PlayerEventListener> listeners;
    private boolean paused;

    public PlayerWebViewClient(WebView webView, List<PlayerEventListener> listeners) {
        this.webView = webView;
        this.listeners = listeners;
    }

    public void pause() {
        paused = true;
        webView.onPause();
    }

    public void resume() {
        paused = false;
        webView.onResume();
    }

    public boolean isPaused() { return paused; }

    @Override
    public void onPageFinished(WebView view, String url) {
        for (PlayerEventListener l : listeners) l.onPageLoaded(url);
    }
}
