// Stand-in for the game-live floating-window library's FloatingWindowManager: shows one entry, one player
// and one web window over the game activity, each replacing the previous of its kind.
package com.bytedance.ttgame.gamelive.player.base.floating;

import android.app.Activity;
import android.view.View;

public final class FloatingWindowManager {
    private static FloatingEntry entry;
    private static FloatingPlayerWindow player;
    private static FloatingWebWindow web;

    public static FloatingEntry showEntry(Activity activity, View layout) {
        dismissEntry();
        return entry = new FloatingEntry(activity, layout);
    }

    public static FloatingPlayerWindow showPlayer(Activity activity, View layout, int topMargin) {
        dismissPlayer();
        return player = new FloatingPlayerWindow(activity, layout, topMargin);
    }

    public static FloatingWebWindow showWeb(Activity activity, View layout) {
        dismissWebView();
        return web = new FloatingWebWindow(activity, layout);
    }

    public static void dismissEntry() {
        if (entry != null) entry.dismiss();
        entry = null;
    }

    public static void dismissPlayer() {
        if (player != null) player.dismiss();
        player = null;
    }

    public static void dismissWebView() {
        if (web != null) web.dismiss();
        web = null;
    }
}
