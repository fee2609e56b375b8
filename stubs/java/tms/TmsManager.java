// Stand-in for the Transsion TMS SDK's manager (tms.TmsManager): it binds the device's TMS service, tells the
// status callback when bound, reports a failed bind to bindFailedListener, and records each status sent while bound.
package tms;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import tms.callback.StatusCallback;

public class TmsManager {
    public static final String ACTION = "tms.action.BIND_TMS";
    public static volatile TmsManager instance;
    public final Application application;
    public BindFailedListener bindFailedListener;
    public StatusCallback statusCallback;
    public IBinder service;
    public int bindState;
    /** Each status sent while bound, in order. */
    public final List<String> sent = new ArrayList<>();

    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = binder;
            bindState = 1;
            if (statusCallback != null) statusCallback.onConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            bindState = 0;
        }
    };

    public final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override public void onActivityCreated(Activity a, Bundle b) { }
        @Override public void onActivityStarted(Activity a) { }
        @Override public void onActivityResumed(Activity a) { }
        @Override public void onActivityPaused(Activity a) { }
        @Override public void onActivityStopped(Activity a) { }
        @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
        @Override public void onActivityDestroyed(Activity a) { }
    };

    public TmsManager(Context context) {
        application = (Application) context.getApplicationContext();
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        if (!application.bindService(new Intent(ACTION).setPackage(application.getPackageName()), serviceConnection, Context.BIND_AUTO_CREATE)) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (bindFailedListener != null) bindFailedListener.onBindFailed();
            });
        }
    }

    public void sendStatus(String status) {
        if (service != null) sent.add(status);
    }
}
