/*
 * Copies the asset into the code cache folder and opens it with a DexClassLoader parented to the
 * app's loader; if Utils.CopyAsset returns false, mClassLoader keeps its previous value.
 */
package com.privotix.unityplugin;

import android.content.Context;

import java.io.File;

import dalvik.system.DexClassLoader;

/**
 * Loads an extra dex packed as an asset.
 */
public class AddtionDexLoader {
    public static ClassLoader mClassLoader = null;

    public static void Load(Context ctx, String assetApkName) {
        File dir = ctx.getCodeCacheDir();
        if (Utils.CopyAsset(ctx.getAssets(), assetApkName, dir.getAbsolutePath(), assetApkName)) {
            mClassLoader = new DexClassLoader(new File(dir, assetApkName).getAbsolutePath(),
                    dir.getAbsolutePath(), null, ctx.getClassLoader());
        }
    }
}
