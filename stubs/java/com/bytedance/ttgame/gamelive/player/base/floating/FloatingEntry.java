// Stand-in for the game-live floating-window library: the floating entry button window.
package com.bytedance.ttgame.gamelive.player.base.floating;

import android.app.Activity;
import android.view.View;

public class FloatingEntry extends FloatingWindow {
    FloatingEntry(Activity activity, View view) { super(activity, view, 0); }
}
