/*
 * Wraps the Google Play services advertising-id lookup, copying the id and the limit-tracking flag
 * into an immutable AdInfo.
 */
package com.android.m6.utils;

import android.content.Context;

/**
 * The device's advertising id, from Google Play services.
 */
public class AdvertisingIdClient {
    public static final class AdInfo {
        private final String advertisingId;
        private final boolean limitAdTrackingEnabled;

        /**
         * Package-private, so only getAdvertisingIdInfo builds instances.
         */
        AdInfo(String advertisingId, boolean limitAdTrackingEnabled) {
            this.advertisingId = advertisingId;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return advertisingId;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }

    /**
     * A blocking lookup whose Play services exceptions propagate to the caller; the library
     * refuses to run it on the main thread.
     */
    public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
        com.google.android.gms.ads.identifier.AdvertisingIdClient.Info info =
                com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context);
        return new AdInfo(info.getId(), info.isLimitAdTrackingEnabled());
    }
}
