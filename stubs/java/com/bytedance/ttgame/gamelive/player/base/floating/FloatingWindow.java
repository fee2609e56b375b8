// Stand-in for the game-live floating-window library: a view floating over the game activity's content.
package com.bytedance.ttgame.gamelive.player.base.floating;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class FloatingWindow {
    public final View view;

    FloatingWindow(Activity activity, View view, int topMargin) {
        this.view = view;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = topMargin;
        activity.addContentView(view, lp);
    }

    void dismiss() {
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
    }

    public boolean isShowing() { return view.getParent() != null; }
}
