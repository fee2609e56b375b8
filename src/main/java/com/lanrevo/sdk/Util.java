/*
 * Static lookups of device and process facts as strings, with no shared state; where a lookup has
 * a fallback, it returns an empty string or the package name instead of throwing.
 */
package com.lanrevo.sdk;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import java.io.FileInputStream;
import java.security.MessageDigest;

/**
 * Device facts for the launch-log reports.
 */
public class Util {
    /**
     * Lowercase hex of the UTF-8 MD5, 32 characters on success; an empty string if the digest or
     * encoding is unavailable.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops negative bytes from sign-extending, so byte -1 prints as
                // "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** MD5 of the Wi-Fi MAC address, or "" when the system hides it. */
    @SuppressWarnings("deprecation")
    public static String getMACMD5(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            // A null or empty MAC gives an empty string rather than a hash of nothing.
            return mac == null || mac.isEmpty() ? "" : md5(mac);
        } catch (Throwable t) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getCPUType(Context context) {
        // The first ABI is the preferred one; a device listing none gives an empty string.
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    public static String getProcessName(Context context) {
        // Application.getProcessName exists from API 28; older versions read the kernel's command
        // line instead.
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        try (FileInputStream in = new FileInputStream("/proc/self/cmdline")) {
            byte[] buffer = new byte[256];
            int len = in.read(buffer);
            int end = 0;
            // cmdline holds NUL-separated arguments, so the name ends at the first zero byte; at
            // most 256 bytes are read, and an empty file (read returns -1) yields an empty name.
            while (end < len && buffer[end] != 0) {
                end++;
            }
            return new String(buffer, 0, end);
        } catch (Throwable t) {
            // Any read failure falls back to the package name, which is the main process's name by
            // default.
            return context.getPackageName();
        }
    }
}
