/*
 * Gathers device and app figures and sends them as reports. reportExtract reads the CPU maximum
 * frequency and memory, using an ActivityManager fallback when the helpers give no positive value.
 * It fills a LogExtraInfo and starts QueryPackageSizeTask, which queries package and disk sizes
 * off the main thread, waits up to 4.5 seconds and passes the record to
 * SDKReportClientBridge.SendLog on the main thread. reportColdStartApp sends a pipe-joined string
 * unless a stored preference turns it off. One lazily created instance holds the cached total
 * memory, the parsed flag and the assets path.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SDKReportManager {

    private final static String TAG = "SDKReportManager";

    /**
     * Total memory in MB, kept between reportExtract calls; while it is 0 or less, each call tries
     * the helper and the fallback again.
     */
    private int mTotalMemory = 0;

    /**
     * -1 means not read yet, 0 turns cold-start reports off, and any other value turns them on;
     * being public, other classes can change it.
     */
    public int mIsReportColdStartEnable = -1;

    /**
     * An empty value means unset, and GetPersistentAssetsDataPath then fills it from
     * DeviceEnvironment.
     */
    private String mPersistentAssetsDataPath = "";

	private SDKReportManager(){
	}

    private static volatile SDKReportManager mInstance = null;

    /**
     * Double-checked locking: the volatile field makes other threads see a fully built instance
     * once it is non-null.
     */
    public static SDKReportManager getInstance(){
        if(mInstance == null) {
            synchronized (SDKReportManager.class) {
                if (mInstance == null) {
                    mInstance = new SDKReportManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Setting null or an empty string makes the next get fall back to DeviceEnvironment.
     */
    public void SetPersistentAssetsDataPath(String path) {
        mPersistentAssetsDataPath = path;
    }

    public String GetPersistentAssetsDataPath() {
        // The fallback result is cached, but if it is also empty, the lookup runs again on every
        // call.
        if(mPersistentAssetsDataPath == null || mPersistentAssetsDataPath.isEmpty()) {
            mPersistentAssetsDataPath = DeviceEnvironment.GetPersistentAssetsDataPath();
        }
        return mPersistentAssetsDataPath;
    }

    /**
     * Takes a partly filled LogExtraInfo, adds disk and package sizes in MB on a worker thread,
     * and returns the same object.
     */
    static class QueryPackageSizeTask extends AsyncTask<SDKReportClientBridge.LogExtraInfo, Void, SDKReportClientBridge.LogExtraInfo> {

        private Activity activity;
        String assetsDataPath;
        private String errorDesc;
        /**
         * Set in the constructor, so the logged elapsed time includes any time the task waits
         * before it runs.
         */
        private long beginTime = 0;

        CountDownLatch latch = null;

        QueryPackageSizeTask(Activity a, String assetsDataPath, String desc) {
            activity = a;
            this.assetsDataPath = assetsDataPath;
            errorDesc = desc;
            beginTime = System.currentTimeMillis();
        }

        @Override
        protected SDKReportClientBridge.LogExtraInfo doInBackground(SDKReportClientBridge.LogExtraInfo... infos) {
            // A null result makes onPostExecute send nothing.
            if(infos == null || infos.length == 0) {
                return null;
            }
            final SDKReportClientBridge.LogExtraInfo info = infos[0];
            latch = new CountDownLatch(1);
            // The callback writes into info and counts down the latch while doInBackground waits
            // below.
            Utile.QueryPackageSize(activity, activity.getPackageName(), new Utile.OnPackageSizeCallback() {
                @Override
                public void onStats(long codeSize, long dataSize, long cacheSize) {

                    long packageSize = codeSize + dataSize + cacheSize;

                    int freeDiskspace =  0;
                    int totalDiskspace = 0;

                    // Up to three tries, 50 ms apart, until total disk space comes out positive.
                    int remainingCount = 3;
                    while(remainingCount-- > 0) {
                        try {
                            StatFs statFs = new StatFs(assetsDataPath);
                            long _freeDiskspace = statFs.getAvailableBytes();
                            long _totalDiskspace = statFs.getTotalBytes();
                            // Bytes to MB, rounded: 1,610,612,736 available bytes become 1536.
                            freeDiskspace = Math.round(1.0f * _freeDiskspace / 1024 / 1024);
                            totalDiskspace = Math.round(1.0f * _totalDiskspace / 1024 / 1024);
                            if(totalDiskspace <= 0) {
                                Log.w(TAG, "doInBackground, StatFs, 1, can not get total disk space");
                            }
                        } catch (Throwable e) {
                            Log.e(TAG, "doInBackground, StatFs, 1, Throwable: " + e.toString());
                        }


                        // The File values fill only the figures that StatFs left at 0 or below.
                        if(freeDiskspace <= 0 || totalDiskspace <= 0) {
                            try {
                                // fall back to the file system values
                                File file = new File(assetsDataPath);
                                if(freeDiskspace <= 0) {
                                    freeDiskspace = Math.round(1.0f * file.getUsableSpace() / 1024 / 1024);
                                }
                                if(totalDiskspace <= 0) {
                                    totalDiskspace = Math.round(1.0f * file.getTotalSpace() / 1024 / 1024);
                                }
                                if(totalDiskspace <= 0) {
                                    Log.w(TAG, "doInBackground, StatFs, 2, can not get total disk space");
                                }
                            } catch (Throwable e) {
                                Log.e(TAG, "doInBackground, StatFs, 2, Throwable: " + e.toString());
                            }
                        }

                        // Success depends only on total space, so free space may still be 0 after
                        // the loop.
                        if(totalDiskspace > 0) {
                            break;
                        }

                        //can not get total disk space, wait a moment and try again
                        Log.w(TAG, "doInBackground, StatFs, try to get total disk space, remainingCount: " + remainingCount);

                        try {
                            Thread.sleep(50);
                        } catch (Throwable e) {

                        }
                    }

                    // Rounds up: 1,048,577 bytes give about 1.000001 MB, which becomes 2.
                    packageSize = (long)Math.ceil(packageSize * 1.0f / 1024 / 1024);
                    info.mFreeDiskspace = freeDiskspace;
                    info.mTotalDiskspace = totalDiskspace;
                    info.mPackageSize = (int)packageSize;
                    // The three parts are truncated rather than rounded up, so their sum can be
                    // less than mPackageSize.
                    info.mAppSize = (int)(codeSize * 1.0f / 1024 / 1024);
                    info.mDataSize = (int)(dataSize * 1.0f / 1024 / 1024);
                    info.mCacheSize = (int)(cacheSize * 1.0f / 1024/ 1024);
                    latch.countDown();
                }
            });
            try {
                // Waits at most 4.5 s; on timeout, info is returned with only the fields the
                // callback has already set.
                latch.await(4500, TimeUnit.MILLISECONDS);
            } catch (Throwable e) {
                Log.e(TAG, "doInBackground, Throwable: " + e.toString());
            }
            return info;
        }

        @Override
        protected void onPostExecute(SDKReportClientBridge.LogExtraInfo info) {
            if(info == null) {
                return;
            }
            // Runs on the main thread after doInBackground returns.
            SDKReportClientBridge.SendLog(errorDesc, info);
            long endTime = System.currentTimeMillis();
            Log.d(TAG, "onPostExecute, desc: " + errorDesc + ", freeDiskspace: " + info.mFreeDiskspace + " MB, totalDiskspace: " + info.mTotalDiskspace + " MB, packageSize: " + info.mPackageSize + " MB, elapsed time: " + (endTime - beginTime) + " milliseconds");
        }
    }

    /**
     * Builds one extraction report from the given unzip figures plus CPU and memory readings; the
     * disk figures are added and the report sent asynchronously by QueryPackageSizeTask.
     */
    public void reportExtract(Activity activity, String desc, long unzipTotalTime, String unzipError, int pssBegin, int pssEnd, int threadCount, String unzipVersion) {
        final int BYTE_DIVISOR = 1024;
        final int MEGA_BYTE_DIVISOR = BYTE_DIVISOR * 1024;

        int cpuMaxFrequency = AndroidUtile.GetMaxCpusFreq();

        // Total memory is looked up only until a positive value has been cached.
        if(mTotalMemory <= 0) {
            mTotalMemory = (int)AndroidUtile.GetTotalMemory(activity);
        }
        int freeMemory = (int)AndroidUtile.GetFreeMemory(activity);

        // ActivityManager is asked only when either figure is 0 or below, and it replaces only
        // those figures.
        if(mTotalMemory <= 0 || freeMemory <= 0) {
            try {
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                ActivityManager am = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
                am.getMemoryInfo(memoryInfo);
                if(mTotalMemory <= 0) {
                    // For example, a totalMem of 4,294,967,296 bytes becomes 4096 MB.
                    mTotalMemory = Math.round(1.0f * memoryInfo.totalMem / MEGA_BYTE_DIVISOR);
                }
                if(freeMemory <= 0) {
                    freeMemory = Math.round(1.0f * memoryInfo.availMem / MEGA_BYTE_DIVISOR);
                }

                Log.d(TAG, "reportExtract, freeMemory: " + freeMemory + " MB / " + mTotalMemory + " MB");
            } catch(Throwable e) {
                Log.e(TAG, "reportExtract, MemoryInfo, Throwable: " + e.toString());
            }
        }

        SDKReportClientBridge.LogExtraInfo info = new SDKReportClientBridge.LogExtraInfo();
        info.mUnzipTotalTimeMS = unzipTotalTime;
        info.mUnzipErrorFile = unzipError;
        info.mUnzipVersion = unzipVersion;
        info.mCPUMaxFreq = cpuMaxFrequency;
        info.mSystemMemory = mTotalMemory;
        info.mAvailableMemory = freeMemory;
        info.mPSSBegin = pssBegin;
        info.mPSSEnd = pssEnd;
        info.mThreadCount = threadCount;
        // The assets path is resolved now, on the calling thread, before the task starts.
        QueryPackageSizeTask queryPackageSizeTask = new QueryPackageSizeTask(activity, GetPersistentAssetsDataPath(), desc);
        // Returns at once, so SendLog happens after this method has returned.
        queryPackageSizeTask.execute(info);
    }

    public void reportColdStartApp(Activity activity, String time) {
        // -1 means the preference is not read yet. It is parsed once per process, so later changes
        // are ignored; an unset key reads as "1". A non-integer value makes parseInt throw
        // NumberFormatException.
        if (mIsReportColdStartEnable == -1) {
            mIsReportColdStartEnable = Integer
                    .parseInt(Utile.GetSharedPreferences(activity, "_REPORT_COLDSTART_", "1"));
        }
        // Only an explicit 0 stops the report.
        if (mIsReportColdStartEnable == 0) {
            return;
        }
        String desc = "sdk_coldstartapp_elapsedtime_log";
        int cpuMaxFrequency = AndroidUtile.GetMaxCpusFreq();
        // Unlike reportExtract, there is no caching or fallback here, so the helpers' values are
        // sent as they are.
        int totalMemory = (int) AndroidUtile.GetTotalMemory(activity);
        int freeMemory = (int) AndroidUtile.GetFreeMemory(activity);
        // Payload order: time, CPU max frequency, total memory, free memory, joined by "|".
        SDKCommonReport.SendColdStartReport(activity, desc, time + "|" + cpuMaxFrequency + "|" + totalMemory + "|" + freeMemory);
    }
}
