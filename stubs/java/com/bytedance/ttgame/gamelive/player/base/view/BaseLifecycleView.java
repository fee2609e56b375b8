// Stand-in for the game-live player library's BaseLifecycleView: a container that follows its activity's
// lifecycle while attached (resumed -> onResume, paused -> onPause, destroyed -> onDetach).
package com.bytedance.ttgame.gamelive.player.base.view;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BaseLifecycleView extends FrameLayout {
    private final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override public void onActivityCreated(Activity a, Bundle b) { }
        @Override public void onActivityStarted(Activity a) { }
        @Override public void onActivityResumed(Activity a) { if (a == activity()) onResume(); }
        @Override public void onActivityPaused(Activity a) { if (a == activity()) onPause(); }
        @Override public void onActivityStopped(Activity a) { }
        @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
        @Override public void onActivityDestroyed(Activity a) {
            if (a == activity()) {
                a.getApplication().unregisterActivityLifecycleCallbacks(this);
                onDetach();
            }
        }
    };

    public BaseLifecycleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private Activity activity() {
        Context c = getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return c instanceof Activity ? (Activity) c : null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Activity a = activity();
        if (a != null) a.getApplication().registerActivityLifecycleCallbacks(callbacks);
    }

    public void onResume() { }

    public void onPause() { }

    public void onDetach() { }
}
