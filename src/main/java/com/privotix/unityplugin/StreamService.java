/*
 * Captures the device screen into an H.264 encoder and pushes the encoded frames to an RTMP URL
 * through EasyRTMP, alongside an AudioStream bound to the same pusher. A client binds through
 * LocalBinder, may adjust the static FPS, bitrate, key-frame interval and scale setters, then
 * calls startStreaming. That call sizes the capture, configures the encoder and its input Surface,
 * and opens the RTMP connection. When the connection callback reports code 2, startPush starts a
 * worker thread that drains encoder output and creates the virtual display that feeds the Surface.
 * stopStreaming, also run from onDestroy, stops that thread before releasing the codec, Surface,
 * virtual display and projection.
 */
package com.privotix.unityplugin;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.easydarwin.easyrtmp.audio.AudioStream;
import org.easydarwin.easyrtmp.push.EasyRTMP;

public class StreamService extends Service {

    /**
     * Returned from onBind so a client in the same process can cast the binder and call getService
     * to reach this instance directly.
     */
    public class LocalBinder extends Binder {
        StreamService getService() {
            // Return this instance so clients can call public methods
            return StreamService.this;
        }
    }

    private static final String TAG = "StreamService";

    private WindowManager wm;
    private int windowWidth;
    private int windowHeight;
    private int screenDensity;

    private MediaProjectionManager mMpmngr;
    private MediaProjection mMpj;
    private VirtualDisplay mVirtualDisplay;

    private MediaCodec mMediaCodec;
    private Surface mSurface;
    @SuppressLint("NewApi")
    private MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    /**
     * Doubles as the worker's run flag: the loop runs while this is non-null, and volatile lets
     * the clear in stopPush reach the worker thread.
     */
    private volatile Thread mPushThread;
    /**
     * Latest SPS/PPS output from the encoder, prefixed to each key frame before it is pushed; key
     * frames that arrive before it is set are dropped.
     */
    private byte[] mPpsSps;
    /**
     * Reused for every pushed frame; sized in startPush as width * height * 1.5.
     */
    private byte[] mH264Buffer;
    /**
     * Time of the last sync-frame request; the worker asks the encoder for a new key frame once at
     * least 3000 ms have passed.
     */
    private long timeStamp = System.currentTimeMillis();

    /**
     * Becomes true only after startPush has created the virtual display; stopPush sets it back to
     * false.
     */
    private boolean mIsStreaming = false;
    /**
     * Static, so the audio stream and the pusher below are shared across instances; stopPush stops
     * both and sets them to null.
     */
    private static AudioStream mAudioStream;

    static EasyRTMP mEasyRTMP;
    private static String mRTMPUrl = "";
    /**
     * These settings are static and read only by createEnvironment and configureMedia, so setter
     * calls take effect at the next startStreaming, not on a running stream.
     */
    private static int mFPS = 30;
    private static int mBitrate = 1200000;
    private static int mIFrameInterval = 2;
    private static float mScreenScale = 1.0f;


    private final IBinder binder = new LocalBinder();


    @Override
    public void onCreate() {
        if (YouTubeApi.DEBUG) Log.d(TAG, "onCreate");
    }

    public void onDestroy() {
        if (YouTubeApi.DEBUG) Log.d(TAG, "onDestroy");
        stopStreaming();
    }

    /*
     * Public methods
     */

    public IBinder onBind(Intent intent) {
        if (YouTubeApi.DEBUG) Log.d(TAG, "onBind");
        return binder;
    }

    public boolean onUnbind(Intent intent) {
        if (YouTubeApi.DEBUG) Log.d(TAG, "onUnbind");
        // Returning false means the system will not call onRebind when clients bind again.
        return false;
    }

    public static void setFPS(int fps) {
        // Values outside 1..60 are ignored and the previous rate is kept.
        if (fps > 0 && fps <= 60) {
            mFPS = fps;
        }
    }

    public static void setBitrate(int bitrate) {
        // Bits per second; values outside 1..4,000,000 are ignored.
        if (bitrate > 0 && bitrate <= 4000000) {
            mBitrate = bitrate;
        }
    }

    public static void setIFrameInterval(int seconds) {
        // Seconds between key frames; zero or negative values are ignored.
        if (seconds > 0) {
            mIFrameInterval = seconds;
        }
    }

    public static void setScreenScale(float scale) {
        // Zero or negative is ignored; any positive value, including above 1, is kept. At 0.5 a
        // 1080x1920 display is captured at 540x960.
        if (scale <= 0 ) { return; }
        mScreenScale = scale;
    }


    @SuppressLint("NewApi")
    private void configureMedia() {

        final String MIME = "video/avc";
        // Uses the scaled size from createEnvironment, so that must run first.
        MediaFormat mFormat = MediaFormat.createVideoFormat(MIME, windowWidth, windowHeight);
        mFormat.setInteger(MediaFormat.KEY_BIT_RATE, mBitrate);
        mFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mFPS);
        // Configure encoder to use Surface as input

        mFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        mFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, mIFrameInterval);
        mFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
        mFormat.setInteger(MediaFormat.KEY_CAPTURE_RATE, mFPS);
        // Microseconds after which the encoder repeats the last frame when the screen does not
        // change; at 30 fps this is 33333, so a still screen keeps producing output.
        mFormat.setInteger(MediaFormat.KEY_REPEAT_PREVIOUS_FRAME_AFTER, 1000000/mFPS);

        try {
            mMediaCodec = MediaCodec.createEncoderByType(MIME);
        } catch (IOException e) {
            if (YouTubeApi.DEBUG)  e.printStackTrace();
        }
        if (mMediaCodec != null) {
            mMediaCodec.configure(mFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // The input Surface is created between configure and start, the order MediaCodec
            // requires for surface input.
            mSurface = mMediaCodec.createInputSurface();
            mMediaCodec.start();
        }
    }

    private void createEnvironment() {
        wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Raw pixel size of the default display; it is scaled only after the density is read, so
        // the density stays unscaled.
        windowWidth = wm.getDefaultDisplay().getWidth();
        windowHeight = wm.getDefaultDisplay().getHeight();

        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(mDisplayMetrics);
        screenDensity = mDisplayMetrics.densityDpi;

        windowWidth = (int) (windowWidth * mScreenScale);
        windowHeight = (int) (windowHeight * mScreenScale);
    }

    @SuppressLint("NewApi")
    private void startVirtualDisplay() {
        // The projection is built once from the result held in ShareStream's static fields, which
        // are then cleared so the same result is not used twice; mMpj is reused until
        // stopStreaming sets it to null.
        if (mMpj == null) {
            mMpj = mMpmngr.getMediaProjection(ShareStream.mResultCode, ShareStream.mResultIntent);
            ShareStream.mResultCode = 0;
            ShareStream.mResultIntent = null;
        }

        try {
            // The virtual display draws into the encoder's input Surface; any failure is logged
            // and leaves mVirtualDisplay null, which startPush reads as not streaming.
            mVirtualDisplay = mMpj.createVirtualDisplay("record_screen",
                    windowWidth, windowHeight, screenDensity,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC
                            | DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION
                            | DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    mSurface, null, null);
        } catch (Throwable e) {
            if (YouTubeApi.DEBUG)  Log.e(TAG, "startVirtualDisplay, error: " + e.toString());
        }
    }


    public void startStreaming(String streamUrl) {
        if (YouTubeApi.DEBUG) Log.d(TAG, "startStreaming: " + streamUrl);

        mRTMPUrl = streamUrl;

        showForegroundNotification();


        mMpmngr = (MediaProjectionManager) getApplicationContext().getSystemService(MEDIA_PROJECTION_SERVICE);

        createEnvironment();

        configureMedia();

        // A new pusher and audio stream are created on each start.
        mEasyRTMP = new EasyRTMP();
        mAudioStream = new AudioStream(mEasyRTMP);

        EasyRTMP.OnInitPusherCallback rcb = new EasyRTMP.OnInitPusherCallback() {
            @Override
            public void onCallback(int code) {
                // Only code 2 acts, by starting the push thread; every other code is only logged
                // or ignored.
                if (code == 1) {
                    if (YouTubeApi.DEBUG) Log.d(TAG, "OnInitPusherCallback: EASY_RTMP_STATE_CONNECTING, ...");
                } else if (code == 2) { //发送数据
                    if (YouTubeApi.DEBUG) Log.d(TAG, "OnInitPusherCallback: EASY_RTMP_STATE_CONNECTED, startPush");
                    startPush();
                } else if (code == 3 || code == 4) {
                    if (YouTubeApi.DEBUG) Log.e(TAG, "OnInitPusherCallback, mEasyRTMP connected failed or abort: " + code);
                } else if (code == 5) {
                    //暂停状态
                } else if (code == 6) {
                    if (YouTubeApi.DEBUG) Log.e(TAG, "OnInitPusherCallback: EASY_RTMP_STATE_DISCONNECTED");
                } else if (code == 7) {
                    if (YouTubeApi.DEBUG) Log.e(TAG, "OnInitPusherCallback: EASY_RTMP_STATE_ERROR");
                } else {
                    if (YouTubeApi.DEBUG) Log.e(TAG, "OnInitPusherCallback: " + code);
                }
            }
        };
        // Frames are pushed only after this callback reports code 2.
        mEasyRTMP.initPush(mRTMPUrl, getApplicationContext(), rcb);

    }

    @SuppressLint("NewApi")
    public void stopStreaming() {
        if (YouTubeApi.DEBUG) Log.d(TAG, "stopStreaming");
        // Stopping the push thread first means its loop has exited before release() stops and
        // releases the codec it reads from.
        stopPush();
        release();

        if (mMpj != null) {
            mMpj.stop();
            mMpj = null;
        }

        // Removes the service from the foreground state and drops any notification;
        // showForegroundNotification posts none.
        stopForeground(true);

    }

    public boolean isStreaming() {
        return mIsStreaming;
    }

    /*
     * Private members
     */

    private void showForegroundNotification() {
        // Nothing
    }

    @SuppressLint("NewApi")
    private void startPush() {
        // Prevents a second worker if the callback reports code 2 again while one is running.
        if (mPushThread == null) {
            mPushThread = new Thread() {
                @Override
                @SuppressLint("NewApi")
                public void run() {
                    if (YouTubeApi.DEBUG) Log.e(TAG, "startPush, windowWidth: " + windowWidth + ", windowHeight: " + windowHeight);

                    mAudioStream.startRecord();

                    // Sized for one frame at 1.5 bytes per pixel; 1080x1920 gives 3,110,400 bytes.
                    mH264Buffer = new byte[(int) ((windowWidth * windowHeight) * 1.5)];
                    timeStamp = System.currentTimeMillis();
                    while (mPushThread != null) {
                        int index = -1;
                        try {
                            // Waits up to 10000 microseconds for output, then sleeps another 10 ms
                            // when none is ready.
                            index = mMediaCodec.dequeueOutputBuffer(mBufferInfo, 10000);
                            
                            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                                try {
                                // wait 10ms
                                    Thread.sleep(10);
                                } catch (InterruptedException e) {}
                            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                                MediaFormat newFormat = mMediaCodec.getOutputFormat();
                                if (YouTubeApi.DEBUG) Log.e(TAG, "encoder output format changed:: " + newFormat);
                            } else if (index >= 0) {
                                ByteBuffer outputBuffer = mMediaCodec.getOutputBuffer(index);

                                // Reads the byte after a four-byte start code; its low five bits
                                // are the H.264 NAL unit type, where 7 and 8 are SPS and PPS and 5
                                // is an IDR frame.
                                int type = outputBuffer.get(4) & 0x1F;
                                // Parameter sets are stored, not pushed on their own.
                                if (type == 7 || type == 8) {
                                    byte[] outData = new byte[mBufferInfo.size];
                                    outputBuffer.get(outData);
                                    mPpsSps = outData;
                                } else if (type == 5) {
                                    if (mPpsSps != null) {
                                        // Every pushed key frame carries the parameter sets ahead
                                        // of it: a 30-byte header and a 50,000-byte frame push
                                        // 50,030 bytes.
                                        System.arraycopy(mPpsSps, 0, mH264Buffer, 0, mPpsSps.length);
                                        outputBuffer.get(mH264Buffer, mPpsSps.length, mBufferInfo.size);
                                        mEasyRTMP.push(mH264Buffer, 0, mPpsSps.length + mBufferInfo.size, System.currentTimeMillis(), 1);
                                    }
                                } else {
                                    outputBuffer.get(mH264Buffer, 0, mBufferInfo.size);
                                    // Requests a sync frame at most every 3 s; the request is sent
                                    // only on API 23 and up, per this check.
                                    if (System.currentTimeMillis() - timeStamp >= 3000) {
                                        timeStamp = System.currentTimeMillis();
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            Bundle params = new Bundle();
                                            params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
                                            mMediaCodec.setParameters(params);
                                        }
                                    }
                                    mEasyRTMP.push(mH264Buffer, 0, mBufferInfo.size, System.currentTimeMillis(), 1);
                                }

                                // Hands the buffer back to the encoder; false because the data
                                // goes to the pusher, not to a Surface.
                                mMediaCodec.releaseOutputBuffer(index, false);
                            }
                        } catch (Throwable e) {
                            // An error in one pass is logged and the loop keeps polling until
                            // mPushThread is cleared.
                            if (YouTubeApi.DEBUG)  Log.e("mMediaCodec", "dequeue buffer error: " + e.toString());
                        }

                    }
                }
            };

            mPushThread.start();
            // The worker is already polling when the display is created; it gets no frames until
            // the display draws into the Surface.
            startVirtualDisplay();

            mIsStreaming = mVirtualDisplay != null;
        }
    }

    private void stopPush() {
        // Copies and then clears the field so the loop sees null and exits; join waits for that
        // exit.
        Thread t = mPushThread;
        if (t != null) {
            mPushThread = null;
            try {
                t.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (mAudioStream != null) {
            mAudioStream.stop();
            mAudioStream = null;
        }

        if (mEasyRTMP != null) {
            mEasyRTMP.stop();
            mEasyRTMP = null;
        }

        mIsStreaming = false;
    }

    @SuppressLint("NewApi")
    private void release() {
        if (YouTubeApi.DEBUG) Log.i(TAG, " release() ");
        if (mMediaCodec != null) {
            // The encoder goes first, then its input Surface and the virtual display that draws
            // into it.
            mMediaCodec.stop();
            mMediaCodec.release();
            mMediaCodec = null;
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
    }
}
