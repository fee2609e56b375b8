package com.lanrevo.sdk;

import android.content.Context;

/**
 * Device ids that need no Google Play services.
 */
public class DeviceUtil {
    public static String macShortMd5 = "";
    public static String androidId = "";

    public static void reloadNonPlayIds(Context context) {
        macShortMd5 = Util.getMACMD5(context);
        androidId = Util.getAndroidId(context);
    }
}
