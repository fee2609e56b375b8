/*
 * Builds a full-screen player in code from the launching intent's extras: a black FrameLayout
 * holding a VideoView and a hidden skip button in the top end corner. Completion, a playback
 * error, the skip button and Back all go through finishWith. finishWith stops playback, sends the
 * named Unity message at most once and closes the activity. Every extra is read as a string, so
 * the numeric ones are parsed and fall back to a default when invalid.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * Plays a video full screen. A skip button shows after skipTime seconds; the game is told
 * completeCallbackFunc when the video ends and closeCallbackFunc when the player skips or backs out.
 */
public class NativeVideoPlayerActivity extends Activity {
    private static final String TAG = "NativeVideoPlayer";
    private String mCallbackObjectName;
    private String mCompleteCallbackFunc;
    private String mCloseCallbackFunc;
    /**
     * Set by the first finishWith, so a later event, such as an error after Skip, sends no second
     * message.
     */
    private boolean mIsDone = false;
    VideoView mVideoView;
    Button mSkipButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // A missing extras bundle is treated as empty, so every value takes its default.
        if (extras == null) {
            extras = new Bundle();
        }
        mCallbackObjectName = extras.getString("callbackObjectName", "");
        mCompleteCallbackFunc = extras.getString("completeCallbackFunc", "");
        mCloseCallbackFunc = extras.getString("closeCallbackFunc", "");
        try {
            // The orientation is passed as an integer straight to setRequestedOrientation. A
            // missing or non-numeric value keeps the current orientation and logs a warning.
            setRequestedOrientation(Integer.parseInt(extras.getString("screenOrientation", "")));
        } catch (NumberFormatException e) {
            Utile.LogWarn(TAG, "screenOrientation: " + extras.getString("screenOrientation"));
        }
        int skipTime = 0;
        try {
            // An invalid skipTime leaves 0, so the skip button appears at once.
            skipTime = Integer.parseInt(extras.getString("skipTime", "0"));
        } catch (NumberFormatException e) {
            Utile.LogWarn(TAG, "skipTime: " + extras.getString("skipTime"));
        }

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        mVideoView = new VideoView(this);
        root.addView(mVideoView, new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
        mSkipButton = new Button(this);
        String skipText = extras.getString("skipText", "");
        // An empty or missing skipText shows Skip.
        mSkipButton.setText(skipText == null || skipText.isEmpty() ? "Skip" : skipText);
        mSkipButton.setVisibility(View.GONE);
        mSkipButton.setOnClickListener(v -> finishWith(mCloseCallbackFunc));
        root.addView(mSkipButton, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        setContentView(root);

        mVideoView.setOnCompletionListener(mp -> finishWith(mCompleteCallbackFunc));
        // Returning true marks the error as handled, so VideoView shows no error dialog of its
        // own.
        mVideoView.setOnErrorListener((mp, what, extra) -> {
            Utile.LogWarn(TAG, "onError, what: " + what + ", extra: " + extra);
            finishWith(mCloseCallbackFunc);
            return true;
        });
        mVideoView.setVideoPath(extras.getString("videoPath", ""));
        mVideoView.start();
        // Negative skip times are clamped to 0; a skipTime of 5 shows the button after 5000 ms.
        // The Handler posts to the looper of the thread running onCreate.
        new Handler().postDelayed(() -> mSkipButton.setVisibility(View.VISIBLE), Math.max(0, skipTime) * 1000L);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back closes the activity only through finishWith.
        finishWith(mCloseCallbackFunc);
    }

    private void finishWith(String callbackFunc) {
        if (mIsDone) {
            return;
        }
        mIsDone = true;
        mVideoView.stopPlayback();
        // With an empty object name or function name, no message is sent, but the activity still
        // closes.
        if (!mCallbackObjectName.isEmpty() && callbackFunc != null && !callbackFunc.isEmpty()) {
            UnityBridge.sendMessage(mCallbackObjectName, callbackFunc, "");
        }
        finish();
    }
}
