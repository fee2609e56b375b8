// Stand-in for the game-live floating-window library: the floating player window; the volume applies to the
// player window that is showing and to later ones.
package com.bytedance.ttgame.gamelive.player.base.floating;

import android.app.Activity;
import android.view.View;

public class FloatingPlayerWindow extends FloatingWindow {
    private static float volume = 1f;

    FloatingPlayerWindow(Activity activity, View view, int topMargin) { super(activity, view, topMargin); }

    public static void setVolume(float value) { volume = Math.max(0f, Math.min(1f, value)); }

    public static float getVolume() { return volume; }
}
