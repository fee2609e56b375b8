package vng.com.gtsdk.core.helper;

import android.app.Application;
import android.content.pm.PackageInfo;

/**
 * Notes the app's version at each start; "PREVIOUS_APP_VERSION" keeps the one of the start before
 * an update.
 */
public class VersionControl {
    public static void START(Application application) {
        String current;
        try {
            PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            current = info.versionName + "." + info.versionCode;
        } catch (Exception e) {
            return;
        }
        String last = Utils.loadString("APP_VERSION");
        if (last != null && !last.equals(current)) {
            Utils.saveString(last, "PREVIOUS_APP_VERSION");
            Log.d(Log.TAG, "App updated from " + last + " to " + current);
        }
        Utils.saveString(current, "APP_VERSION");
    }
}
