/*
 * Builds one local notification. The setters store a title, message, icon and sound resource
 * names, an optional custom intent and an id, and show() resolves them and posts the notification.
 * show() chooses the tap target: the launcher intent when no non-SDK activity is known, otherwise
 * MainActivity carrying that activity's class name. It looks up drawable and raw resources by name
 * with fallbacks, creates a channel per sound on Android O and later, and notifies under the
 * stored id. Any exception in show() is logged and swallowed.
 */
package vng.com.gtsdk.core.notification.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.helper.Log;
import vng.com.gtsdk.core.helper.Utils;

public class NotificationUIHelper {
    private String mSmallIcon = "";
    private String mLargeIcon = "";
    private Uri mUriLargeIcon = null;
    private String mSound = "";
    private boolean mBigText = false;
    private String mTitle, mMessage;
    private Intent mNotificationIntent = null;
    /**
     * The default id of 100 is used unless setNotificationId is called; posting under an id that
     * is already shown replaces that notification.
     */
    private int NOTIFICATION_ID = 100;

    private static final String TAG = "NotificationUIHelper";

    public NotificationUIHelper(String title, String message) {
        mTitle = title;
        mMessage = message;
    }

    public NotificationUIHelper setSmallIcon(String smallIcon) {
        mSmallIcon = smallIcon;
        return this;
    }

    public NotificationUIHelper setLargeIcon(String largeIcon) {
        mLargeIcon = largeIcon;
        return this;
    }

    public NotificationUIHelper setLargeIcon(Uri largeIcon) {
        mUriLargeIcon = largeIcon;
        return this;
    }

    public NotificationUIHelper setSound(String sound) {
        mSound = sound;
        return this;
    }

    public NotificationUIHelper setNotificationIntent(Intent intent) {
        mNotificationIntent = intent;
        return this;
    }

    public NotificationUIHelper setBigTextStyle(boolean isShow) {
        mBigText = isShow;
        return this;
    }

    public NotificationUIHelper setNotificationId(int NOTIFICATION_ID) {
        this.NOTIFICATION_ID = NOTIFICATION_ID;
        return this;
    }

    public void show(Context context) {
        try {
            // An empty message, or the literal "null", shows nothing.
            if (TextUtils.isEmpty(mMessage) || mMessage.equalsIgnoreCase("null")) return;
            final Intent launchIntent;
            final String packageName = context.getPackageName();
            Activity currentAct = null;
            if (GTSDK.shared != null && GTSDK.shared.activityProvider != null)
                currentAct = GTSDK.shared.activityProvider.activityNotOfSDK();

            if (currentAct == null) {
                launchIntent = context.getPackageManager().
                        getLaunchIntentForPackage(packageName);
            } else {
                launchIntent = new Intent(context, MainActivity.class);
                // MainActivity receives the class name of the game's current activity in the
                // "CurrentAct" extra.
                launchIntent.putExtra("CurrentAct", currentAct.getClass().getName());
            }

            // getLaunchIntentForPackage returns null when the package has no launcher activity,
            // and then no notification is posted.
            if (launchIntent == null) return;

            // NEW_TASK is required because the context may not be an activity; CLEAR_TOP with
            // SINGLE_TOP reuses an existing instance instead of stacking a new one.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK);

            int intentFlag = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From API 23 the intent is marked immutable, and Android 12 and later reject a
                // PendingIntent that declares no mutability flag.
                intentFlag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            }

            // With request code 0 and FLAG_UPDATE_CURRENT, an equal intent reuses one
            // PendingIntent whose extras are replaced by the latest notification.
            PendingIntent contentIntent =
                    mNotificationIntent == null ?
                            PendingIntent.getActivity(
                                    context,
                                    0,
                                    launchIntent,
                                    intentFlag) :
                            PendingIntent.getActivity(
                                    context,
                                    0,
                                    mNotificationIntent,
                                    intentFlag);

            Bitmap bitmapLarge = null;

            if (!TextUtils.isEmpty(mLargeIcon)) {
                // getIdentifier returns 0 when no drawable has that name, and the large icon is
                // then left off.
                int resId = context.getResources().getIdentifier(mLargeIcon, "drawable", context.getPackageName());
                if (resId != 0) {
                    bitmapLarge = BitmapFactory.decodeResource(context.getResources(),
                            resId);
                }
            }

            int smIcon = R.drawable.gt_ic_vng;
            if (!TextUtils.isEmpty(mSmallIcon)) {
                smIcon = context.getResources().getIdentifier(mSmallIcon, "drawable", context.getPackageName());
                // An unknown small icon name falls back to the SDK's default icon, because a
                // notification needs a valid small icon.
                if (smIcon == 0) {
                    smIcon = R.drawable.gt_ic_vng;
                }
            }

            // The default notification tone is used unless a raw resource with the given sound
            // name exists.
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            if (!TextUtils.isEmpty(mSound)) {
                int resId = context.getResources().getIdentifier(mSound, "raw", context.getPackageName());
                if (resId != 0) {
                    soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + resId);
                }
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null) return;

            String channelId = context.getString(R.string.default_notification_channel_id);

            // The channel id carries a suffix derived from the resolved sound, so each distinct
            // sound gets one channel that is reused for later messages.
            String soundKey = soundUri == null ? "" : soundUri.toString();
            channelId += "_" + Integer.toHexString(soundKey.hashCode());

            // From Android O, sound and importance come from the channel and can't be changed once
            // it exists. One id per sound lets each message's sound apply.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel's visible name is the title of the message that first creates it;
                // recreating an existing channel cannot change its sound.
                NotificationChannel channel = new NotificationChannel(channelId, mTitle,
                        NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription(mMessage);
                channel.enableLights(true);
                channel.setLightColor(Color.RED);
                if (soundUri != null) {
                    // Empty AudioAttributes are used, so the channel relies on default audio
                    // attributes.
                    AudioAttributes attributes = new AudioAttributes.Builder().build();
                    channel.setSound(soundUri, attributes);
                }
                notificationManager.createNotificationChannel(channel);
            }

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(smIcon)
                    .setWhen(System.currentTimeMillis())
                    .setContentText(mMessage)
                    .setColor(ContextCompat.getColor(context, R.color.colorNotification))
                    .setContentTitle(mTitle)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true);

            if (bitmapLarge != null) {
                notificationBuilder.setLargeIcon(bitmapLarge);
            }

            // Below Android O the sound is taken from the notification itself; from O onward the
            // channel's sound applies.
            if (soundUri != null)
                notificationBuilder.setSound(soundUri);

            Log.e("PinWorker", "showNotification\n" +
                    " current: " + Utils.getDate2(System.currentTimeMillis()) +
                    "\n content: " + mMessage +
                    "\n NOTIFICATION_ID: " + NOTIFICATION_ID);
            Notification notification = notificationBuilder.build();

            // notify posts the notification under NOTIFICATION_ID, replacing any that is still
            // shown under the same id.
            notificationManager.notify(NOTIFICATION_ID, notification);

        } catch (Exception e) {
            // Failures are only logged, so callers never see an exception from show().
            android.util.Log.w(TAG, "NotificationUIHelper failed to show notification. Message: " + e.getMessage());
        }
    }
}
