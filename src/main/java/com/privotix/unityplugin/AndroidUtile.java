package com.privotix.unityplugin;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.hardware.input.InputManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;

import javax.net.ssl.HttpsURLConnection;

/**
 * Device queries and the game-script calls that run on worker threads. The workers are the
 * top-level classes AndroidUtile$7, $9 and $14; this class has no anonymous or inner classes of its
 * own, whose compiled names would clash with them.
 */
public class AndroidUtile {
    private static final String TAG = "MobaGame-AndroidUtile";
    private static final String kCpuDir = "/sys/devices/system/cpu/";
    private static InputManager.InputDeviceListener mPCInputListener = null;

    // ---- called by the game's scripts ----

    /** Sends "cache|data|apk|0|0|0" (MB) to gameObjectName.OnReceivePkgSize. */
    public static void getPackageTotalSizeAndroidGtO(Activity activity, String pkgName, String gameObjectName) {
        new Thread(new AndroidUtile$7(activity, pkgName, gameObjectName)).start();
    }

    /** GET over HTTPS with a Host header; the body (or "") goes to cbObj.cbMethod. */
    public static void HttpsVerify(String parametersJson, String url, String hostName, String cbObj, String cbMethod) {
        new AndroidUtile$9(parametersJson, url, hostName, cbObj, cbMethod).start();
    }

    /** The current and max frequency of one core (all when coreNum < 0) as JSON to cbObj.cbMethod. */
    public static void StartCollectCPUFreq(Activity activity, int coreNum, String cbObj, String cbMethod) {
        new Thread(new AndroidUtile$14(coreNum, cbObj, cbMethod, activity)).start();
    }

    // ---- device queries ----

    /** Initialises the crash monitor when its module is packaged. */
    public static void initGPM(Application app, String unityActivityClassName, boolean isUnityActivity) {
        try {
            Class.forName("com.muf.sdk.gsdk.crash.GPM")
                    .getDeclaredMethod("Init", Application.class, String.class, boolean.class)
                    .invoke(null, app, unityActivityClassName, isUnityActivity);
        } catch (Throwable t) {
            Utile.LogDebug(TAG, "initGPM, not available: " + t);
        }
    }

    private static long readLong(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            return Long.parseLong(reader.readLine().trim());
        } catch (Throwable t) {
            return 0;
        }
    }

    public static int getNumberOfCPUCores() {
        String[] names = new File(kCpuDir).list();
        int count = 0;
        if (names != null) {
            for (String name : names) {
                if (name.matches("cpu[0-9]+")) {
                    count++;
                }
            }
        }
        return count > 0 ? count : Runtime.getRuntime().availableProcessors();
    }

    /** MHz; 0 when the core reports nothing. */
    public static double GetCpuCoreCurFreq(int core) {
        return readLong(kCpuDir + "cpu" + core + "/cpufreq/scaling_cur_freq") / 1000.0;
    }

    public static double GetCpuCoreMaxFreq(int core) {
        return readLong(kCpuDir + "cpu" + core + "/cpufreq/cpuinfo_max_freq") / 1000.0;
    }

    public static double[] GetCpusAllCoreCurFreq() {
        double[] ret = new double[getNumberOfCPUCores()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = GetCpuCoreCurFreq(i);
        }
        return ret;
    }

    public static double[] GetCpusAllCoreMaxFreq() {
        double[] ret = new double[getNumberOfCPUCores()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = GetCpuCoreMaxFreq(i);
        }
        return ret;
    }

    public static int GetMaxCpusFreq() {
        double max = 0;
        for (double freq : GetCpusAllCoreMaxFreq()) {
            max = Math.max(max, freq);
        }
        return (int) max;
    }

    private static ActivityManager.MemoryInfo memoryInfo(Activity activity) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    /** MB */
    public static long GetTotalMemory(Activity activity) {
        return memoryInfo(activity).totalMem / 1048576;
    }

    public static long GetFreeMemory(Activity activity) {
        return memoryInfo(activity).availMem / 1048576;
    }

    public static long GetFreeDiskSpace() {
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes() / 1048576;
    }

    /** Runs on Chrome OS (Android apps on a PC). */
    public static boolean IsArc(Activity activity) {
        return activity.getPackageManager().hasSystemFeature("org.chromium.arc.device_management")
                || activity.getPackageManager().hasSystemFeature("org.chromium.arc");
    }

    /** Keeps the game told when keyboards and mice are plugged in or out on a PC. */
    public static void registerPCInput(Activity activity) {
        if (mPCInputListener == null) {
            mPCInputListener = new PCInputListener();
            activity.getSystemService(InputManager.class).registerInputDeviceListener(mPCInputListener, null);
        }
    }

    public static void unregisterPCInput(Activity activity) {
        if (mPCInputListener != null) {
            activity.getSystemService(InputManager.class).unregisterInputDeviceListener(mPCInputListener);
            mPCInputListener = null;
        }
    }

    static class PCInputListener implements InputManager.InputDeviceListener {
        @Override
        public void onInputDeviceAdded(int deviceId) {
            Utile.LogDebug(TAG, "PC input added: " + deviceId);
        }

        @Override
        public void onInputDeviceRemoved(int deviceId) {
            Utile.LogDebug(TAG, "PC input removed: " + deviceId);
        }

        @Override
        public void onInputDeviceChanged(int deviceId) {
            Utile.LogDebug(TAG, "PC input changed: " + deviceId);
        }
    }

    /** The primary ABI is x86: an emulator or a PC. */
    public static boolean IsEmulatorX86() {
        return Build.SUPPORTED_ABIS.length > 0 && Build.SUPPORTED_ABIS[0].startsWith("x86");
    }

    public static void onConfigurationChanged(String info) {
        Utile.LogDebug(TAG, "onConfigurationChanged: " + info);
    }

    /** A content URI through the app's FileProvider, or a file URI where there is none. */
    public static Uri GetFileUri(Activity activity, File file) {
        try {
            return androidx.core.content.FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        } catch (Throwable t) {
            Utile.LogWarn(TAG, "GetFileUri, Throwable: " + t);
            return Uri.fromFile(file);
        }
    }

    public static String getHttpConnectionResult(HttpsURLConnection connection, String charsetName) throws java.io.IOException {
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString(charsetName == null || charsetName.isEmpty() ? "UTF-8" : charsetName);
        }
    }
}
