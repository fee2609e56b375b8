// Stand-in for the PerfSight core's Display status: the refresh rate of the default display.
package com.bytedance.ttgame.perfsight.status;

import android.content.Context;
import android.view.WindowManager;

import com.bytedance.ttgame.perfsight.core.ContextProvider;

public final class Display {
    public static float getRefreshRate() {
        Context context = ContextProvider.get();
        WindowManager wm = context == null ? null : (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm == null ? 0f : wm.getDefaultDisplay().getRefreshRate();
    }
}
