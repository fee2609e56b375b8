/*
 * Builds and posts one text-only notification from state held in static fields. A caller first
 * calls getInstance with a context, title and message, which resets most settings, then optionally
 * chains setters, then calls the static execute. Execute reads those same fields to pick the tap
 * intent, the large and small icons, the style and the action buttons before posting. Because
 * every setter writes a static field, all references to the class share one configuration. The
 * big-text flag and the notify ID are not reset by getInstance, so they carry over into later
 * notifications.
 */
package com.quadeno.mb.sdk.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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

import java.util.ArrayList;
import java.util.List;

public class StyleNotificationWithoutImage {

    /**
     * Set on every getInstance call and used by execute for resources, package lookups and system
     * services, so execute must not run before getInstance.
     */
    private static Context mContext;

    private static String mTitle;

    private static String mMessage;

    /**
     * -1 means no icon was chosen; execute then falls back to mto_app_icon for the small icon and
     * to the launcher icon for the large one.
     */
    private static int mSmallIcon = -1;

    private static int mLargeIcon = -1;

    /**
     * Not reset by getInstance, so once set to true it stays true for later notifications until it
     * is set back.
     */
    private static boolean mBigText = false;

    private static List<StyleNotificationButton> lNotificationButton;

    /**
     * null means tapping opens the app's launch activity instead.
     */
    private static Intent mNotificationIntent = null;

    /**
     * -1 means notify with ID 1; any other value is both the notification ID and the request code
     * of the caller's PendingIntent.
     */
    private static int mNotifyID = -1;

    private static StyleNotificationWithoutImage instance;

    /**
     * The arguments are not stored here; getInstance writes them to the static fields after
     * creating the object.
     */
    private StyleNotificationWithoutImage(Context mContext,
                                          String mTitle, String mMessage) {

    }

    /**
     * The list reference is stored as given, so later changes to that list show up in execute; a
     * null list just means no buttons.
     */
    public StyleNotificationWithoutImage setNotificationButton(List<StyleNotificationButton> noti) {
        lNotificationButton = noti;
        return this;
    }

    public StyleNotificationWithoutImage setSmallIcon(int mSmallIcon) {
        this.mSmallIcon = mSmallIcon;
        return this;
    }

    public StyleNotificationWithoutImage setLargeIcon(int mLargeIcon) {
        this.mLargeIcon = mLargeIcon;
        return this;
    }

    public StyleNotificationWithoutImage setNotificationIntent(Intent mNotificationIntent) {
        this.mNotificationIntent = mNotificationIntent;
        return this;
    }

    public StyleNotificationWithoutImage setBigTextStyle(boolean mBigText) {
        this.mBigText = mBigText;
        return this;
    }

    public StyleNotificationWithoutImage setNotifyID(int notifyID) {
        this.mNotifyID = notifyID;
        return this;
    }

    public static StyleNotificationWithoutImage getInstance(Context mContext,
                                                            String mTitle, String mMessage) {
        // instance == null is tested first, so equals never runs on a null mContext. A new object
        // is made only on first use or when the context is not equal to the last one, and the
        // check repeats inside the lock so two threads cannot both create it.
        if (instance == null || !StyleNotificationWithoutImage.mContext.equals(mContext)) {
            synchronized (StyleNotificationWithoutImage.class) {
                if (instance == null || !StyleNotificationWithoutImage.mContext.equals(mContext)) {
                    instance = new StyleNotificationWithoutImage(mContext, mTitle, mMessage);
                }
            }
        }
        // These assignments run on every call, even when the existing instance is reused, so each
        // notification starts with default icons, no buttons and the launch intent.
        StyleNotificationWithoutImage.mContext = mContext;
        StyleNotificationWithoutImage.mTitle = mTitle;
        StyleNotificationWithoutImage.mMessage = mMessage;
        StyleNotificationWithoutImage.mSmallIcon = -1;
        StyleNotificationWithoutImage.mLargeIcon = -1;
        StyleNotificationWithoutImage.lNotificationButton = new ArrayList<StyleNotificationButton>();
        StyleNotificationWithoutImage.mNotificationIntent = null;
        return instance;
    }

    public static void execute() {
        try {
            // An empty message, or the text "null" in any case, such as one built from a missing
            // value, posts nothing.
            if (!TextUtils.isEmpty(mMessage) && !mMessage.equalsIgnoreCase("null")) {
                Bitmap bmpLargeIcon = null;
                Intent notificationIntent;
                String package_name = mContext.getPackageName();
                PendingIntent contentIntent;
                PackageManager pm = mContext.getPackageManager();
                // Can be null when the package has no launcher activity, hence the check. The two
                // flags reuse an activity already in the task rather than start another one on
                // top.
                notificationIntent = pm
                        .getLaunchIntentForPackage(package_name);
                if (notificationIntent != null)
                    notificationIntent
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                Uri uSound = RingtoneManager
                        .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                // The launch intent uses request code 0 and no flags. A caller's intent is keyed
                // by the notify ID and its extras are updated on every call.
                if (mNotificationIntent == null)
                    contentIntent = PendingIntent.getActivity(mContext, 0,
                            notificationIntent, 0);
                else
                    contentIntent = PendingIntent.getActivity(mContext, mNotifyID,
                            mNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                Bitmap icon = null;
                // When no large icon is set, the launcher icon is used if it is a BitmapDrawable,
                // otherwise the bundled mto_app_icon.
                if (mLargeIcon == -1) {
                    try {
                        icon = ((BitmapDrawable) mContext
                                .getApplicationInfo().loadIcon(mContext.getPackageManager())).getBitmap();
                    } catch (Exception e) {
                    }

                    if (icon == null) {
                        icon = BitmapFactory.decodeResource(
                                mContext.getResources(),
                                R.drawable.mto_app_icon);
                    }
                    bmpLargeIcon = icon;
                } else {
                    bmpLargeIcon = BitmapFactory.decodeResource(
                            mContext.getResources(), mLargeIcon);
                }

                // The back stack is built from the same intent that the content intent uses.
                TaskStackBuilder stackBuilder = TaskStackBuilder
                        .create(mContext);
                if (mNotificationIntent == null)
                    stackBuilder.addNextIntent(notificationIntent);
                else
                    stackBuilder.addNextIntent(mNotificationIntent);
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);


                // This channel ID must match the channel created before notify on Android O and
                // later; high priority covers older versions, which have no channels.
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                        mContext, "my_channel_01")
                        .setLargeIcon(bmpLargeIcon)
                        .setColor(Color.argb(0xFF, 0xF3, 0x6F, 0x21))
                        .setContentTitle(mTitle)
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setSound(uSound)
                        .setContentIntent(contentIntent)
                        .setContentText(mMessage);
                // With big-text style the full message shows when the notification is expanded;
                // otherwise the single collapsed line may cut it.
                if (mBigText) {
                    mBuilder.setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(mMessage));
                }

                if (mSmallIcon == -1)
                    mBuilder.setSmallIcon(R.drawable.mto_app_icon);
                else
                    mBuilder.setSmallIcon(mSmallIcon);

                // Buttons are added in list order, each with its own icon, label and
                // PendingIntent.
                if (lNotificationButton != null) {
                    for (int i = 0; i < lNotificationButton.size(); i++) {
                        StyleNotificationButton ntb = lNotificationButton.get(i);
                        mBuilder.addAction(ntb.getDrawableIcon(), ntb.getText(), ntb.getPendingIntent());
                    }
                }

                NotificationManager mNotificationManager = (NotificationManager) mContext
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                Notification notif = mBuilder.build();

                // Looks up the framework's right_icon view ID by name; 0 means the platform has
                // none. Each RemoteViews the build produced is checked for null before that view
                // is hidden.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    int iconId = mContext.getResources()
                            .getIdentifier("right_icon", "id", android.R.class
                                    .getPackage().getName());

                    if (iconId != 0) {
                        if (notif.contentView != null) {
                            notif.contentView.setViewVisibility(iconId,
                                    View.GONE);
                        }
                        if (notif.headsUpContentView != null) {
                            notif.headsUpContentView.setViewVisibility(iconId,
                                    View.GONE);
                        }
                        if (notif.bigContentView != null) {
                            notif.bigContentView.setViewVisibility(iconId,
                                    View.GONE);
                        }
                    }
                }

                // Creating a channel whose ID already exists does not add a second one, so this
                // can run on every post.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
                    mNotificationManager.createNotificationChannel(new NotificationChannel("my_channel_01",
                            "my_channel", NotificationManager.IMPORTANCE_HIGH));
                // Without an ID every post uses 1, so each new notification replaces the previous
                // one.
                if (mNotifyID == -1)
                    mNotificationManager.notify(1, notif);
                else
                    mNotificationManager.notify(mNotifyID, notif);
            }
        } catch (Exception ex) {
            // Any failure while building or posting is only logged, and execute returns without
            // posting.
            Log.d("VNG_SDK", ex.getMessage());
        }
    }
}
