/*
 * Builds and posts a high-priority notification, optionally with a big picture downloaded from a
 * URL. A caller gets the shared object from getInstance, which resets the settings, chains
 * setters, then runs the AsyncTask. doInBackground fetches the image on a worker thread, and
 * onPostExecute builds the notification on the main thread and hands it to NotificationManager.
 * Every setting lives in a static field, so all instances see the same values, and a getInstance
 * call made before a task finishes overwrites what that task will post. An AsyncTask runs once, so
 * getInstance hands out a new object once the previous one has started.
 */
package com.quadeno.mb.sdk.custom;

import android.annotation.TargetApi;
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
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.quadeno.mb.sdk.R;
import com.quadeno.mb.sdk.notification.StyleNotificationButton;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The task takes String parameters, reports no progress and yields the decoded Bitmap that is
 * passed to onPostExecute.
 */
public class StyleNotification extends AsyncTask<String, Void, Bitmap> {

    /**
     * Static state shared by every instance: getInstance overwrites each field and the setters
     * write into them, so settings must be made after getInstance and before execute.
     */
    private static Context mContext;
    private static String mTitle;
    private static String mMessage;
    private static String imageUrl;
    /**
     * -1 means not set: onPostExecute then uses the bundled mto_app_icon for the small icon and
     * tries the app's own icon for the large one.
     */
    private static int mSmallIcon = -1;
    private static int mLargeIcon = -1;
    private static List<StyleNotificationButton> lNotificationButton;
    private static boolean mBigText = false;
    private static Intent mNotificationIntent = null;
    /**
     * -1 means not set: the notification is then posted with id 1, and -1 itself is passed as the
     * request code wherever mNotifyID keys a PendingIntent.
     */
    private static int mNotifyID = -1;
    /**
     * The object last handed out by getInstance; it is replaced once it has started executing or
     * when the context changes.
     */
    private static StyleNotification instance;

    /**
     * Keeps the caller's list itself rather than a copy, so changes the caller makes before the
     * task finishes show up in the actions.
     */
    public StyleNotification setNotificationButton(List<StyleNotificationButton> mNotificationButton) {
        lNotificationButton = mNotificationButton;
        return this;
    }

    /**
     * A non-empty URL switches the layout to big-picture style with the downloaded bitmap and
     * routes taps through the task-stack intent; null or empty keeps the plain layout.
     */
    public StyleNotification setImageUrl(String image) {
        imageUrl = image;
        return this;
    }

    /**
     * Writes the static field through this; the value is a drawable resource id, and -1 means the
     * default icon.
     */
    public StyleNotification setSmallIcon(int mSmallIcon) {
        this.mSmallIcon = mSmallIcon;
        return this;
    }

    public StyleNotification setLargeIcon(int mLargeIcon) {
        this.mLargeIcon = mLargeIcon;
        return this;
    }

    /**
     * When set, this intent replaces the package's launch intent for taps, and its PendingIntent
     * is keyed by mNotifyID instead of 0.
     */
    public StyleNotification setNotificationIntent(Intent mNotificationIntent) {
        this.mNotificationIntent = mNotificationIntent;
        return this;
    }

    /**
     * Has no visible effect when an image URL is set, because the big-picture style is applied
     * later and replaces it.
     */
    public StyleNotification setBigTextStyle(boolean isBigText) {
        this.mBigText = isBigText;
        return this;
    }

    public StyleNotification setNotifyID(int notifyID) {
        this.mNotifyID = notifyID;
        return this;
    }

    /*  Private constructor  */
    private StyleNotification(Context context, String title, String message) {

    }

    /**
     * Get Instance
     */
    public static StyleNotification getInstance(Context context, String title, String message) {
        // Checking instance first means the first call never reads the still-null mContext. A new
        // object is made on first use, when the context changes, or once the last one has been
        // executed, as a task runs only once.
        if (instance == null || !mContext.equals(context) || instance.getStatus() != Status.PENDING)
            synchronized (StyleNotification.class) {
                // The test is repeated under the class lock because another thread may have
                // replaced instance between the first check and taking the lock.
                if (instance == null || !mContext.equals(context) || instance.getStatus() != Status.PENDING) {
                    // The constructor ignores its arguments; the values are stored in the static
                    // fields set below.
                    instance = new StyleNotification(context, title, message);
                }
            }

        // Resets the per-message fields on every call, so nothing carries over from the previous
        // notification.
        mContext = context;
        mTitle = title;
        mMessage = message;
        imageUrl = null;
        mBigText = false;
        mNotifyID = -1;
        mSmallIcon = -1;
        mLargeIcon = -1;
        lNotificationButton = new ArrayList<>();
        mNotificationIntent = null;

        return instance;
    }

    /**
     * Runs on a worker thread and does not read its parameters; the URL comes from imageUrl. A
     * null, malformed or unreachable URL, or bytes that are not an image, make it return null.
     */
    @Override
    protected Bitmap doInBackground(String... strings) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream in = connection.getInputStream();
            return BitmapFactory.decodeStream(in);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    @TargetApi(16)
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // Runs on the main thread with the bitmap from doInBackground, or null, and builds the
        // notification from the static fields.
        super.onPostExecute(bitmap);
        try {
            // A message that is null, empty or the literal text null in any letter case means
            // nothing is posted.
            if (!TextUtils.isEmpty(mMessage) && !mMessage.equalsIgnoreCase("null")) {

                String packageName = mContext.getPackageName();
                // This is null when the package has no launcher activity.
                Intent notificationIntent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
                // We want to re-use the current instance of the activity, if it already exists
                if (notificationIntent != null)
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // The device's default notification sound is set explicitly on the builder.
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

                // With no chosen large icon the app's own icon is tried; if it is not a
                // BitmapDrawable the cast throws, the empty catch swallows the error and the
                // bundled icon is used instead.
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

                // The stack builder wraps the tap intent with its parent activities; its
                // PendingIntent is used only in the image case below.
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);

                // Adds the Intent that starts the Activity to the top of the stack
                if (mNotificationIntent == null) {
                    stackBuilder.addNextIntent(notificationIntent);
                } else {
                    stackBuilder.addNextIntent(mNotificationIntent);
                }

                // Keyed by the notify ID like contentIntent; FLAG_UPDATE_CURRENT refreshes the
                // extras of a matching PendingIntent.
                PendingIntent resultPendingIntent =
                        stackBuilder.getPendingIntent(
                                mNotifyID,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                        );

                // Channel id my_channel_01 must match the channel created below for Android 8 and
                // later; the accent colour is opaque RGB 243, 111, 33.
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext, "my_channel_01")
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
                    mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(mMessage));

                // -1 selects the bundled mto_app_icon.
                if (mSmallIcon == -1)
                    mBuilder.setSmallIcon(R.drawable.mto_app_icon);
                else
                    mBuilder.setSmallIcon(mSmallIcon); //small icon

                // set notification button
                if (lNotificationButton != null) {
                    // Each button becomes an action in list order, using its icon, label and
                    // PendingIntent; an empty list adds none.
                    for (int i = 0; i < lNotificationButton.size(); i++) {
                        StyleNotificationButton temp = lNotificationButton.get(i);
                        mBuilder.addAction(temp.getDrawableIcon(),
                                temp.getText(), temp.getPendingIntent());
                    }

                }

                // set by image
                if (!TextUtils.isEmpty(imageUrl)) {
                    // This style replaces any big-text style set above, since the builder keeps
                    // only the last style: with mBigText true and imageUrl set, only the picture
                    // style shows.
                    NotificationCompat.BigPictureStyle s = new NotificationCompat.BigPictureStyle().bigPicture(bitmap);
                    s.setSummaryText(mMessage);
                    mBuilder.setStyle(s);
                    // In the image case taps go through the task-stack PendingIntent instead of
                    // the contentIntent set earlier.
                    mBuilder.setContentIntent(resultPendingIntent);
                }

                // get notification service
                NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

                Notification notif = mBuilder.build();

                if (android.os.Build.VERSION.SDK_INT >= 21) {
                    // On API 21 and later the framework view with id right_icon is looked up by
                    // name and hidden. getIdentifier returns 0 when the platform has no such id,
                    // and each RemoteViews may be null, so both are checked first.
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

                // The channel is created before notify on Android 8 and later; creating it again
                // with the same id on later calls is allowed.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
                    notificationManager.createNotificationChannel(new NotificationChannel("my_channel_01",
                            "my_channel", NotificationManager.IMPORTANCE_HIGH));
                // Without a notify ID every notification uses id 1, so each one replaces the last;
                // distinct IDs let several stay on screen together.
                if (mNotifyID == -1) {
                    notificationManager.notify(1, notif);
                } else {
                    notificationManager.notify(mNotifyID, notif);
                }
            }
        } catch (Exception e) {
            // Failures are logged under this tag and not rethrown, so when one happens no
            // notification appears.
            Log.d("VNG_SDK",e.getMessage());
        }

    }

}
