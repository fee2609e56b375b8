package com.privotix.unityplugin;

import android.content.Context;

import java.io.File;

/**
 * The game's storage paths, and queries answered by the repacked engine library.
 */
public class DeviceEnvironment {
    private static String mPersistentDataPath = null;

    /** Answered only by a repacked engine library; throws when there is none. */
    public static native int NativeGetIL2CPPVersion();

    /** 1 = x86, 2 = armeabi-v7a, 3 = arm64-v8a */
    public static native int NativeGetCPUArchitecture();

    /** The engine's persistent data path: external app files, else internal ones. */
    public static String GetPersistentDataPath() {
        if (mPersistentDataPath == null || mPersistentDataPath.isEmpty()) {
            Context ctx = ActivityInstanceManager.GetContext();
            File dir = ctx.getExternalFilesDir("");
            mPersistentDataPath = (dir != null ? dir : ctx.getFilesDir()).getAbsolutePath();
        }
        return mPersistentDataPath;
    }

    public static void SetPersistentDataPath(String path) {
        mPersistentDataPath = path;
    }

    public static void ClearPersistentDataPathCache() {
        mPersistentDataPath = null;
    }

    /** Ends with "/". */
    public static String GetPersistentAssetsDataPath() {
        return GetPersistentDataPath() + "/dragon2017/assets/";
    }
}
