package com.privotix.unityplugin;

import android.app.Activity;
import android.content.Context;

/**
 * Keeps the running activity and the application context for the helpers that have none.
 */
public class ActivityInstanceManager {
    private static Activity mActivity = null;
    private static Context mContext = null;

    public static void SetupEnvironment(Activity activity) {
        mActivity = activity;
        mContext = activity.getApplicationContext();
    }

    public static Activity GetActivity() {
        return mActivity;
    }

    public static Context GetContext() {
        return mContext;
    }
}
