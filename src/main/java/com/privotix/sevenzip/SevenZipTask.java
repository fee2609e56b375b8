/*
 * Runs a single 7-Zip extraction, either from an Android asset or from a file on disk, on a
 * background thread and reports progress and the result through ISevenZipTaskCallback.
 * extractAsset or extractFile checks the arguments, prepares the output directory, saves the
 * settings in fields and calls extract. extract starts a worker thread that calls the native
 * extractor with a shared ISevenZipNativeCallback. The native callbacks update counters, file name
 * and error state before forwarding each event to the caller's callback. Native errors are retried
 * on a Timer with a growing delay until mMaxRetryCount is used up, and only then does the task
 * report failure.
 */
package com.privotix.sevenzip;

import android.content.res.AssetManager;
import android.os.Process;
import android.util.Log;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Holds the settings and live state of one extraction. The getters can be read from any thread
 * while the worker thread and the native callbacks write the fields.
 */
public class SevenZipTask {
    // region mTaskId
    private long mTaskId = 0;

    public long getId() {
        return mTaskId;
    }
    // endregion

    // region mTaskType
    enum TaskType {
        INVALID,// 无效类型，构造后尚未调用extractXXX接口时为INVALID
        ASSET,// 资源解压，调用extractAsset后就会设置mTaskType=ASSET
        FILE,// 文件解压，调用extractFile后就会设置mTaskType=FILE
    }

    /**
     * Stays INVALID until extractAsset or extractFile passes its first guard. extract reads it to
     * choose between nativeExtractAsset and nativeExtractFile.
     */
    private TaskType mTaskType = TaskType.INVALID;

    public TaskType getType() {
        return mTaskType;
    }
    // endregion

    // region mAssetManager
    private android.content.res.AssetManager mAssetManager = null;

    public android.content.res.AssetManager getAssetManager() {
        return mAssetManager;
    }
    // endregion

    // region mFilePath
    private String mFilePath = "";

    public String getFilePath() {
        return mFilePath;
    }
    // endregion

    // region mOutputDir
    private String mOutputDir = "";

    public String getOutputDir() {
        return mOutputDir;
    }
    // endregion

    // region mBufSize - 解压缓存buf大小，byte为单位
    private long mBufSize = 16777216;

    public long getBufSize() {
        return mBufSize;
    }
    // endregion

    // region mCallback
    private ISevenZipTaskCallback mCallback = null;
    // endregion

    // region mNativeCallback
    private ISevenZipNativeCallback mNativeCallback = null;
    // endregion

    // region mBeginTimeMS - 任务开始时间，应该等于extractXXX接口被调用时间
    private long mBeginTimeMS = 0;
    // endregion

    // region mElapsedTimeMS - 本解压任务花费时间，ms为单位
    private long mElapsedTimeMS = 0;

    public long getElapsedTimeMS() {
        return mElapsedTimeMS;
    }
    // endregion

    // region mTotalFileCount - 要解压的文件总数
    private int mTotalFileCount = 0;
    /**
     * Only getTotalFileCount and onGetFileNum take this lock around mTotalFileCount. The reset at
     * the start of each worker run writes the field without it.
     */
    private final ReentrantLock mTotalFileLock = new ReentrantLock();

    /**
     * Copies the count while holding the lock so the caller gets one consistent value, then
     * releases the lock before returning.
     */
    public int getTotalFileCount() {
        mTotalFileLock.lock();
        int totalFileCount = mTotalFileCount;
        mTotalFileLock.unlock();
        return totalFileCount;
    }
    // endregion

    // region mCurrentFileCount - 已解压过的文件数
    private int mCurrentFileCount = 0;
    /**
     * Guards the increment in onProgress and the read in getCurrentFileCount, so a reader never
     * sees half of the ++ update.
     */
    private final ReentrantLock mCurrentFileLock = new ReentrantLock();

    public int getCurrentFileCount() {
        mCurrentFileLock.lock();
        int currentFileCount = mCurrentFileCount;
        mCurrentFileLock.unlock();
        return currentFileCount;
    }
    // endregion

    // region mCurrentFileSize - 当前文件大小，byte为单位
    private long mCurrentFileSize = 0;

    public long getCurrentFileSize() {
        return mCurrentFileSize;
    }
    // endregion

    // region mCurrentFileName - 当前解压的文件名
    private String mCurrentFileName = "";

    public String getCurrentFileName() {
        return mCurrentFileName;
    }
    // endregion

    // region mErrorCode - 最终错误码
    private int mErrorCode = 0;

    public int getErrorCode() {
        return mErrorCode;
    }
    // endregion

    // region mErrorMsg - 最终错误提示信息
    private String mErrorMsg = "";

    public String getErrorMsg() {
        return mErrorMsg;
    }
    // endregion

    // region mIsNativeOnErrorCalled - native层是否已经报错过
    private boolean mIsNativeOnErrorCalled = false;
    // endregion

    // region mMaxRetryCount - 最多尝试次数，默认为3
    private int mMaxRetryCount = 3;

    /**
     * Sets the number of retries onError grants after the first failed attempt. With the default
     * of 3, an extraction can run up to four times. Zero turns retrying off, so the first native
     * error reports failure at once.
     */
    public void setMaxRetryCount(int value) {
        mMaxRetryCount = value;
    }

    public int getMaxRetryCount() {
        return mMaxRetryCount;
    }
    // endregion

    // region mRetryCount - 已经尝试的次数
    private int mRetryCount = 0;

    /**
     * Setting this to zero gives the task a fresh retry budget. A value at or above mMaxRetryCount
     * makes the next native error final.
     */
    public void setRetryCount(int value) {
        mRetryCount = value;
    }

    public int getRetryCount() {
        return mRetryCount;
    }
    // endregion

    public SevenZipTask(long taskId) {
        mTaskId = taskId;
    }

    public void extractAsset(
        android.content.res.AssetManager assetManager,
        String filePath,
        String outputDir,
        final ISevenZipTaskCallback callback) {
        // 1048576 * 16 = 16777216 bytes (16 MiB), which is the same as mBufSize's initial value.
        extractAsset(assetManager, filePath, outputDir, 1048576 * 16, callback);
    }

    public void extractAsset(
        android.content.res.AssetManager assetManager,
        String filePath,
        String outputDir,
        long bufSize,
        final ISevenZipTaskCallback callback) {
        // Treats a non-empty mFilePath as a sign that extraction has already started, and logs and
        // ignores the second call. mFilePath is set only after filePath passes validation. A call
        // that fails on a null assetManager or an empty filePath therefore leaves the task free to
        // be started again.
        if (mFilePath != null && !mFilePath.isEmpty()) {
            Log.w("SevenZipTask", "extractAsset, filePath: " + filePath + ", is extracting...");
            return;
        }

        // mBeginTimeMS is the base for every mElapsedTimeMS update in the native callbacks. 99900
        // stays as the error code unless a later step replaces it.
        mBeginTimeMS = System.currentTimeMillis();
        mTaskType = TaskType.ASSET;
        mErrorCode = 99900;

        try {
            if (assetManager == null) {
                mErrorCode = 99902;
                mErrorMsg = "extractAsset, assetManager is null";
                if (callback != null) {
                    callback.onSevenZipTaskFailed(this);
                }
                return;
            }

            // Each check below that fails sets its own code (99902, 99903, 99904), fills
            // mErrorMsg, calls the callback passed in directly and returns before extract runs.
            mAssetManager = assetManager;

            if (filePath == null || filePath.isEmpty()) {
                mErrorCode = 99903;
                mErrorMsg = "extractAsset, filePath is null or empty";
                if (callback != null) {
                    callback.onSevenZipTaskFailed(this);
                }
                return;
            }

            mFilePath = filePath;

            if (outputDir == null || outputDir.isEmpty()) {
                mErrorCode = 99904;
                mErrorMsg = "extractAsset, outputDir is null or empty";
                if (callback != null) {
                    callback.onSevenZipTaskFailed(this);
                }
                return;
            }

            // Directory preparation does its best and nothing more. A plain file at outputDir is
            // deleted and the directory is created. Any exception here is only logged, and
            // extraction continues so the native layer can report the problem.
            try {
                File fOutputDir = new File(outputDir);
                if (fOutputDir.exists() && !fOutputDir.isDirectory()) {
                    fOutputDir.delete();
                    Log.e("SevenZipTask", "SevenZipTask, extractAsset, prepareOutputDir, is not directory: " + outputDir);
                }
                if (!fOutputDir.exists()) {
                    fOutputDir.mkdirs();
                }
            }
            catch (Throwable throwable) {
                Log.e("SevenZipTask", "SevenZipTask, extractAsset, prepareOutputDir, dir: " + outputDir + ", Throwable: " + throwable.toString());
            }

            // The fields are set only after every check has passed, and mCallback is set last.
            // Until then, failures are reported through the callback parameter, not the field.
            mOutputDir = outputDir;
            mBufSize = bufSize;
            mCallback = callback;

            // Returns right after the worker thread starts. The result comes later through the
            // callback.
            extract();
        }
        catch (final Throwable throwable) {
            // The failure is forwarded only if mCallback was already assigned, which happens just
            // before extract is called.
            Log.e("SevenZipTask", "SevenZipTask, extractAsset, Throwable: " + throwable.toString());
            if (mCallback != null) {
                mCallback.onSevenZipTaskFailed(this);
            }
        }
    }

    public void extractFile(
        String filePath,
        String outputDir,
        final ISevenZipTaskCallback callback) {
        // Uses the same 16 MiB default as extractAsset.
        extractFile(filePath, outputDir, 1048576 * 16, callback);
    }

    public void extractFile(
        String filePath,
        String outputDir,
        long bufSize,
        final ISevenZipTaskCallback callback) {
        // Uses the same guard as extractAsset: a task whose mFilePath is already set ignores new
        // requests.
        if (mFilePath != null && !mFilePath.isEmpty()) {
            Log.w("SevenZipTask", "extractFile, filePath: " + filePath + ", is extracting...");
            return;
        }

        mBeginTimeMS = System.currentTimeMillis();
        mTaskType = TaskType.FILE;
        mErrorCode = 99900;

        try {
            // The file checks use their own codes: 99951 for an empty path, 99952 for a missing
            // file and 99953 for an empty output directory.
            if (filePath == null || filePath.isEmpty()) {
                mErrorCode = 99951;
                mErrorMsg = "extractFile, filePath is null or empty";
                if (callback != null) {
                    callback.onSevenZipTaskFailed(this);
                }
                return;
            }

            // The path must exist before mFilePath is recorded. A missing file therefore leaves
            // the task able to be started again.
            File fFilePath = new File(filePath);
            if (!fFilePath.exists()) {
                mErrorCode = 99952;
                mErrorMsg = "extractFile, filePath not exists: " + filePath;
                if (callback != null) {
                    callback.onSevenZipTaskFailed(this);
                }
                return;
            }

            mFilePath = filePath;

            if (outputDir == null || outputDir.isEmpty()) {
                mErrorCode = 99953;
                mErrorMsg = "extractFile, outputDir is null or empty";
                if (callback != null) {
                    callback.onSevenZipTaskFailed(this);
                }
                return;
            }

            try {
                File fOutputDir = new File(outputDir);
                if (fOutputDir.exists() && !fOutputDir.isDirectory()) {
                    fOutputDir.delete();
                    Log.e("SevenZipTask", "SevenZipTask, extractFile, prepareOutputDir, is not directory: " + outputDir);
                }
                if (!fOutputDir.exists()) {
                    fOutputDir.mkdirs();
                }
            }
            catch (Throwable throwable) {
                Log.e("SevenZipTask", "SevenZipTask, extractFile, prepareOutputDir, dir: " + outputDir + ", Throwable: " + throwable.toString());
            }

            mOutputDir = outputDir;
            mBufSize = bufSize;
            mCallback = callback;

            extract();
        }
        catch (final Throwable throwable) {
            // Unlike the asset variant, this catch writes a full context message into mErrorMsg
            // before notifying the callback.
            mErrorMsg = "taskId: " + mTaskId + ", taskType: " + mTaskType + ", filePath: " + mFilePath + ", extractFile, Throwable: " + throwable.toString();
            Log.e("SevenZipTask", mErrorMsg);
            if (mCallback != null) {
                mCallback.onSevenZipTaskFailed(this);
            }
        }
    }

    /**
     * Called once by extractAsset or extractFile, and again from a retry Timer thread after each
     * native error that still has retries left. Each call starts a new worker thread but reuses
     * the same native callback object.
     */
    private void extract() {
        try {
            // The callback is built lazily and kept. Retries therefore hand the native layer the
            // same instance, whose closures read the task's current fields.
            if (mNativeCallback == null) {
                mNativeCallback = new ISevenZipNativeCallback() {
                    @Override
                    public void onStart() {
                        // Every native event refreshes mElapsedTimeMS from mBeginTimeMS. This
                        // includes attempts after retries, so the value counts time since the
                        // first extract request and not since the current attempt.
                        mElapsedTimeMS = System.currentTimeMillis() - mBeginTimeMS;
                        // Counters are non-zero here only if some earlier event changed them after
                        // the worker reset them to zero. In that case a warning with progress and
                        // retry counts is logged.
                        if (mCurrentFileCount > 0 || mTotalFileCount > 0) {
                            String logMessage = "elapsedTime: " + mElapsedTimeMS + " ms, taskId: " + mTaskId + ", taskType: " + mTaskType + ", filePath: " + mFilePath + ", extract, onStart, progress: " + mCurrentFileCount + "/" + mTotalFileCount + ", retryCount: " + mRetryCount + "/" + mMaxRetryCount;
                            if (mCurrentFileCount > 0 || mTotalFileCount > 0) {
                                Log.w("SevenZipTask", logMessage);
                            }
                            else if (mRetryCount > 0) {
                                Log.d("SevenZipTask", logMessage);
                            }
                        }

                        // Exceptions thrown by the caller's callback are caught and logged so they
                        // cannot escape into the native extractor. The same pattern is used in
                        // every handler below.
                        if (mCallback != null) {
                            try {
                                mCallback.onSevenZipTaskStart(SevenZipTask.this);
                            }
                            catch (Throwable throwable) {
                                Log.e("SevenZipTask", "elapsedTime: " + mElapsedTimeMS + " ms, taskId: " + mTaskId + ", taskType: " + mTaskType + ", filePath: " + mFilePath + ", extract, onStart, Throwable: " + throwable.toString());
                            }
                        }
                    }

                    @Override
                    public void onGetFileNum(int fileCount) {
                        mElapsedTimeMS = System.currentTimeMillis() - mBeginTimeMS;

                        mTotalFileLock.lock();
                        // The native layer reports the entry count once it knows it. The caller is
                        // then told to read getTotalFileCount.
                        mTotalFileCount = fileCount;
                        mTotalFileLock.unlock();

                        if (mCallback != null) {
                            try {
                                mCallback.onSevenZipTaskSetTotalFileCount(SevenZipTask.this);
                            }
                            catch (Throwable throwable) {
                                Log.e("SevenZipTask", "elapsedTime: " + mElapsedTimeMS + " ms, taskId: " + mTaskId + ", taskType: " + mTaskType + ", filePath: " + mFilePath + ", extract, onGetFileNum, Throwable: " + throwable.toString());
                            }
                        }
                    }

                    @Override
                    public void onProgress(String fileName, long fileSize) {
                        mElapsedTimeMS = System.currentTimeMillis() - mBeginTimeMS;

                        mCurrentFileLock.lock();
                        // Each onProgress call counts one file. For example, after three calls the
                        // caller sees 3 out of the total from onGetFileNum.
                        mCurrentFileCount++;
                        mCurrentFileLock.unlock();

                        // Size and name describe the most recently reported file. They are cleared
                        // again on final success or failure.
                        mCurrentFileSize = fileSize;
                        mCurrentFileName = fileName;

                        if (mCallback != null) {
                            try {
                                mCallback.onSevenZipTaskSetProgress(SevenZipTask.this);
                            }
                            catch (Throwable throwable) {
                                Log.e("SevenZipTask", "elapsedTime: " + mElapsedTimeMS + " ms, taskId: " + mTaskId + ", taskType: " + mTaskType + ", filePath: " + mFilePath + ", extract, onProgress, Throwable: " + throwable.toString());
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        // This flag stops the worker thread from sending a second, generic onError
                        // for the same attempt once the native call returns.
                        mIsNativeOnErrorCalled = true;
                        mElapsedTimeMS = System.currentTimeMillis() - mBeginTimeMS;

                        // retry with a growing delay until mMaxRetryCount is reached
                        if (mRetryCount < mMaxRetryCount) {
                            // The count goes up before scheduling, so the delay grows with it:
                            // with the default of 3, retries wait 1000, 2000 and 3000 ms. A fourth
                            // error reaches the failure path below.
                            mRetryCount++;
                            try {
                                // A new Timer thread is created for each retry and is cancelled
                                // inside its own task, so it ends after running extract once.
                                final Timer retryTimer = new Timer("SevenZipTask-Retry-" + mTaskType + "-" + mTaskId);
                                retryTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        retryTimer.cancel();
                                        extract();
                                    }
                                }, mRetryCount * 1000);
                            }
                            catch (Throwable throwable) {
                                Log.e("SevenZipTask", "elapsedTime: " + mElapsedTimeMS + " ms, taskId: " + mTaskId + ", taskType: " + mTaskType + ", filePath: " + mFilePath + ", extract, onError, progress: " + mCurrentFileCount + "/" + mTotalFileCount + ", retryCount: " + mRetryCount + "/" + mMaxRetryCount + ", Throwable: " + throwable.toString());
                            }
                            // No failure is reported while a retry is pending. mErrorCode and
                            // mErrorMsg are not set here, and the new worker resets them to 0 and
                            // "".
                            return;
                        }

                        // This point is reached only when the retries are used up. The native code
                        // and message become the task's final error.
                        mCurrentFileSize = 0;
                        mCurrentFileName = "";

                        mErrorCode = errorCode;
                        mErrorMsg = errorMsg;

                        if (mCallback != null) {
                            try {
                                mCallback.onSevenZipTaskFailed(SevenZipTask.this);
                            }
                            catch (Throwable throwable) {
                                Log.e("SevenZipTask", "elapsedTime: " + mElapsedTimeMS + " ms, taskId: " + mTaskId + ", taskType: " + mTaskType + ", filePath: " + mFilePath + ", extract, onError, Throwable: " + throwable.toString());
                            }
                        }
                    }

                    @Override
                    public void onSucceed() {
                        // Success logs a warning only when more onProgress calls arrived than the
                        // total from onGetFileNum.
                        mElapsedTimeMS = System.currentTimeMillis() - mBeginTimeMS;

                        if (mCurrentFileCount > mTotalFileCount) {
                            String logMessage = "elapsedTime: " + mElapsedTimeMS + " ms, taskId: " + mTaskId + ", taskType: " + mTaskType + ", filePath: " + mFilePath + ", extract, onSucceeded, progress: " + mCurrentFileCount + "/" + mTotalFileCount + ", retryCount: " + mRetryCount + "/" + mMaxRetryCount;
                            if (mCurrentFileCount > mTotalFileCount) {
                                Log.w("SevenZipTask", logMessage);
                            }
                            else if (mRetryCount > 0) {
                                Log.d("SevenZipTask", logMessage);
                            }
                        }

                        mCurrentFileSize = 0;
                        mCurrentFileName = "";

                        // Clears any error left over, so getErrorCode returns 0 after success.
                        mErrorCode = 0;
                        mErrorMsg = "";

                        if (mCallback != null) {
                            try {
                                mCallback.onSevenZipTaskSucceeded(SevenZipTask.this);
                            }
                            catch (Throwable throwable) {
                                Log.e("SevenZipTask", "elapsedTime: " + mElapsedTimeMS + " ms, taskId: " + mTaskId + ", taskType: " + mTaskType + ", filePath: " + mFilePath + ", extract, onSucceed, Throwable: " + throwable.toString());
                            }
                        }
                    }
                };
            }

            // The native extraction blocks, so it runs on its own thread and extract returns right
            // away.
            Thread t = new Thread() {
                @Override
                public void run() {
                    try {
                        // Tries to lower the thread's priority so extraction competes less with
                        // the UI. If that fails, extraction goes on at the default priority.
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    }
                    catch (Throwable throwable) {

                    }

                    // Every attempt, including a retry, starts progress from zero and clears
                    // mIsNativeOnErrorCalled. mRetryCount is left untouched.
                    mTotalFileCount = 0;
                    mCurrentFileCount = 0;
                    mIsNativeOnErrorCalled = false;

                    mCurrentFileSize = 0;
                    mCurrentFileName = "";

                    mErrorCode = 0;
                    mErrorMsg = "";

                    // A return value of 0 means success. Any other value, including the -1 set
                    // below for an unknown task type or an exception, goes to the fallback
                    // onError.
                    int ret = 0;

                    try {
                        // Both native entry points get the same callback and buffer size. The
                        // asset variant also receives the AssetManager so the native code can read
                        // the packaged asset.
                        if (mTaskType == TaskType.ASSET) {
                            ret = SevenZipInterface.nativeExtractAsset(
                                mAssetManager,
                                mFilePath,
                                mOutputDir,
                                mNativeCallback,
                                mBufSize);
                        }
                        else if (mTaskType == TaskType.FILE) {
                            ret = SevenZipInterface.nativeExtractFile(
                                mFilePath,
                                mOutputDir,
                                mNativeCallback,
                                mBufSize);
                        }
                        else {
                            // Only INVALID reaches this branch, for example if extract were called
                            // before either public entry point set the type.
                            Log.e("SevenZipTask", "taskId: " + mTaskId + ", taskType: " + mTaskType + ", filePath: " + mFilePath + ", extract is not implemented");
                            ret = -1;
                        }
                    }
                    catch (Throwable throwable) {
                        Log.e("SevenZipTask", "taskId: " + mTaskId + ", taskType: " + mTaskType + ", filePath: " + mFilePath + ", extract, run, Throwable: " + throwable.toString());
                        ret = -1;
                    }

                    // report a failed native call that did not already report through onError
                    if (ret != 0 && !mIsNativeOnErrorCalled) {
                        // Goes through the same onError logic, so a non-zero return can also
                        // trigger a retry before failure is reported.
                        mNativeCallback.onError(ret, "call nativeExtractXX failed");
                    }
                }
            };

            // The thread name holds the type and id so each attempt can be told apart in thread
            // dumps and logs.
            t.setName("SevenZipTask-extract" + mTaskType + "-" + mTaskId);
            t.start();
        }
        catch (final Throwable throwable) {
            // Covers failures in building the callback or starting the thread. No retry is
            // scheduled. The generic code 99900 is set and the failure is reported at once.
            mErrorCode = 99900;
            mErrorMsg = "taskId: " + mTaskId + ", taskType: " + mTaskType + ", filePath: " + mFilePath + ", extract, Throwable: " + throwable.toString();
            Log.e("SevenZipTask", mErrorMsg);
            if (mCallback != null) {
                mCallback.onSevenZipTaskFailed(this);
            }
        }
    }
}
