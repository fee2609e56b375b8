package vng.com.gtsdk.core.enums;

import android.content.pm.PackageManager;
import android.os.Build;

/**
 * A runtime permission that applies from minSdk to maxSdk (-1: no bound).
 */
public class PassPermission {
    private final String permission;
    private final int minSdk, maxSdk;
    private final boolean required;

    public PassPermission(String permission) {
        this(permission, -1, -1, true);
    }

    public PassPermission(String permission, int minSdk, int maxSdk, boolean required) {
        this.permission = permission;
        this.minSdk = minSdk;
        this.maxSdk = maxSdk;
        this.required = required;
    }

    public String getPermission() {
        return permission;
    }

    public boolean isRequired() {
        return required;
    }

    /** True when not granted and this device's SDK level is in range. */
    public boolean needRequest(int checkSelfPermissionResult) {
        int sdk = Build.VERSION.SDK_INT;
        return checkSelfPermissionResult != PackageManager.PERMISSION_GRANTED
                && (minSdk < 0 || sdk >= minSdk) && (maxSdk < 0 || sdk <= maxSdk);
    }
}
