/*
 * Bridges Unity to a MagicScreenCapturer screen recorder through one shared instance, sending its
 * events to the GameEntry object with UnitySendMessage. TictacInit cancels any earlier capturer,
 * ensures the save directory exists and builds a new capturer for that file, returning the file's
 * absolute path. The start, capture, finish, cancel and permission calls only forward to the
 * capturer built by the latest TictacInit. TictacDownLoad works independently of them.
 */
package com.privotix.unityplugin;

import android.app.Activity;

import cn.uc.librendr.lib.screencap.MagicScreenCapturer;
import cn.uc.librendr.lib.screencap.RecordScreenListener;
import cn.uc.librendr.lib.screencap.VideoQuality;

import com.unity3d.player.UnityPlayer;

import java.io.File;

public class Tictac {
    private static final String TAG = "Tictac";
    /**
     * Static, so SetDebug on the instance sets it for the whole class.
     */
    private static boolean mDebug = false;

    private static Tictac mInstance = null;

    /**
     * Lazily creates the single instance on first call.
     */
    public static Tictac getInstance() {
        if (mInstance == null) {
            mInstance = new Tictac();
        }
        return mInstance;
    }

    public void SetDebug(boolean debug) {
        mDebug = debug;
    }

    public void Reset() {
        // The current capturer's listener calls this on error and on finish. After that, Start,
        // Capture, Finish, Cancel and the permission request do nothing until TictacInit builds a
        // new capturer.
        mMagicScreenCapturer = null;
    }

    private MagicScreenCapturer mMagicScreenCapturer = null;

    public String TictacInit(Activity currentActivity, String savePath, String fileName, boolean audioRequired,
                             String avatar, String frame, String national, String badge,
                             String nickName, String resourceUrl) {

        if (mDebug) Utile.LogDebug(TAG, "TictacInit, savePath: " + savePath + ", fileName: " + fileName);

        // Returned unchanged if an exception is thrown before the file path below is built.
        String fullPath = savePath;

        // A capturer from an earlier call is cancelled before it is replaced, so only one records
        // at a time.
        if (mMagicScreenCapturer != null) {
            mMagicScreenCapturer.cancel();
        }
        mMagicScreenCapturer = null;

        try {
            File directory = new File(savePath);
            if (!directory.exists()) {
                // mkdirs makes every missing path level, and its result is not checked.
                directory.mkdirs();
            }

            // For example, savePath /x/clips and fileName a.mp4 give /x/clips/a.mp4.
            File outputFile = new File(directory, fileName);

            fullPath = outputFile.getAbsolutePath();

            // Forwards capturer events to Unity; onProgressUpdate is ignored and onInit sends the
            // fixed string 1.
            class MyRecordScreenListener implements RecordScreenListener {
                MagicScreenCapturer mOwner = null;

                private void resetIfCurrent() {
                    Tictac tictac = Tictac.getInstance();
                    // Identity check: a late callback from a capturer that a newer TictacInit has
                    // replaced must not clear the newer one.
                    if (tictac.mMagicScreenCapturer == mOwner) {
                        tictac.Reset();
                    }
                }

                @Override
                public void onProgressUpdate(long pts) {
                }

                @Override
                public void onError(String errorMsg) {
                    UnityPlayer.UnitySendMessage("GameEntry", "RecordScreenListener_onError", errorMsg);
                    resetIfCurrent();
                }

                @Override
                public void onFinish(String outputFile) {
                    UnityPlayer.UnitySendMessage("GameEntry", "RecordScreenListener_onFinish", outputFile);
                    resetIfCurrent();
                }

                @Override
                public void onInit() {
                    UnityPlayer.UnitySendMessage("GameEntry", "RecordScreenListener_onInit", "1");
                }
            }

            MyRecordScreenListener listener = new MyRecordScreenListener();
            // Recording is set to 15-second clips at the highest quality, with the five overlay
            // strings passed through unchanged.
            mMagicScreenCapturer = new MagicScreenCapturer.Builder()
                    .forRecording(currentActivity, fullPath)
                    .recordAudio(audioRequired)
                    .videoQuality(VideoQuality.HIGHEST)
                    .clipDurationSecs(15)
                    .recordScreenListener(listener)
                    .overlays(avatar, frame, national, badge, nickName)
                    .build();
            // Set after build, since the capturer does not exist before; until then mOwner is
            // null.
            listener.mOwner = mMagicScreenCapturer;
            mMagicScreenCapturer.setResourceUrl(resourceUrl);

        } catch (Throwable e) {
            // A failure in build leaves the field null from the line above; a failure in
            // setResourceUrl leaves the built capturer in place. Either way Unity gets onError
            // with the exception text.
            if (mDebug) Utile.LogDebug(TAG, "TictacInit, Throwable: " + e.toString());
            UnityPlayer.UnitySendMessage("GameEntry", "RecordScreenListener_onError", e.toString());
        }

        return fullPath;
    }

    public void TictacDownLoad(Activity currentActivity, String resourceUrl) {
        if (mDebug) Utile.LogDebug(TAG, "TictacDownLoad, resourceUrl: " + resourceUrl);

        // Static call that needs no capturer, so it works before or without TictacInit.
        MagicScreenCapturer.downloadSDKResourceAsync(currentActivity, resourceUrl);
    }

    public void TictacStart(Activity currentActivity) {
        if (mDebug) Utile.LogDebug(TAG, "TictacStart");

        if (mMagicScreenCapturer != null) {
            mMagicScreenCapturer.start();
        }
    }

    public void TictacCapture(Activity currentActivity, final int previousSecs) {
        if (mDebug) Utile.LogDebug(TAG, "TictacCapture, delaySecs: " + previousSecs);

        if (mMagicScreenCapturer != null) {
            // previousSecs passes straight through to captureClip.
            mMagicScreenCapturer.captureClip(previousSecs);
        }
    }

    public void TictacFinish(Activity currentActivity) {
        if (mDebug) Utile.LogDebug(TAG, "TictacFinish");

        if (mMagicScreenCapturer != null) {
            mMagicScreenCapturer.finish();
        }
    }

    public void TictacCancel(Activity currentActivity) {
        if (mDebug) Utile.LogDebug(TAG, "TictacCancel");

        if (mMagicScreenCapturer != null) {
            mMagicScreenCapturer.cancel();
        }
    }

    public void TictacPreRequestScreenCapturingPermission(Activity currentActivity) {
        if (mDebug) Utile.LogDebug(TAG, "TictacPreRequestScreenCapturingPermission");

        if (mMagicScreenCapturer != null) {
            // Each permission event maps to its own Unity method; onError sends the fixed text
            // Permission error rather than errorMsg.
            class MyRequestPermissionListener implements MagicScreenCapturer.RequestPermissionListener {
                @Override
                public void onPermissionGranted() {
                    UnityPlayer.UnitySendMessage("GameEntry", "RecordScreenListener_onPermissionGranted", "1");
                }

                @Override
                public void onPermissionDenied() {
                    UnityPlayer.UnitySendMessage("GameEntry", "RecordScreenListener_onPermissionDenied", "1");
                }

                @Override
                public void onError(String errorMsg) {
                    UnityPlayer.UnitySendMessage("GameEntry", "RecordScreenListener_onError", "Permission error");
                }
            }
            mMagicScreenCapturer.preRequestScreenCapturingPermission(new MyRequestPermissionListener());
        }
    }
}
