/*
 * Forwards error and launch-log reports to SDKReportClient unchanged. LogExtraInfo is a plain
 * holder whose public fields callers fill in before SendLog.
 */
package com.privotix.unityplugin;

import com.lanrevo.sdk.SDKReportClient;

/**
 * The plug-ins' way to the launch-log reporter.
 */
public class SDKReportClientBridge {
    /** Extra columns of a launch-log report. */
    public static class LogExtraInfo {
        /**
         * Every field holds zero or an empty string until a caller sets it.
         */
        public long mUnzipTotalTimeMS = 0;
        public String mUnzipErrorFile = "";
        public int mFreeDiskspace = 0;
        public int mTotalDiskspace = 0;
        public int mPackageSize = 0;
        public int mAppSize = 0;
        public int mDataSize = 0;
        public int mCacheSize = 0;
        public String mUnzipVersion = "";
        public int mCPUMaxFreq = 0;
        public int mSystemMemory = 0;
        public int mAvailableMemory = 0;
        public int mPSSBegin = 0;
        public int mPSSEnd = 0;
        public int mThreadCount = 0;

        public LogExtraInfo() {
        }
    }

    /**
     * Both methods pass their arguments straight through and add nothing.
     */
    public static void SendError(String desc) {
        SDKReportClient.SendError(desc);
    }

    public static void SendLog(String desc, LogExtraInfo info) {
        SDKReportClient.SendLog(desc, info);
    }
}
