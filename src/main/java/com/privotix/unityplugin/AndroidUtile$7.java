/*
 * Runnable that asks StorageStatsManager for the package's storage stats on each storage volume of
 * the current user and converts cache, data and app bytes to megabytes. It then posts a six-field
 * pipe-separated string to Unity through AndroidUtile$7$1 on the UI thread. Volumes are tried in
 * order until one reports a non-zero app size.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

// Queries the package's storage usage (in MB) via StorageStatsManager and posts it back on the UI thread.
class AndroidUtile$7 implements Runnable {
    private static final String TAG = "MobaGame-AndroidUtile";

    private final Activity activity;
    private final String pkgName;
    private final String gameObjectName;

    AndroidUtile$7(Activity activity, String pkgName, String gameObjectName) {
        this.activity = activity;
        this.pkgName = pkgName;
        this.gameObjectName = gameObjectName;
    }

    @Override
    public void run() {
        long cacheSize = 0;
        long dataSize = 0;
        long apkSize = 0;
        long code_size = 0;
        long obbSize = 0;
        long mediaSize = 0;

        StorageStatsManager storageStatsManager = (StorageStatsManager) activity.getSystemService(Context.STORAGE_STATS_SERVICE);
        StorageManager storageManager = (StorageManager) activity.getSystemService(Context.STORAGE_SERVICE);
        List<StorageVolume> storageVolumes = storageManager.getStorageVolumes();
        UserHandle user = Process.myUserHandle();
        for (StorageVolume volume : storageVolumes) {
            try {
                String uuidStr = volume.getUuid();
                // A null UUID string maps to StorageManager.UUID_DEFAULT; otherwise the string is
                // parsed, and a malformed one throws into the generic catch below.
                UUID uuid = uuidStr == null ? StorageManager.UUID_DEFAULT : UUID.fromString(uuidStr);
                StorageStats stats = storageStatsManager.queryStatsForPackage(uuid, pkgName, user);
                // The factor is 1/1048576, so bytes become MiB rounded to the nearest whole
                // number: 5,767,168 bytes gives 5.5, which rounds to 6.
                cacheSize = Math.round(stats.getCacheBytes() * 0.00000095367431640625f);
                dataSize = Math.round(stats.getDataBytes() * 0.00000095367431640625f);
                apkSize = Math.round(stats.getAppBytes() * 0.00000095367431640625f);
                // Each successful query overwrites all three sizes, so if no volume reports app
                // bytes the message carries the last successful volume's values, or zeros if every
                // query failed.
                if (apkSize != 0) {
                    break;
                }
            } catch (PackageManager.NameNotFoundException e) {
                if (Utile.isDebug()) {
                    Utile.LogError(TAG, "getPackageTotalSizeAndroidGtO,error" + e.toString());
                }
                continue;
            } catch (IOException e) {
                if (Utile.isDebug()) {
                    Utile.LogError(TAG, "getPackageTotalSizeAndroidGtO,error" + e.toString());
                }
                continue;
            } catch (Exception ex) {
                if (Utile.isDebug()) {
                    Utile.LogError(TAG, "getPackageTotalSizeAndroidGtO,error" + ex.toString());
                }
            }
        }
        // Fields are cache, data and app sizes, then code, obb and media sizes, the latter three
        // left at their initial 0, e.g. 12|340|85|0|0|0.
        String message = cacheSize + "|" + dataSize + "|" + apkSize + "|" + code_size + "|" + obbSize + "|" + mediaSize;
        activity.runOnUiThread(new AndroidUtile$7$1(gameObjectName, message));
    }
}
