// Stand-in for the game-live floating-window library: the floating web window; speed is its playback rate.
package com.bytedance.ttgame.gamelive.player.base.floating;

import android.app.Activity;
import android.view.View;

public class FloatingWebWindow extends FloatingWindow {
    private static float speed = 1f;

    FloatingWebWindow(Activity activity, View view) { super(activity, view, 0); }

    public static void setSpeed(float value) { speed = value; }

    public static float getSpeed() { return speed; }
}
