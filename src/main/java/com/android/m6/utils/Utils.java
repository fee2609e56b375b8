/*
 * Static helpers for the login SDK. parse copies configuration JSON into ShareReference, getRegId
 * stores a push token there, and isShowProtectAccount reads a flag back. The rest format messages,
 * hash text, build share links, capture views and read device facts.
 */
package com.android.m6.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;

import com.android.m6.dialog.MessageDialog;
import com.android.m6.guestlogin.helper.GlobalData;
import com.android.m6.guestlogin.listener.M6_FBShareTaskCompleted;
import com.android.m6.guestlogin.listener.OnLoginListener;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.iid.InstanceID;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.quadeno.fbsocial.FBSocialManagement;

/**
 * Shared helpers of the login SDK: configuration, push registration, messages, device facts.
 */
public class Utils {

    /** Hands the link that opened the app to AppsFlyer. */
    public static void SendAppLink(Activity act) {
        AppsFlyerLib.getInstance().sendDeepLinkData(act);
    }

    /** Stores every setting of VNGConfiguration.ref (a JSON object) under its own name. */
    public static void parse(Activity act, InputStream in) throws IOException, JSONException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Buffers the whole stream before parsing; read returns -1 at the end, which stops the
        // loop.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        JSONObject config = new JSONObject(out.toString("UTF-8"));
        for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // ShareReference.set takes the value before the key name, the same order the other
            // calls in this class use.
            ShareReference.set(act, config.getString(key), key);
        }
    }

    /** Registers for push with the sender id and keeps the token under GCM_ID. */
    public static void getRegId(Activity act, String senderId) throws IOException {
        // getToken does network I/O and can throw IOException, so it must run off the main thread.
        ShareReference.set(act, InstanceID.getInstance(act).getToken(senderId, "GCM"), "GCM_ID");
    }

    public static void logincallbackfail(String code, String msg) {
        // Every registered observer gets the same code and message, in list order.
        for (OnLoginListener observer : GlobalData.observers) {
            observer.onLoginFailed(code, msg);
        }
    }

    public static void showMessage(Activity act, String msg, String errorCode) {
        MessageDialog dialog = new MessageDialog(act, false, false);
        // A null or empty code shows the message alone; otherwise msg Failed with code 12 shows
        // Failed (12).
        dialog.setText(errorCode == null || errorCode.isEmpty() ? msg : msg + " (" + errorCode + ")");
        dialog.show();
    }

    public static void showMessage(Activity act, String msg) {
        // Passes an empty code, so no parenthesised suffix is shown.
        showMessage(act, msg, "");
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // Signum 1 treats the digest as positive, and %032x left-pads with zeros, so the
            // result is always 32 lowercase hex characters even when the digest starts with zero
            // bytes.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // Every Java platform must provide MD5 and UTF-8, so the checked exceptions are
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    public static String getcurrentLang() {
        // Language code only, for example en for an en_US default locale.
        return Locale.getDefault().getLanguage();
    }

    public static boolean isNetworkAvailable(Context ctx) {
        NetworkInfo info = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // A null result means there is no active network, which counts as offline.
        return info != null && info.isConnected();
    }

    /** The shared content as one URL-safe path segment for share.php. */
    public static String generateLink(Activity act, String imageURL, String title, String description, String contentURL,
                                      M6_FBShareTaskCompleted listener) {
        JSONObject link = new JSONObject();
        try {
            // A null argument leaves its key out, since put with a null value removes that
            // mapping.
            link.put("image", imageURL).put("title", title).put("description", description).put("url", contentURL);
        } catch (JSONException e) {
            // After reporting the error, the method still returns a link built from the keys set
            // so far.
            listener.onError(new com.facebook.FacebookException(e.getMessage()));
        }
        // URL_SAFE swaps + and / for - and _, NO_PADDING drops the trailing =, and NO_WRAP omits
        // line breaks; getBytes uses the platform default charset, which is UTF-8 on Android.
        return Base64.encodeToString(link.toString().getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /** Draws the view into a PNG in the cache folder and reports its path. */
    public static void takeScreenshot(Activity act, View view, FBSocialManagement.M6_GetImagePathCompleted listener) {
        try {
            // Each side is clamped to at least 1, because createBitmap throws for 0, as with a
            // view that has not been laid out.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            // The timestamp gives each capture its own file name; nothing here deletes earlier
            // files.
            File file = new File(act.getCacheDir(), "screenshot_" + System.currentTimeMillis() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value of 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            listener.onSuccess(file.getAbsolutePath());
        } catch (Exception e) {
            listener.onError(e.getMessage());
        }
    }

    public static boolean isShowProtectAccount(Activity act) {
        // Anything but the exact string true, including a missing value, makes this return true.
        return !"true".equals(ShareReference.get(act, ".IS_PROTECTED"));
    }

    public static boolean isPortrait(Activity act) {
        // Square or undefined orientations count as not portrait.
        return act.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean istablet(Activity act) {
        // Smallest width does not change with rotation, so a device's answer stays the same in
        // both orientations.
        return act.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isEmulator(Activity act) {
        // Checks only these build strings; a device matching none of them is reported as not an
        // emulator.
        return Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for");
    }

    public static String getScreenResolutionForLog(Context ctx) {
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        // Current display metrics, so the two values swap with rotation.
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public static String getDeviceListing() {
        // Pipe-separated; a device on release 13 and API 33 ends in |13|33.
        return Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.VERSION.RELEASE + "|" + Build.VERSION.SDK_INT;
    }
}
