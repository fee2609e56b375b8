package com.privotix.unityplugin;

import android.app.Activity;

import java.io.File;

/**
 * Checks that a UnityData folder holds the engine's metadata.
 */
public class UnityMetadata {
    private static Activity mActivity = null;

    public static void initialize(Activity activity) {
        mActivity = activity;
    }

    /** unityDataPath (may be null) must hold a non-empty Managed/Metadata/global-metadata.dat. */
    public static boolean checkMD5Validate(String persistentAssetsDataPath, String unityDataPath) {
        if (unityDataPath == null) {
            return false;
        }
        File metadata = new File(unityDataPath, "Managed/Metadata/global-metadata.dat");
        boolean ok = metadata.isFile() && metadata.length() > 0;
        if (!ok) {
            Utile.LogWarn("UnityMetadata", "checkMD5Validate, missing: " + metadata);
        }
        return ok;
    }
}
