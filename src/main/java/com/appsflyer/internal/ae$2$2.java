/*
 * Runnable that builds a bh object, attaches the application context when the outer ae holds one,
 * and hands it to ae.access$5400 only if ae.access$4500 accepts it.
 */
package com.appsflyer.internal;

import android.app.Application;
import android.content.Context;

import com.appsflyer.AFLogger;

final class ae$2$2 implements Runnable {
    private ae$2 values;

    ae$2$2(ae$2 collectorCallback) {
        this.values = collectorCallback;
    }

    @Override
    public final void run() {
        try {
            g_2 impl = new bh();
            Context context = this.values.this$0.setImeiData;
            // With a null context, valueOf stays unset, but the check below still runs.
            if (context != null) {
                impl.valueOf = (Application) context.getApplicationContext();
            }
            if (ae.access$4500(this.values.this$0, impl, ae.values(this.values.this$0.setImeiData))) {
                ae.access$5400(this.values.this$0, impl);
            }
        } catch (Throwable e) {
            // Every Throwable is caught and logged with its message, so a failure never escapes
            // run.
            AFLogger.AFInAppEventType(e.getMessage(), e);
        }
    }
}
