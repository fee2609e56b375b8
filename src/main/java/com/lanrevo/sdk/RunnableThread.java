package com.lanrevo.sdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Gathers the device parameters off the main thread and hands them to DeviceInformation.
 */
public class RunnableThread implements Runnable {
    private final Context mContext;

    public RunnableThread(Context context) {
        mContext = context;
    }

    @Override
    public void run() {
        Map<String, String> params = new HashMap<String, String>();
        DeviceInformation.addString(params, "device_name", Util.getDeviceModel());
        DeviceInformation.addString(params, "device_manufacturer", Util.getManufacturer());
        DeviceInformation.addString(params, "gps_adid", advertisingId());
        DeviceInformation.SetParams(params);
    }

    /** The advertising id from Google Play services when they are there, else "". */
    private String advertisingId() {
        try {
            Object info = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
                    .getMethod("getAdvertisingIdInfo", Context.class).invoke(null, mContext);
            return (String) info.getClass().getMethod("getId").invoke(info);
        } catch (Throwable t) {
            return "";
        }
    }
}
