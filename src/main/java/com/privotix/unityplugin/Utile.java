/*
 * Static helpers shared by the plug-in's Java side: leveled logging, a string store kept in the
 * game's player-prefs file, an integer tag passed between activities as an intent extra, a restart
 * guard, MD5 hashing, and small file, memory and package queries. The class keeps process-wide
 * state in static fields. Any helper that is handed a Context records the application context, and
 * getApplicationContext later returns it. A separate field records the activity that holds the
 * keep-screen-on flag. The restart guard works in two steps: onExit writes the close time to an
 * app-private file, and canRestart later reads it back and compares it with the clock.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Debug;
import android.os.Process;
import android.os.storage.StorageManager;
import android.util.Log;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.List;

/**
 * The plug-ins' shared helper: logging, the preference store (the game's player prefs), activity
 * tags, the restart guard, hashing and file helpers.
 */
public class Utile {
    private static final String TAG = "Utile";
    /**
     * Gates LogDebug only; warnings and errors are written whatever its value.
     */
    private static boolean mIsDebug = false;
    /**
     * Set by remember whenever a helper receives a Context, so getApplicationContext returns null
     * until the first such call.
     */
    private static Context mAppContext = null;
    /**
     * The activity whose window carries FLAG_KEEP_SCREEN_ON, kept so WakeUnLock clears the flag on
     * that same window; null when no flag is held.
     */
    private static Activity mWakeLockActivity = null;

    /** Minimum time between the game's close and its next start, in milliseconds. */
    private static final long kRestartGuardMS = 2000;
    /**
     * Intent extra key under which SendTag2ActivityWithIntent stores the tag and GetBuddleTag
     * reads it back.
     */
    private static final String kTagKey = "__ACTIVITY_TAG_";
    /**
     * File under the app's files dir holding the last close time as decimal milliseconds, written
     * by onExit and read by canRestart.
     */
    private static final String kCloseTimeFile = "tmpCloseTime.dat";

    public static String Z7RESOURCE_NAME = "Resources.dat";
    public static int kZ7RESOURCE_COUNT = 1;

    /**
     * Receives the app, data and cache sizes in bytes, in that order, as StorageStats reports
     * them.
     */
    public interface OnPackageSizeCallback {
        void onStats(long codeSize, long dataSize, long cacheSize);
    }

    public static boolean isDebug() {
        return mIsDebug;
    }

    public static void LogDebug(String msg) {
        LogDebug(TAG, msg);
    }

    /**
     * When mIsDebug is false the message is dropped, although callers have already built the
     * string.
     */
    public static void LogDebug(String tag, String msg) {
        if (mIsDebug) {
            Log.d(tag, msg);
        }
    }

    public static void LogWarn(String msg) {
        LogWarn(TAG, msg);
    }

    public static void LogWarn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void LogError(String msg) {
        LogError(TAG, msg);
    }

    public static void LogError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static int GetAndroidVersionCode() {
        return Build.VERSION.SDK_INT;
    }

    public static Context getApplicationContext() {
        return mAppContext;
    }

    /**
     * Stores the application context rather than the one passed in, so an activity handed to any
     * helper is not kept in the static field.
     */
    private static void remember(Context ctx) {
        if (ctx != null) {
            mAppContext = ctx.getApplicationContext();
        }
    }

    // The store is the game's player prefs file, so the C# scripts and Java share the keys.
    private static android.content.SharedPreferences prefs(Context ctx) {
        // Each store access records the context first; ctx must not be null, since the next line
        // dereferences it.
        remember(ctx);
        // The file name is the package name plus .v2.playerprefs, opened private to the app; any
        // other name would put Java's keys in a file the scripts don't read.
        return ctx.getSharedPreferences(ctx.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE);
    }

    public static String GetSharedPreferences(Context ctx, String key) {
        return GetSharedPreferences(ctx, key, "");
    }

    public static String GetSharedPreferences(Context ctx, String key, String def) {
        String value = prefs(ctx).getString(key, def);
        // getString returns def for a missing key, and a null def becomes an empty string, so
        // callers never receive null.
        return value == null ? "" : value;
    }

    public static void SetSharedPreferences(Context ctx, String key, String value) {
        SetSharedPreferences(ctx, key, value, false);
    }

    public static void SetSharedPreferences(Context ctx, String key, String value, boolean commitNow) {
        android.content.SharedPreferences.Editor editor = prefs(ctx).edit().putString(key, value);
        // commit writes synchronously and blocks until the file is written; apply updates memory
        // at once and writes in the background, so a process killed right after may lose the
        // value.
        if (commitNow) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public static int GetBuddleTag(Activity activity) {
        return GetBuddleTag(activity.getIntent());
    }

    public static int GetBuddleTag(Intent intent) {
        // Both a missing intent and a missing extra give 0, so 0 cannot serve as a real tag.
        return intent == null ? 0 : intent.getIntExtra(kTagKey, 0);
    }

    /**
     * Only the activity's current intent loses the extra; a later GetBuddleTag on this activity
     * then returns 0.
     */
    public static void ResetBuddleTag(Activity activity) {
        if (activity.getIntent() != null) {
            activity.getIntent().removeExtra(kTagKey);
        }
    }

    public static void SendTag2Activity(Activity activity, int tag, Class<?> target) {
        SendTag2ActivityWithIntent(activity, tag, target, null);
    }

    /** Starts (or brings to front) target with the tag; data and extras of src go along. */
    public static void SendTag2ActivityWithIntent(Activity activity, int tag, Class<?> target, Intent src) {
        Intent intent = new Intent(activity, target);
        if (src != null) {
            intent.setData(src.getData());
            if (src.getExtras() != null) {
                intent.putExtras(src.getExtras());
            }
        }
        // Put after the copied extras, so it overrides any tag that src already carried.
        intent.putExtra(kTagKey, tag);
        // With SINGLE_TOP, a target already at the top is not recreated and receives this intent
        // through onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /** False while the game was closed less than kRestartGuardMS ago. */
    public static boolean canRestart(Activity activity) {
        String text = readFromFile(activity, kCloseTimeFile);
        // A missing file or unparsable text leaves closeTime at 0, and the check below then allows
        // the restart.
        long closeTime = 0;
        try {
            closeTime = text == null ? 0 : Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            LogWarn(TAG, "canRestart, bad close time: " + text);
        }
        long now = System.currentTimeMillis();
        // A close time later than now, as after the clock was set back, also allows it. Example:
        // closed at 10000 and now 11500 gives 1500 < 2000, so false; at 12000 the difference is
        // 2000 and the result is true.
        return closeTime <= 0 || now < closeTime || now - closeTime >= kRestartGuardMS;
    }

    public static void setCloseTime(Context ctx, long time, String fileName) {
        writeToFile(ctx, fileName, String.valueOf(time));
    }

    /**
     * Records the close time before dropping the screen-on flag; canRestart reads this file on the
     * next start.
     */
    public static void onExit(Activity activity) {
        setCloseTime(activity, System.currentTimeMillis(), kCloseTimeFile);
        WakeUnLock();
    }

    /** While the app is being replaced its resources are gone: the process is ended. */
    public static void checkAppReplacingState(Activity activity, boolean isMain) {
        remember(activity);
        // Null resources are taken as the app being replaced; killing this pid ends the process at
        // once, with no further lifecycle calls.
        if (activity.getResources() == null) {
            LogWarn(TAG, "checkAppReplacingState, app is replacing, isMain: " + isMain);
            Process.killProcess(Process.myPid());
        }
    }

    /**
     * Only one activity is tracked; a second call replaces the reference, and WakeUnLock then
     * clears the flag on the latest window only.
     */
    public static void WakeLock(Activity activity) {
        mWakeLockActivity = activity;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void WakeUnLock() {
        if (mWakeLockActivity != null) {
            mWakeLockActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mWakeLockActivity = null;
        }
    }

    /**
     * Hashes the UTF-8 bytes; any failure, including a null text, is logged and gives an empty
     * string instead of an exception.
     */
    public static String MD5(String text) {
        try {
            return toHexString(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            LogError(TAG, "MD5, Exception: " + e);
            return "";
        }
    }

    /** The hex MD5 of the file, or fallback when it cannot be read. */
    public static String FileMD5(String filePath, String fallback) {
        // try-with-resources closes the stream on success and failure, and 64 KB blocks keep a
        // large file from being loaded whole.
        try (InputStream in = new FileInputStream(filePath)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[64 * 1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return toHexString(digest.digest());
        } catch (Exception e) {
            // Logged at debug level only, so an unreadable file is silent while debug logging is
            // off.
            LogDebug(TAG, "FileMD5, " + filePath + ", Exception: " + e);
            return fallback;
        }
    }

    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xff maps a negative byte into 0..255, so -1 prints as ff; every byte
            // gives two lowercase digits, and a 16-byte MD5 gives 32 characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** The text of the app-private file name, or null when there is none. */
    public static String readFromFile(Context ctx, String name) {
        remember(ctx);
        File file = new File(ctx.getFilesDir(), name);
        // null means no file, while an empty file gives an empty string, so callers can tell the
        // two apart.
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized from the current length; the loop reads until it is full or the
            // stream ends, and only the off bytes actually read are decoded.
            byte[] bytes = new byte[(int) file.length()];
            int off = 0, len;
            while (off < bytes.length && (len = in.read(bytes, off, bytes.length - off)) != -1) {
                off += len;
            }
            return new String(bytes, 0, off, "UTF-8");
        } catch (Exception e) {
            LogError(TAG, "readFromFile, " + name + ", Exception: " + e);
            return null;
        }
    }

    public static void writeToFile(Context ctx, String name, String content) {
        remember(ctx);
        // FileOutputStream truncates an existing file, so each call replaces the whole content;
        // failures are only logged and the caller gets no signal.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new File(ctx.getFilesDir(), name))) {
            out.write(content.getBytes("UTF-8"));
        } catch (Exception e) {
            LogError(TAG, "writeToFile, " + name + ", Exception: " + e);
        }
    }

    public static boolean tryDeleteFile(String tag, String path) {
        File file = new File(path);
        if (file.exists() && !file.delete()) {
            LogWarn(TAG, tag + ", tryDeleteFile failed: " + path);
        }
        // The result is whether the path is absent afterwards, so a path that never existed counts
        // as success.
        return !file.exists();
    }

    public static boolean tryDeleteDirectory(String tag, String dirPath) {
        return tryDeleteDirectory(tag, new File(dirPath));
    }

    /**
     * Any Throwable from DirectoryUtil is caught, and the result comes from whether dir still
     * exists, so a partial delete returns false.
     */
    public static boolean tryDeleteDirectory(String tag, File dir) {
        try {
            DirectoryUtil.DeleteDirectory(dir);
        } catch (Throwable t) {
            LogError(TAG, tag + ", tryDeleteDirectory, " + dir + ", Throwable: " + t);
        }
        return !dir.exists();
    }

    /**
     * Unlike the delete helpers, the result reflects only whether CopyDirectory threw, not a check
     * of the target.
     */
    public static boolean tryCopyDirectory(String tag, File from, File to) {
        try {
            DirectoryUtil.CopyDirectory(from, to);
            return true;
        } catch (Throwable t) {
            LogError(TAG, tag + ", tryCopyDirectory, " + from + " -> " + to + ", Throwable: " + t);
            return false;
        }
    }

    /** The process's PSS in MB. */
    public static int GetTotalPSS(Context ctx) {
        try {
            ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(new int[]{Process.myPid()});
            // getTotalPss is in kilobytes, so dividing by 1024 gives whole megabytes with the
            // remainder dropped: 153700 KB gives 150. Any failure returns 0.
            return infos[0].getTotalPss() / 1024;
        } catch (Throwable t) {
            LogError(TAG, "GetTotalPSS, Throwable: " + t);
            return 0;
        }
    }

    public static void SetUnzipTimestamp(Context ctx, long epochSeconds) {
        // Written with commitNow true, so the value is on disk before this returns.
        SetSharedPreferences(ctx, "__Unzip_Timestamp__", String.valueOf(epochSeconds), true);
    }

    public static boolean isAppInForeground(Context ctx, String packageName) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // startsWith also matches the app's other processes, whose names add a colon
                // suffix to the package name; any one of them in the foreground counts.
                if (info.processName.startsWith(packageName)
                        && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    public static long getAppFirstInstallTime(Context ctx) {
        try {
            // Any failure, a missing package included, returns 0, so 0 means the time is unknown.
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).firstInstallTime;
        } catch (Throwable t) {
            return 0;
        }
    }

    public static long getAppLastUpdateTime(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).lastUpdateTime;
        } catch (Throwable t) {
            return 0;
        }
    }

    /** Asks the storage stats for the package on a worker thread; the callback runs there. */
    public static void QueryPackageSize(final Activity activity, final String pkg, final OnPackageSizeCallback cb) {
        // Each call starts a new thread; on failure the exception is only logged and the callback
        // is never called.
        new Thread(() -> {
            try {
                StorageStatsManager ssm = (StorageStatsManager) activity.getSystemService(Context.STORAGE_STATS_SERVICE);
                // UUID_DEFAULT limits the query to internal shared storage, for this process's own
                // user.
                StorageStats stats = ssm.queryStatsForPackage(StorageManager.UUID_DEFAULT, pkg, Process.myUserHandle());
                cb.onStats(stats.getAppBytes(), stats.getDataBytes(), stats.getCacheBytes());
            } catch (Throwable t) {
                LogWarn(TAG, "QueryPackageSize, " + pkg + ", Throwable: " + t);
            }
        }, "Utile-QueryPackageSize").start();
    }
}
