package vng.com.gtsdk.core.helper;

import android.content.Context;

public class DeviceUtil {
    /** The id of this installation. */
    public static String getIID(Context context) {
        return GTInstallation.id(context);
    }
}
