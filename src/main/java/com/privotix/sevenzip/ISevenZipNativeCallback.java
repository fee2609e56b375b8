package com.privotix.sevenzip;

/**
 * Told by SevenZipInterface while it extracts: onStart, onGetFileNum, onProgress for each file,
 * then onSucceed or onError.
 */
public interface ISevenZipNativeCallback {
    void onStart();

    void onGetFileNum(int fileCount);

    void onProgress(String fileName, long fileSize);

    void onError(int errorCode, String errorMsg);

    void onSucceed();
}
