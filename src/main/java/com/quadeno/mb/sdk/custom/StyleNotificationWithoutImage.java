/*
 * Builds and posts a high-priority notification synchronously, with no picture. A caller gets the
 * shared object from getInstance, chains setters, then calls the static execute, which reads the
 * static fields and posts through NotificationManager on the calling thread. Below Android 8 it
 * uses NotificationCompat.Builder. From Android 8 on it uses the platform Notification.Builder and
 * first registers channel my_channel_01 with lights, vibration and no badge. All settings are
 * static, so every instance and every execute call share one set of values.
 */
package com.quadeno.mb.sdk.custom;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.quadeno.mb.sdk.R;
import com.quadeno.mb.sdk.notification.StyleNotificationButton;

import java.util.ArrayList;
import java.util.List;

public class StyleNotificationWithoutImage {

    /**
     * Static settings shared by all callers: getInstance resets most of them, and the setters fill
     * them in before execute reads them.
     */
    private static Context mContext;
    private static String mTitle;
    private static String mMessage;
    private static int mSmallIcon = -1;
    private static int mLargeIcon = -1;
    private static List<StyleNotificationButton> lNotificationButton;
    /**
     * getInstance does not reset this, so a true value from an earlier notification stays until
     * setBigTextStyle(false) is called.
     */
    private static boolean mBigText = false;
    private static Intent mNotificationIntent = null;
    /**
     * -1 means not set, and the notification is then posted with id 1; getInstance does not reset
     * it either, so an ID set earlier carries over to later notifications.
     */
    private static int mNotifyID = -1;
    /**
     * Replaced only when absent or when the context differs. Unlike the AsyncTask variant, the
     * same object can be reused for any number of posts.
     */
    private static StyleNotificationWithoutImage instance;

    /**
     * Keeps the caller's list itself, so changes the caller makes before execute are included.
     */
    public StyleNotificationWithoutImage setNotificationButton(List<StyleNotificationButton> mNotificationButton) {
        lNotificationButton = mNotificationButton;
        return this;
    }

    /**
     * These setters write the static fields through this and return the object for chaining; they
     * take effect only if called after getInstance.
     */
    public StyleNotificationWithoutImage setSmallIcon(int mSmallIcon) {
        this.mSmallIcon = mSmallIcon;
        return this;
    }

    public StyleNotificationWithoutImage setLargeIcon(int mLargeIcon) {
        this.mLargeIcon = mLargeIcon;
        return this;
    }

    /**
     * A custom tap intent is wrapped with request code mNotifyID; without one the launch intent is
     * wrapped with code 0.
     */
    public StyleNotificationWithoutImage setNotificationIntent(Intent mNotificationIntent) {
        this.mNotificationIntent = mNotificationIntent;
        return this;
    }

    public StyleNotificationWithoutImage setBigTextStyle(boolean isBigText) {
        this.mBigText = isBigText;
        return this;
    }

    public StyleNotificationWithoutImage setNotifyID(int notifyID) {
        this.mNotifyID = notifyID;
        return this;
    }

    /*  Private constructor  */
    private StyleNotificationWithoutImage(Context context, String title, String message) {

    }

    /**
     * Get Instance
     */
    public static StyleNotificationWithoutImage getInstance(Context context, String title, String message) {
        // instance is tested first, so mContext, still null on the first call, is dereferenced
        // only once an instance exists.
        if (instance == null || !mContext.equals(context))
            synchronized (StyleNotificationWithoutImage.class) {
                // Repeated under the class lock because another thread may have changed instance
                // since the first test.
                if (instance == null || !mContext.equals(context)) {
                    // The constructor ignores its arguments; state is held in the static fields
                    // set next.
                    instance = new StyleNotificationWithoutImage(context, title, message);
                }
            }

        // Context and text are replaced on every call, and icons, buttons and the custom intent go
        // back to their defaults.
        mContext = context;
        mTitle = title;
        mMessage = message;
        mSmallIcon = -1;
        mLargeIcon = -1;
        lNotificationButton = new ArrayList<>();
        mNotificationIntent = null;
        return instance;
    }


    /**
     * Static, so it posts from whatever the static fields hold, whichever instance the caller
     * used; it runs synchronously on the calling thread.
     */
    public static void execute() {
        try {
            // Nothing is posted when the message is null, empty, or equals the text null in any
            // letter case.
            if (!TextUtils.isEmpty(mMessage) && !mMessage.equalsIgnoreCase("null")) {

                String packageName = mContext.getPackageName();
                // This is null without a launcher activity.
                Intent notificationIntent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
                // We want to re-use the current instance of the activity, if it already exists
                if (notificationIntent != null)
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // The device's default notification sound, set on whichever builder is chosen
                // below.
                Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                PendingIntent contentIntent;

                // The PendingIntent to launch our activity if the user selects this notification
                if (mNotificationIntent == null) {
                    // Request code 0 with FLAG_UPDATE_CURRENT, so a matching existing PendingIntent takes the
                    // new extras.
                    contentIntent = PendingIntent.getActivity(mContext, 0,
                            notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    // Keyed by the notify ID, so each shown notification keeps its own extras.
                    contentIntent = PendingIntent.getActivity(mContext, mNotifyID,
                            mNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                }

                // get large icon
                Bitmap notificationLargeIconBitmap = null;

                // With no chosen large icon the app's own icon is tried; a non-BitmapDrawable icon
                // makes the cast throw, the empty catch swallows it, and the bundled icon is used.
                if (mLargeIcon == -1) {
                    try {
                        notificationLargeIconBitmap = ((BitmapDrawable) mContext
                                .getApplicationInfo().loadIcon(mContext.getPackageManager())).getBitmap();
                    } catch (Exception e) {
                    }
                    if (notificationLargeIconBitmap == null) {
                        notificationLargeIconBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                                R.drawable.mto_app_icon);
                    }
                } else {
                    notificationLargeIconBitmap = BitmapFactory.decodeResource(mContext.getResources(), mLargeIcon);
                }

                TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);

                // Adds the Intent that starts the Activity to the top of the stack
                if (mNotificationIntent == null) {
                    stackBuilder.addNextIntent(notificationIntent);
                } else {
                    stackBuilder.addNextIntent(mNotificationIntent);
                }

                PendingIntent resultPendingIntent =
                        stackBuilder.getPendingIntent(
                                0,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                        );

                // get notification service
                NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                // Exactly one of the two branches below assigns notif, since their conditions
                // together cover every SDK level.
                Notification notif = null;
                // Below Android 8 the compat builder is used. Channels do not exist there.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    NotificationCompat.Builder mAndroid4Builder;
                    mAndroid4Builder = new NotificationCompat.Builder(mContext)
                            .setLargeIcon(notificationLargeIconBitmap) //large icon
                            .setColor(Color.argb(255, 243, 111, 33)) //color icon
                            .setContentTitle(mTitle) //title
                            .setAutoCancel(true)
                            .setPriority(Notification.PRIORITY_HIGH)
                            .setSound(alarmSound)
                            .setContentIntent(contentIntent)
                            .setContentText(mMessage); //message

                    //check expand message
                    if (mBigText)
                        mAndroid4Builder.setStyle(new NotificationCompat.BigTextStyle().bigText(mMessage));

                    // -1 picks the bundled mto_app_icon as the small icon; the Android 8 branch
                    // follows the same rule.
                    if (mSmallIcon == -1)
                        mAndroid4Builder.setSmallIcon(R.drawable.mto_app_icon);
                    else
                        mAndroid4Builder.setSmallIcon(mSmallIcon); //small icon

                    // set notification button
                    if (lNotificationButton != null) {
                        // Each button is added as an action in list order, with its icon, label
                        // and PendingIntent; an empty list adds none.
                        for (int i = 0; i < lNotificationButton.size(); i++) {
                            StyleNotificationButton temp = lNotificationButton.get(i);
                            mAndroid4Builder.addAction(temp.getDrawableIcon(),
                                    temp.getText(), temp.getPendingIntent());
                        }
                    }
                    notif = mAndroid4Builder.build();

                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Must match the id given to the NotificationChannel created below, which the
                    // notification is posted to on Android 8 and later.
                    String CHANNEL_ID = "my_channel_01";// The id of the channel.
                    Notification.Builder mAndroid8Builder;
                    // The platform builder is used here; on these versions the channel importance
                    // decides how the notification is shown, not setPriority.
                    mAndroid8Builder = new Notification.Builder(mContext, CHANNEL_ID)
                            .setLargeIcon(notificationLargeIconBitmap) //large icon
                            .setColor(Color.argb(255, 243, 111, 33)) //color icon
                            .setContentTitle(mTitle) //title
                            .setAutoCancel(true)
                            .setPriority(Notification.PRIORITY_HIGH)
                            .setSound(alarmSound)
                            .setContentIntent(contentIntent)
                            .setContentText(mMessage); //message

                    //check expand message
                    if (mBigText)
                        mAndroid8Builder.setStyle(new Notification.BigTextStyle().bigText(mMessage));

                    // -1 again selects the bundled mto_app_icon.
                    if (mSmallIcon == -1)
                        mAndroid8Builder.setSmallIcon(R.drawable.mto_app_icon);
                    else
                        mAndroid8Builder.setSmallIcon(mSmallIcon); //small icon

                    // set notification button
                    if (lNotificationButton != null) {
                        for (int i = 0; i < lNotificationButton.size(); i++) {
                            StyleNotificationButton temp = lNotificationButton.get(i);
                            mAndroid8Builder.addAction(temp.getDrawableIcon(),
                                    temp.getText(), temp.getPendingIntent());
                        }
                    }

                    CharSequence name = "my_channel";
                    int importance = NotificationManager.IMPORTANCE_HIGH;
                    NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                    // The channel description becomes the current message, so each execute
                    // replaces it with the latest text.
                    mChannel.setDescription(mMessage);
                    mChannel.enableLights(true);
                    mChannel.setLightColor(Color.RED);
                    mChannel.enableVibration(true);
                    // The pattern alternates wait and vibrate durations in milliseconds: wait 100,
                    // vibrate 200, wait 300, vibrate 400, and so on.
                    mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                    mChannel.setShowBadge(false);
                    // Registered before build and notify. On later calls the existing channel
                    // keeps its user-adjusted importance and vibration, and only its name and
                    // description are updated.
                    notificationManager.createNotificationChannel(mChannel);
                    notif = mAndroid8Builder.build();
                }

                if (android.os.Build.VERSION.SDK_INT >= 21) {
                    // On API 21 and later the framework view right_icon is looked up by name and
                    // hidden. getIdentifier returns 0 when the platform has no such id, and each
                    // RemoteViews may be null, so both are checked first.
                    int smallIconViewId = mContext.getResources().getIdentifier("right_icon", "id", android.R.class.getPackage().getName());

                    if (smallIconViewId != 0) {
                        if (notif.contentView != null)
                            notif.contentView.setViewVisibility(smallIconViewId, View.GONE);

                        if (notif.headsUpContentView != null)
                            notif.headsUpContentView.setViewVisibility(smallIconViewId, View.GONE);

                        if (notif.bigContentView != null)
                            notif.bigContentView.setViewVisibility(smallIconViewId, View.GONE);
                    }
                }

                // Without a notify ID every notification uses id 1 and replaces the previous one;
                // distinct IDs keep several on screen together.
                if (mNotifyID == -1) {
                    notificationManager.notify(1, notif);
                } else {
                    notificationManager.notify(mNotifyID, notif);
                }
            }
        } catch (Exception e) {
            // Any failure is logged under this tag and not rethrown.
            Log.d("VNG_SDK", e.getMessage());
        }

    }

}
