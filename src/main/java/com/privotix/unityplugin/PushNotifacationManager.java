/*
 * Schedules each local notification as an alarm broadcast keyed by its name. The names are tracked
 * in shared preferences so that RemoveAllPush can cancel them later. AddPush copies every entry of
 * the push map into the alarm intent. When the alarm fires, AlarmReceiver builds the notification
 * from the title and body extras, and a click opens the game activity with the name in a bundle.
 * The context comes from PushNotification once that has been initialised, and from
 * ActivityInstanceManager otherwise.
 */
package com.privotix.unityplugin;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Schedules the game's local notifications with the alarm service; a click opens the launcher with
 * the notification's name.
 */
public class PushNotifacationManager {
    private static final String TAG = "PushNotifacationManager";
    /**
     * Used as both the channel id and its name. The channel is created on each delivery on API 26
     * and later, and creating an existing channel again does no harm.
     */
    private static final String kChannel = "game_push";
    /**
     * Preferences file that holds the set of scheduled names under the key names.
     */
    private static final String kPrefs = "__LocalPush__";

    private static Context context() {
        Context ctx = PushNotification.getInstance().getContext();
        return ctx != null ? ctx : ActivityInstanceManager.GetContext();
    }

    private static PendingIntent alarmIntent(Context ctx, String name, Intent intent) {
        if (intent == null) {
            intent = new Intent(ctx, AlarmReceiver.class);
        }
        // The action carries the name, so alarms differ by name alone. Pending intents are matched
        // by action and component, not by extras, so RemovePush can rebuild a bare intent and
        // still match the alarm that AddPush set.
        intent.setAction("push:" + name);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with the same
        // name. Adding a push again therefore reschedules it with the new contents.
        return PendingIntent.getBroadcast(ctx, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static void AddPush(HashMap<String, String> push) {
        Context ctx = context();
        String name = push.get("name");
        // A push without a name shares one alarm slot with every other nameless push.
        if (name == null) {
            name = "";
        }
        long delayMs = 0;
        try {
            // The delay is in seconds, so "90" schedules the alarm 90000 ms ahead. A missing or
            // non-numeric delay leaves 0 and fires at once.
            delayMs = Long.parseLong(push.get("delay")) * 1000L;
        } catch (Throwable t) {
            Utile.LogWarn(TAG, "AddPush, delay: " + push.get("delay"));
        }
        Intent intent = new Intent(ctx, AlarmReceiver.class);
        for (String key : push.keySet()) {
            intent.putExtra(key, push.get(key));
        }
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // Elapsed realtime counts from boot, including sleep, so wall-clock changes do not shift
        // the alarm.
        long at = SystemClock.elapsedRealtime() + delayMs;
        // Only the exact string true makes the alarm repeat, once a day from its first firing.
        if ("true".equals(push.get("repeat"))) {
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, at, AlarmManager.INTERVAL_DAY, alarmIntent(ctx, name, intent));
        } else {
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, at, alarmIntent(ctx, name, intent));
        }
        SharedPreferences prefs = ctx.getSharedPreferences(kPrefs, Context.MODE_PRIVATE);
        // The set returned by getStringSet must not be changed in place, so a copy is edited and
        // written back. commit writes the change synchronously.
        Set<String> names = new HashSet<String>(prefs.getStringSet("names", new HashSet<String>()));
        names.add(name);
        prefs.edit().putStringSet("names", names).commit();
    }

    /**
     * Cancelling an alarm that was never set does nothing, and an unknown name leaves the stored
     * set unchanged.
     */
    public static void RemovePush(String name) {
        Context ctx = context();
        if (name == null) {
            name = "";
        }
        ((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).cancel(alarmIntent(ctx, name, null));
        SharedPreferences prefs = ctx.getSharedPreferences(kPrefs, Context.MODE_PRIVATE);
        Set<String> names = new HashSet<String>(prefs.getStringSet("names", new HashSet<String>()));
        names.remove(name);
        prefs.edit().putStringSet("names", names).commit();
    }

    public static void RemoveAllPush() {
        Context ctx = context();
        Set<String> names = ctx.getSharedPreferences(kPrefs, Context.MODE_PRIVATE).getStringSet("names", new HashSet<String>());
        // Iterates over a copy because each RemovePush rewrites the stored set. Afterwards,
        // notifications already shown are cleared as well.
        for (String name : new HashSet<String>(names)) {
            RemovePush(name);
        }
        ((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    /** Shows a scheduled notification when its alarm goes off. */
    public static class AlarmReceiver extends BroadcastReceiver {
        /**
         * Receives the alarm intent from AddPush, whose extras are the push map's strings.
         */
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String name = intent.getStringExtra("name");
            NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder;
            // Notification channels exist only from API 26, and older builders take no channel.
            if (Build.VERSION.SDK_INT >= 26) {
                nm.createNotificationChannel(new NotificationChannel(kChannel, kChannel, NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(ctx, kChannel);
            } else {
                builder = new Notification.Builder(ctx);
            }
            Intent launch = new Intent(ctx, MobaGameMainActivityWithExtractor.class);
            Bundle bundle = new Bundle();
            bundle.putString("name", name);
            launch.putExtra("NotificationClickReceiver-bundle", bundle);
            // NEW_TASK is needed because the activity is started from a receiver's context rather
            // than from an activity.
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Falls back to the system's default app icon when the application declares none.
            builder.setSmallIcon(ctx.getApplicationInfo().icon != 0 ? ctx.getApplicationInfo().icon : android.R.drawable.sym_def_app_icon)
                    .setContentTitle(intent.getStringExtra("title"))
                    .setContentText(intent.getStringExtra("body"))
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(ctx, name == null ? 0 : name.hashCode(), launch,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            // The name's hash is both the click intent's request code and the notification id. A
            // later notification with the same name therefore replaces the one shown and its click
            // intent. A null name uses 0.
            nm.notify(name == null ? 0 : name.hashCode(), builder.build());
        }
    }
}
