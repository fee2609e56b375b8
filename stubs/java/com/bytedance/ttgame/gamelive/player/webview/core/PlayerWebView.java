// Stand-in for the game-live player library's web player view (an IPlayer on a WebView).
package com.bytedance.ttgame.gamelive.player.webview.core;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bytedance.ttgame.gamelive.player.webview.listener.PlayerEventListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlayerWebView extends WebView implements IPlayer {
    private final List<PlayerEventListener> listeners = new CopyOnWriteArrayList<>();
    private PlayerWebViewClient client;

    public PlayerWebView(Context context) { super(context); }

    @Override public WebViewClient getPlayerWebViewClient() { return client; }

    @Override public boolean isInitialized() { return client != null; }

    @Override
    public void initialize() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setMediaPlaybackRequiresUserGesture(false);
        client = new PlayerWebViewClient(this, listeners);
        setWebViewClient(client);
    }

    @Override
    public void recycle() {
        stopLoading();
        loadUrl("about:blank");
    }

    @Override public void addEventListener(PlayerEventListener l) { listeners.add(l); }

    @Override public void removeEventListener(PlayerEventListener l) { listeners.remove(l); }
}
