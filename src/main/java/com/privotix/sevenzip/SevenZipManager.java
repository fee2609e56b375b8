/*
 * A process-wide singleton that starts each extraction as a new SevenZipTask and wraps the
 * caller's ISevenZipTaskCallback so every event is posted to the looper given to
 * setHandlerCallback. setHandlerCallback must run before the first add call. Each task's poster
 * captures the handler and callback at the moment the task is added, so a later setHandlerCallback
 * redirects only tasks added after it.
 */
package com.privotix.sevenzip;

import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs one SevenZipTask per job and hands every task callback to the given looper's thread.
 */
public class SevenZipManager {
    private static final SevenZipManager mInstance = new SevenZipManager();
    private Handler mHandler = null;
    private ISevenZipTaskCallback mCallback = null;

    public static SevenZipManager getInstance() {
        return mInstance;
    }

    public void setHandlerCallback(Looper looper, ISevenZipTaskCallback callback) {
        // A fresh Handler on each call; tasks already added keep the one they captured.
        mHandler = new Handler(looper);
        mCallback = callback;
    }

    public void addAssetTask(int id, AssetManager assetManager, String assetPath, String outDir, long bufSize) {
        new SevenZipTask(id).extractAsset(assetManager, assetPath, outDir, bufSize, poster());
    }

    public void addFileTask(int id, String filePath, String outDir, long bufSize) {
        new SevenZipTask(id).extractFile(filePath, outDir, bufSize, poster());
    }

    private ISevenZipTaskCallback poster() {
        // Copied into finals so each task stays tied to the handler and callback current when it
        // was added.
        final Handler handler = mHandler;
        final ISevenZipTaskCallback callback = mCallback;
        return new ISevenZipTaskCallback() {
            @Override
            public void onSevenZipTaskStart(final SevenZipTask task) {
                // Posting moves the call onto the looper's thread; a Handler runs plain posts
                // first in, first out, so one task's events keep their order.
                handler.post(() -> callback.onSevenZipTaskStart(task));
            }

            @Override
            public void onSevenZipTaskSetTotalFileCount(final SevenZipTask task) {
                handler.post(() -> callback.onSevenZipTaskSetTotalFileCount(task));
            }

            @Override
            public void onSevenZipTaskSetProgress(final SevenZipTask task) {
                handler.post(() -> callback.onSevenZipTaskSetProgress(task));
            }

            @Override
            public void onSevenZipTaskFailed(final SevenZipTask task) {
                handler.post(() -> callback.onSevenZipTaskFailed(task));
            }

            @Override
            public void onSevenZipTaskSucceeded(final SevenZipTask task) {
                handler.post(() -> callback.onSevenZipTaskSucceeded(task));
            }
        };
    }
}
