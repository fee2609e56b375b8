/*
 * Thin string store over one private SharedPreferences file named ".338273", opened again on every
 * call.
 */
package com.android.m6.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ShareReference {

    /**
     * True when the key holds a string; unlike the other methods, an exception here propagates to
     * the caller.
     */
    public static boolean isExist(Context ctx, String key) {
        SharedPreferences settings = ctx.getSharedPreferences(".338273", 0);

        String data = settings.getString(key, null);

        if (data != null) {
            return true;
        } else
            return false;
    }

    /**
     * Returns null for an absent key, and "" only if opening or reading throws.
     */
    public static String get(Context ctx, String key) {
        String data = "";

        try {
            SharedPreferences settings = ctx.getSharedPreferences(".338273", 0);

            data = settings.getString(key, null);

        } catch (Exception e) {

        }
        return data;
    }

    public static void remove(Context ctx, String key) {
        try {
            SharedPreferences settings = ctx.getSharedPreferences(".338273", 0);

            SharedPreferences.Editor editor = settings.edit();
            editor.remove(key);
            // commit() writes synchronously; its boolean result is not checked.
            editor.commit();

        } catch (Exception e) {


        }
        return;
    }

    /**
     * Note the order: data comes before key. Returns true whenever no exception is thrown, even if
     * commit reports failure.
     */
    public static boolean set(Context ctx, String data, String key) {
        try {
            SharedPreferences settings = ctx.getSharedPreferences(".338273", 0);

            SharedPreferences.Editor editor = settings.edit();
            editor.putString(key, data);
            editor.commit();
            return true;

        } catch (Exception e) {


        }
        return false;
    }
}
