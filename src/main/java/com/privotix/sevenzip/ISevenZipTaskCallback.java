/*
 * Each event passes only the SevenZipTask; no count, progress or error value travels with the
 * call.
 */
package com.privotix.sevenzip;

/**
 * Told of a SevenZipTask's progress.
 */
public interface ISevenZipTaskCallback {
    void onSevenZipTaskStart(SevenZipTask task);

    void onSevenZipTaskSetTotalFileCount(SevenZipTask task);

    void onSevenZipTaskSetProgress(SevenZipTask task);

    void onSevenZipTaskFailed(SevenZipTask task);

    void onSevenZipTaskSucceeded(SevenZipTask task);
}
