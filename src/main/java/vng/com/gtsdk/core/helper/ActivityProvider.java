/*
 * Tracks, through the application's lifecycle callbacks, the most recently resumed activity that
 * is neither MainActivity nor PermissionActivity. It forgets that activity when it is destroyed,
 * and it gets events only once it is registered with the Application.
 */
package vng.com.gtsdk.core.helper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.PermissionActivity;

/**
 * Keeps the last resumed activity that is not one of the SDK's own screens.
 */
public class ActivityProvider implements Application.ActivityLifecycleCallbacks {
    private Activity current;

    /**
     * Null before any qualifying resume, or after that activity was destroyed and no other has
     * resumed since.
     */
    public Activity activityNotOfSDK() {
        return current;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Pausing does not clear it, so the value can be an activity that is now in the
        // background.
        if (!(activity instanceof MainActivity) && !(activity instanceof PermissionActivity)) current = activity;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The destruction of any other activity leaves the field as it is.
        if (current == activity) current = null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
