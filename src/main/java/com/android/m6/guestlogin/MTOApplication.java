/*
 * Keeps a process-wide static Context: wrap stores the application passed to it, and getInstance
 * returns that object's application context.
 */
package com.android.m6.guestlogin;

import android.app.Application;
import android.content.Context;

public class MTOApplication extends Application {
    private static Context instance = null;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * wrap must run first; until then instance is null and this call throws NullPointerException.
     */
    public static Context getInstance() {
        return instance.getApplicationContext();
    }

    /**
     * Stores the application instance used by getInstance()
     *
     * @param application
     *            - application instance
     */
    public static void wrap(Application application) {
        init(application);
    }

    private static void init(Application application) {
        instance = application;
    }
}
