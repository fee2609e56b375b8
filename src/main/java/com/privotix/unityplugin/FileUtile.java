/*
 * Opens files in the APK's assets through a shared AssetManager, which SetAssetManager must set
 * before any other call. Each method opens the asset afresh and closes it before it returns.
 */
package com.privotix.unityplugin;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the files packed in the APK's assets.
 */
public class FileUtile {
    private static AssetManager mAssetManager = null;

    public static void SetAssetManager(AssetManager assetManager) {
        mAssetManager = assetManager;
    }

    /**
     * Any failure to open the asset reports false, not only a missing file.
     */
    public static boolean IsFileExist(String assetPath) {
        try (InputStream in = mAssetManager.open(assetPath)) {
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /** Bytes */
    public static long GetFileSize(String assetPath) throws IOException {
        try (InputStream in = mAssetManager.open(assetPath)) {
            long size = 0, n;
            // The size is found by skipping up to 1 MiB at a time until skip returns 0. A 2.5 MiB
            // asset takes three skips of 1, 1 and 0.5 MiB.
            while ((n = in.skip(1 << 20)) > 0) {
                size += n;
            }
            return size;
        }
    }

    /**
     * The whole asset is gathered in memory and returned as one array.
     */
    public static byte[] ReadFile(String assetPath) throws IOException {
        try (InputStream in = mAssetManager.open(assetPath)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[64 * 1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        }
    }
}
