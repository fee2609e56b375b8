/*
 * Static helpers that end or restart the game by passing numeric tags to activities through
 * Utile.SendTag2Activity, logging failures instead of throwing.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AndroidUtileImpl {

    private static final String TAG = "MobaGame-AndroidUtileImpl";

    public static void ExitGame(Activity activity) {
        Log.d(TAG, "ExitGame");
        // Utile.onExit runs first; if sending the first tag throws, the second tag is never sent.
        Utile.onExit(activity);
        try {
            Utile.SendTag2Activity(activity, 6000, MobaGameUnityActivity.class);
            Utile.SendTag2Activity(activity, 600, MobaGameMainActivityWithExtractor.class);
        } catch (Throwable _e) {
            Log.e(TAG, "ExitGame, Throwable: " + _e.toString());
        }
    }

    public static void ReStart(final Activity activity, int delay) {
        Log.d(TAG, "ReStart, delay: " + delay);
        try {
            // Commits an empty edit synchronously on the calling thread before the restart is
            // scheduled; a failure is logged and the restart still proceeds.
            activity.getSharedPreferences(activity.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE)
                    .edit()
                    .commit();
        } catch (Throwable _e) {
            Log.e(TAG, "ReStart, commit SharedPreferences to disk, Throwable: " + _e.toString());
        }
        // The tag is posted to the main looper after delay milliseconds, so ReStart returns at
        // once from any thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Utile.SendTag2Activity(activity, 3000, MobaGameUnityActivity.class);
                } catch (Throwable _e) {
                    Log.e(TAG, "ReStart, Throwable: " + _e.toString());
                }
            }
        }, delay);
    }
}
