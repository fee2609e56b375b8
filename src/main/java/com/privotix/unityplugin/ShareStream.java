/*
 * Streams the device screen to an RTMP URL through a bound local StreamService, after asking the
 * user for MediaProjection capture permission. start binds the service, and on connection
 * startPushIntent either starts streaming with a stored permission result or opens the system
 * capture prompt. The prompt's answer comes back through onActivityResult, which calls
 * startPushIntent again. The permission result sits in static fields shared by every instance
 * until stop clears them, and a screen-dim wake lock is held from startStreaming until
 * stopStreaming.
 */
package com.privotix.unityplugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

public class ShareStream {
    static final String TAG = "ShareStream";
    /** Result data of the MediaProjection capture permission request */
    static Intent mResultIntent;
    /**
     * Zero means no usable answer; a cancelled prompt also gives zero (RESULT_CANCELED), while a
     * grant gives RESULT_OK, which is -1.
     */
    static int mResultCode;
    private String mBroadcastId;
    /**
     * Set only when bindService returned true, so stop unbinds only a binding that exists.
     */
    private boolean mBound;

    /**
     * Fires at most once per stored callback, because each caller clears the field right after
     * calling it.
     */
    public interface OnStartPushCallback {
        public void onStartPush(boolean success);
    }

    private Context mContext;
    private String mRTMPURL;
    private ShareStream.OnStartPushCallback mOnStartPushCallback;

    public static final int CAMERA_WIDTH = 640;
    public static final int CAMERA_HEIGHT = 480;

    public ShareStream(Context context) {
        mContext = context;
        if (YouTubeApi.DEBUG) Log.i(TAG, "ShareStream");
    }

    /**
     * The id and URL are stored before the null check, so a rejected call still overwrites them,
     * but the callback is kept only when the inputs pass.
     */
    public void start(String broadcastId, String url, ShareStream.OnStartPushCallback callback) {
        mBroadcastId = broadcastId;
        mRTMPURL = url;

        if (mContext == null || mBroadcastId == null || mRTMPURL == null || mRTMPURL.isEmpty()) {
            if (YouTubeApi.DEBUG) Log.i(TAG, "start,  null");
            return;
        }

        mOnStartPushCallback = callback;
        if (streamerService == null) {
            Intent i = new Intent(mContext.getApplicationContext(), StreamService.class);
            // Binding through the application context keeps the binding independent of the
            // activity; streaming begins later from onServiceConnected, not here.
            if (!mContext.getApplicationContext().bindService(i, streamerConnection, Context.BIND_AUTO_CREATE | Context.BIND_DEBUG_UNBIND)) {
                Log.e(TAG, "start, failed to bind StreamService");
            } else {
                mBound = true;
                if (YouTubeApi.DEBUG) Log.i(TAG, "start, url: " + mRTMPURL);
            }
        } else {
            if (YouTubeApi.DEBUG) Log.i(TAG, "start, url: " + mRTMPURL + " on streamerService");
            // Restarts a running stream: stopStreaming drops the wake lock and the service stream,
            // then startPushIntent starts again with the new URL or prompts if no permission is
            // stored.
            pause();
            resume();
        }
    }

    /**
     * Unbinds before stopStreaming; a normal unbind does not call onServiceDisconnected, so
     * streamerService is still set and its stream still gets stopped.
     */
    public void stop() {
        if (mContext != null) {
            if (mBound) {
                mContext.getApplicationContext().unbindService(streamerConnection);
                mBound = false;
            }
        }

        stopStreaming();

        if (YouTubeApi.DEBUG) Log.i(TAG, "stop");

        streamerService = null;
        // Clearing the shared permission means the next start shows the capture prompt again.
        mResultIntent = null;
        mResultCode = 0;
    }

    public void pause() {
        if (YouTubeApi.DEBUG) Log.d(TAG, "pause");
        stopStreaming();
    }

    /**
     * The stream is not stopped first, so if it is already running, startStreaming only logs a
     * failure and the old URL stays in use.
     */
    public void resumeWithUrl(String url) {
        if (YouTubeApi.DEBUG) Log.d(TAG, "resumeWithUrl" + url);
        mRTMPURL = url;
        startPushIntent();
    }

    public void resume() {
        if (YouTubeApi.DEBUG) Log.d(TAG, "resume");
        startPushIntent();
    }

    public boolean isStreaming() {
        if (mContext == null || streamerService == null) {
            return false;
        }
        return streamerService.isStreaming();
    }

    public void setMicrophoneMute(boolean mute) {
        try {
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                audioManager.setMicrophoneMute(mute);
            }
        }
        catch (Throwable error) {
            if (YouTubeApi.DEBUG) Log.d(TAG, "setMicrophoneMute, error: " + error.toString());
        }
    }

    /** A {@link PowerManager.WakeLock} that keeps the screen on (dimmed) while streaming. */
    private PowerManager.WakeLock wakeLock;
    /**
     * The host activity must forward its onActivityResult calls here for this code to be seen.
     */
    private static final int REQUEST_MEDIA_PROJECTION = 1002;

    private StreamService streamerService;
    /**
     * On a grant, the callback fires here and is cleared, so startPushIntent's own callback branch
     * does not report a second time. Other request codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (YouTubeApi.DEBUG) Log.e(TAG, "onActivityResult, requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + data);

        if (requestCode == REQUEST_MEDIA_PROJECTION) {
            mResultCode = resultCode;
            if (resultCode == Activity.RESULT_OK) {
                if (YouTubeApi.DEBUG) Log.e(TAG, "onActivityResult, get capture permission success");
                mResultIntent = data;
                if (mOnStartPushCallback != null) {
                    mOnStartPushCallback.onStartPush(true);
                    mOnStartPushCallback = null;
                }
                startPushIntent();
            } else {
                mResultIntent = null;
                if (mOnStartPushCallback != null) {
                    mOnStartPushCallback.onStartPush(false);
                    mOnStartPushCallback = null;
                }
            }
        }
    }

    @SuppressLint("NewApi")
    private void startPushIntent() {
        if (mRTMPURL == null || streamerService == null) {
            if (YouTubeApi.DEBUG) {
                if (mRTMPURL == null) {
                    Log.e(TAG, "startPushIntent, url is null");
                }
                if (streamerService == null) {
                    Log.e(TAG, "startPushIntent, streamerService is null");
                }
            }
            return;
        }
        if (YouTubeApi.DEBUG) Log.e(TAG, "startPushIntent, url: " + mRTMPURL + ", streamerService: " + streamerService.toString());

        if (YouTubeApi.DEBUG) Log.i(TAG, "startPushIntent, mResultIntent: " + mResultIntent + ", resultCode: " + mResultCode);
        if (mResultIntent != null && mResultCode != 0) {
            if (mOnStartPushCallback != null) {
                mOnStartPushCallback.onStartPush(true);
                mOnStartPushCallback = null;
            }
            restoreStateFromService();
            startStreaming();
        } else {
            /** Request the capture permission. */
            if (Build.VERSION.SDK_INT >= Build_VERSION_CODES_LOLLIPOP) {
                // The context is cast to Activity, so a context that is not an Activity throws
                // ClassCastException. Below API 21 nothing is requested or reported.
                Activity activity = (Activity) mContext;
                if (activity != null) {
                    MediaProjectionManager mMpMngr = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                    // The answer returns through onActivityResult under REQUEST_MEDIA_PROJECTION.
                    activity.startActivityForResult(mMpMngr .createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION);
                } else {
                    if (YouTubeApi.DEBUG) Log.i(TAG, "startPushIntent, activity is null");
                }
            }
        }
    }

    private void restoreStateFromService() {
        if (YouTubeApi.DEBUG) Log.i(TAG, "restoreStateFromService");

        if (streamerService == null) {
            return;
        }
    }

    /**
     * The cast requires an Activity context, as in startPushIntent.
     */
    private void startStreaming() {
        if (YouTubeApi.DEBUG) Log.i(TAG, "startStreaming");

        if (streamerService == null) {
            if (YouTubeApi.DEBUG) Log.e(TAG, "startStreaming, streamerService is null");
            return;
        }

        Activity activity = (Activity) mContext;
        if (activity == null) {
            if (YouTubeApi.DEBUG) Log.e(TAG, "startStreaming, activity is null");
            return;
        }

        /** Keep the screen on (dimmed) while we're streaming. */
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        // Only one lock is created and acquired, so repeated starts leave exactly one lock for
        // stopStreaming to release.
        if (wakeLock == null) {
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, getClass().getName());
            wakeLock.acquire();
        }

        /** Start streaming. */
        if (streamerService != null && !streamerService.isStreaming()) {
            // The service receives whatever URL is current; a stream that is already running is
            // left untouched.
            streamerService.startStreaming(mRTMPURL);
        } else {
            if (YouTubeApi.DEBUG) Log.e(TAG, "startStreaming, failed");
        }
    }

    /**
     * Each step is guarded, so calling it with nothing running does nothing. Nulling the lock lets
     * the next startStreaming acquire a fresh one.
     */
    private void stopStreaming() {
        if (YouTubeApi.DEBUG) Log.i(TAG, "stopStreaming");

        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        if (streamerService != null) {
            streamerService.stopStreaming();
        }
    }

    /** Respond to connection events. */
    private ServiceConnection streamerConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder)
        {
            if (YouTubeApi.DEBUG) Log.d(TAG, "onServiceConnected, binder: " + binder);

            try {
                // The cast works only for a binder from the in-process service. Any error is
                // logged and swallowed, leaving streamerService unchanged.
                StreamService.LocalBinder localBinder = (StreamService.LocalBinder) binder;
                streamerService = localBinder.getService();
                if (YouTubeApi.DEBUG) Log.d(TAG, "onServiceConnected, streamerService: " + streamerService);

                /** Start streaming or request the capture permission. */
                startPushIntent();
            }
            catch (Throwable error) {
                if (YouTubeApi.DEBUG) Log.d(TAG, "onServiceConnected, error: " + error.toString());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            if (YouTubeApi.DEBUG) Log.e(TAG, "onServiceDisconnected");
            // mBound stays true here, so a later stop still unbinds.
            streamerService = null;
        }
    };

    /**
     * Used in place of the platform constant when checking the SDK level before the capture
     * prompt.
     */
    public static final int Build_VERSION_CODES_LOLLIPOP = 21;
    public static final int Build_VERSION_CODES_NOUGAT = 24;
}
