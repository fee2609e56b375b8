// Stand-in for the PerfSight core's ContextProvider: the application context.
package com.bytedance.ttgame.perfsight.core;

import android.content.Context;

public final class ContextProvider {
    public static Context get() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
