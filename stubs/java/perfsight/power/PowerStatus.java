// Stand-in for the PerfSight core's PowerStatus: power-save and doze state from PowerManager, and the device
// tables of models/brands that report battery current with a flipped sign (none are known here).
package perfsight.power;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import java.util.Collections;
import java.util.Set;

public final class PowerStatus {
    static final Set<String> NEGATIVE_MODELS = Collections.emptySet();
    static final Set<String> NEGATIVE_BRANDS = Collections.emptySet();
    static final Set<String> POSITIVE_MODELS = Collections.emptySet();

    private static PowerManager pm(Context context) {
        return context == null ? null : (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    }

    public static boolean isDeviceIdleMode(Context context) {
        PowerManager pm = pm(context);
        return pm != null && pm.isDeviceIdleMode();
    }

    public static boolean isPowerSaveMode(Context context) {
        PowerManager pm = pm(context);
        return pm != null && pm.isPowerSaveMode();
    }

    public static boolean isNegativeCurrentModel() { return NEGATIVE_MODELS.contains(Build.MODEL); }

    public static boolean isNegativeCurrentBrand() { return NEGATIVE_BRANDS.contains(Build.BRAND); }

    public static boolean isPositiveCurrentModel() { return POSITIVE_MODELS.contains(Build.MODEL); }
}
