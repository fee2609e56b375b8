package com.privotix.unityplugin;

import android.content.res.AssetManager;

/**
 * Hands the APK's assets to the engine's native code when that code is loaded.
 */
public class NativeUtility {
    private static native void nativeSetAssetManager(AssetManager assetManager);

    public static void invokeFunctionSetAssetManager(AssetManager assetManager) {
        try {
            nativeSetAssetManager(assetManager);
        } catch (UnsatisfiedLinkError e) {
            Utile.LogDebug("NativeUtility", "invokeFunctionSetAssetManager, no native code: " + e);
        }
    }
}
