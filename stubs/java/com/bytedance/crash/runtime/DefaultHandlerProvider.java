// Stand-in for the npth crash SDK's DefaultHandlerProvider: the handler of its worker thread.
package com.bytedance.crash.runtime;

import android.os.Handler;
import android.os.HandlerThread;

public final class DefaultHandlerProvider {
    private static Handler handler;

    public static synchronized Handler getDefaultHandler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("npth-default");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }
}
