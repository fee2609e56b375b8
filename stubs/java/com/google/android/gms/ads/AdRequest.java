// Stand-in for the Google Mobile Ads ad request (com.google.android.gms.ads.AdRequest) and its error codes.
package com.google.android.gms.ads;

import java.util.HashSet;
import java.util.Set;

public final class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;
    public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";

    private final Set<String> mTestDevices;

    private AdRequest(Builder builder) {
        mTestDevices = builder.mTestDevices;
    }

    /**
     * This stub takes a device id, whereas the SDK's isTestDevice takes a Context and checks the
     * current device.
     */
    public boolean isTestDevice(String deviceId) {
        return mTestDevices.contains(deviceId);
    }

    public static final class Builder {
        private final Set<String> mTestDevices = new HashSet<>();

        public Builder addTestDevice(String deviceId) {
            mTestDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
