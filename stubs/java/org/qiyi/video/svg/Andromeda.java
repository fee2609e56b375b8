// Stand-in for the Andromeda IPC library's entry point: the app context of the current process.
package org.qiyi.video.svg;

import android.content.Context;

public final class Andromeda {
    public static Context getAppContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
