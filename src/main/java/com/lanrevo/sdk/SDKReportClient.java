/*
 * Queues launch-step and error reports and sends each one over its own TCP connection to AppInfo's
 * report address from a background SendReportThread. The Send methods add items to mWaitSendList
 * under mWaitSendLock and start a sender if none is running. The sender waits briefly for
 * DeviceInformation and the scripting backend, then moves the waiting items into mNewSendList and
 * transmits them. WrapLog turns each item into one '|'-separated line built from AppInfo,
 * DeviceInformation and Util values, and WrapBuffer frames it. Init supplies the activity and
 * preferences that SendLogLite and the sender read.
 */
package com.lanrevo.sdk;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.privotix.unityplugin.AppInfo;
import com.privotix.unityplugin.SDKReportClientBridge;

import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class SDKReportClient {

    private final static String TAG = "SDKReportClient";

    private static SendReportThread mSendReportThread = null;
    /**
     * Read without a lock in IsRunning but changed only while mWaitSendLock is held:
     * CheckSendReportThread is called only under that lock and run clears the flag under it. So
     * two callers cannot both start a sender.
     */
    private static volatile boolean mThreadIsRunning = false;

    private static Activity mActivity = null;
    /**
     * Public and set from outside. The sender waits for it to be non-empty before the first pass
     * and writes it into every report.
     */
    public static String mScriptingBackend = "";
    private static boolean mIsDebugMode = false;
    private static SharedPreferences mSharedPreferences = null;

    /**
     * Producer side: filled by SendReport and drained by the sender at the start of each pass.
     */
    private static List<SDKReportClientItem> mWaitSendList = new ArrayList<SDKReportClientItem>();
    private static ReentrantLock mWaitSendLock = new ReentrantLock();
    /**
     * Only incremented, once per queued report.
     */
    private static long mAddCount = 0;

    /**
     * Consumer side: holds the batch that the sender is transmitting in the current pass.
     */
    private static List<SDKReportClientItem> mNewSendList = new ArrayList<SDKReportClientItem>();
    private static ReentrantLock mNewSendLock = new ReentrantLock();
    /**
     * Incremented once per item the sender handles, including items whose connection failed.
     */
    private static long mSendCount = 0;

    public static void Init(Activity activity) {
        Init(activity, false);
    }

    /**
     * Debug mode only logs the AppInfo values; isMainActivity appears only in that log.
     */
    public static void Init(Activity activity, boolean isMainActivity) {
        mActivity = activity;
        mSharedPreferences = AppInfo.getSharedPrefs(mActivity);
        mIsDebugMode = AppInfo.isDebugMode();
        if (mIsDebugMode) {
            boolean sandbox = AppInfo.isDebugMode();
            String channel = AppInfo.getChannel();
            int versioncode = AppInfo.getAPKVersionCode();
            String clientversion = AppInfo.getClientVersion();
            String externalclientversion = AppInfo.getExternalClientVersion();
            String engineversion = AppInfo.getEngineVersion();
            String innerversion = AppInfo.getEngineInnerversion();
            String osversion = AppInfo.getOSVersion();
            String gpsadid = AppInfo.getGPSAdId();
            String installuuid = AppInfo.getInstallUUID();
            String lastapkuuid = AppInfo.getLastAPKUUId();
            String apkuuid = AppInfo.getAPKUUId();
            long appbegintime = AppInfo.getAppBeginTime();
            long launchcount = AppInfo.getLaunchCount();
            String scenename = AppInfo.getSceneName();
            String sceneprocessid = AppInfo.getSceneProcessId();
            String scenesessionid = AppInfo.getSceneSessionId();
            String extractuuid = AppInfo.getExtractUUId();
            Log.d(TAG, "Init"
                    + ", isMain: " + isMainActivity
                    + ", sandbox: " + sandbox
                    + ", channel: " + channel
                    + ", APKVersionCode: " + versioncode
                    + ", clientVersion: " + clientversion
                    + ", externalClientVersion: " + externalclientversion
                    + ", engineVersion: " + engineversion + "(" + innerversion + ")"
                    + ", OSVersion: " + osversion
                    + ", GPSAdId: " + gpsadid
                    + ", InstallUUID: " + installuuid
                    + ", LastAPKUUId: " + lastapkuuid
                    + ", APKUUId: " + apkuuid
                    + ", AppBeginTime: " + appbegintime
                    + ", LaunchCount: " + launchcount
                    + ", SceneName: " + scenename
                    + ", SceneProcessId: " + sceneprocessid
                    + ", SceneSessionId: " + scenesessionid
                    + ", ExtractUUId: " + extractuuid
            );
        }
    }

    public static void SendLogLite(String logstepdesc) {
        // each step description is reported only once, tracked by its md5 in the shared preferences
        int count = 0;
        try {
            // Falls back to the raw description as the preference key when Util.md5 gives null or
            // empty.
            String key = Util.md5(logstepdesc);
            if (key == null || key.isEmpty()) {
                key = logstepdesc;
            }
            // A stored count of 1 or more means the description was already reported, so the call
            // returns without queueing.
            count = mSharedPreferences.getInt(key, 0);
            if (count >= 1) {
                return;
            }
            // On a first report the count goes from 0 to 1 and is committed, so the report carries
            // log index 1. If preference access throws, the report is still queued with the count
            // reached so far, 0 or 1.
            count++;
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putInt(key, count);
            editor.commit();
        } catch (Throwable e) {
            Log.e(TAG, "SendLogLite, Throwable: " + e.toString());
        }
        SendReport(logstepdesc, "nil", count, new SDKReportClientBridge.LogExtraInfo());
    }

    public static void SendLog(String logerrordesc, SDKReportClientBridge.LogExtraInfo logextrainfo) {
        // "nil" fills the step field and the index is 0; only the error text and extra info vary.
        SendReport("nil", logerrordesc, 0, logextrainfo);
    }

    public static void SendError(String logerrordesc) {
        SendReport("nil", logerrordesc, 0, new SDKReportClientBridge.LogExtraInfo());
    }

    /**
     * True while a sender runs or either list holds items. If items are waiting and no sender is
     * running, one is started as a side effect.
     */
    public static boolean IsRunning() {
        if (mThreadIsRunning)
            return true;
        mWaitSendLock.lock();
        boolean hasWaiting;
        try {
            hasWaiting = (mWaitSendList.size() > 0);
            if (hasWaiting)
                CheckSendReportThread();
        } finally {
            mWaitSendLock.unlock();
        }
        if (hasWaiting) {
            return true;
        }
        // mNewSendLock is held for a whole send pass, so this check blocks until that pass ends.
        mNewSendLock.lock();
        hasWaiting = (mNewSendList.size() > 0);
        mNewSendLock.unlock();
        return hasWaiting;
    }

    private static void SendReport(String logstepdesc, String logerrordesc, int logindex, SDKReportClientBridge.LogExtraInfo logextrainfo) {
        mWaitSendLock.lock();
        try {
            SDKReportClientItem item = new SDKReportClientItem();
            item.mLogStepDesc = logstepdesc;
            item.mLogErrorDesc = logerrordesc;
            item.mLogIndex = logindex;
            // Milliseconds since AppInfo's app begin time, taken at enqueue time, not send time.
            item.mCurrentTime = System.currentTimeMillis() - AppInfo.getAppBeginTime();
            item.mLogExtraInfo = logextrainfo;
            mWaitSendList.add(item);
            mAddCount++;
            CheckSendReportThread();
        } catch (Throwable e) {
            Log.e(TAG, "SendReport, Throwable: " + e.toString());
        }
        mWaitSendLock.unlock();
    }

    /**
     * The caller must hold mWaitSendLock; that is what makes the check-then-set on the flag
     * atomic.
     */
    private static void CheckSendReportThread() {
        if (!mThreadIsRunning) {
            mThreadIsRunning = true;
            mSendReportThread = new SendReportThread();
            mSendReportThread.start();
        }
    }

    private static class SDKReportClientItem {
        public String mLogStepDesc = "";
        public String mLogErrorDesc = "";
        public int mLogIndex;
        public long mCurrentTime;
        public SDKReportClientBridge.LogExtraInfo mLogExtraInfo = null;
    }

    private static class SendReportThread extends Thread {

        /**
         * Builds the fields in a fixed order separated by '|', with two pairs joined by '&'
         * instead: channel with install UUID, and device model with manufacturer. With version
         * code 12, client version "1.0", index 1 and time 350, the line starts
         * "12|1.0|1|350|unity2017_launch_log|". For each id the DeviceInformation value is used
         * first and a Util or AppInfo lookup second.
         */
        protected String WrapLog(String logstepdesc, String logerrordesc, int logindex, long currenttime, SDKReportClientBridge.LogExtraInfo logextrainfo) {
            String str = "";
            str += AppInfo.getAPKVersionCode();
            str += "|";
            str += AppInfo.getClientVersion();
            str += "|";
            str += logindex;
            str += "|";
            str += currenttime;
            str += "|unity2017_launch_log";
            {
                String gpsadids = AppInfo.getGPSAdId();
                if (gpsadids == null || gpsadids.isEmpty()) {
                    // A gps_adid found here is saved to AppInfo and to the preferences, so later
                    // reports take it straight from AppInfo.
                    String paramadid = DeviceInformation.GetParams("gps_adid");
                    if (paramadid == null || paramadid.isEmpty()) {
                    } else {
                        AppInfo.setGPSAdId(paramadid);
                        try {
                            SharedPreferences.Editor editor = mSharedPreferences.edit();
                            editor.putString("__GPSAdId__", paramadid);
                            editor.commit();
                        } catch (Throwable e) {
                        }
                        gpsadids = paramadid;
                    }
                }
                if (gpsadids == null || gpsadids.isEmpty()) {
                    if (AppInfo.isDebugMode()) {
                        Log.w(TAG, "Warning, gps_adid is null or empty");
                    }
                }
                // String concatenation writes a null id as the text "null".
                str += "|" + gpsadids;
            }
            {
                String macmd5 = DeviceInformation.GetParams("mac_md5");
                if (macmd5 == null || macmd5.isEmpty()) {
                    macmd5 = Util.getMACMD5(mActivity);
                    if (macmd5 == null || macmd5.isEmpty()) {
                        if (AppInfo.isDebugMode()) {
                            Log.w(TAG, "Warning, mac_md5 is null or empty");
                        }
                    }
                }
                str += "|" + macmd5;
            }
            {
                String androidid = DeviceInformation.GetParams("android_id");
                if (androidid == null || androidid.isEmpty()) {
                    androidid = Util.getAndroidId(mActivity);
                    if (androidid == null || androidid.isEmpty()) {
                        if (AppInfo.isDebugMode()) {
                            Log.w(TAG, "Warning, android_id is null or empty");
                        }
                    }
                }
                str += "|" + androidid;
            }
            str += "|" + AppInfo.getChannel();
            str += "&" + AppInfo.getInstallUUID();
            {
                String cpu_type = Util.getCPUType(mActivity);
                if (cpu_type == null || cpu_type.isEmpty()) {
                    if (AppInfo.isDebugMode()) {
                        Log.w(TAG, "Warning, cpu_type is null or empty");
                    }
                }
                str += "|" + cpu_type;
            }
            {
                String str_device = "";
                String device_name = DeviceInformation.GetParams("device_name");
                if (device_name == null || device_name.isEmpty()) {
                    device_name = Util.getDeviceModel();
                    if (device_name == null || device_name.isEmpty()) {
                        if (AppInfo.isDebugMode()) {
                            Log.w(TAG, "Warning, device_model is null or empty");
                        }
                    }
                }
                String device_manufacturer = DeviceInformation.GetParams("device_manufacturer");
                if (device_manufacturer == null || device_manufacturer.isEmpty()) {
                    device_manufacturer = Util.getManufacturer();
                    if (device_manufacturer == null || device_manufacturer.isEmpty()) {
                        if (AppInfo.isDebugMode()) {
                            Log.w(TAG, "Warning, device_manufacturer is null or empty");
                        }
                    }
                }
                str_device = device_name + "&" + device_manufacturer;
                str += "|" + str_device;
            }
            // line breaks are escaped so that each report stays on one line
            if (!TextUtils.isEmpty(logstepdesc)) {
                logstepdesc = logstepdesc.replace("\r", "\\r").replace("\n", "\\n");
            }
            if (!TextUtils.isEmpty(logerrordesc)) {
                logerrordesc = logerrordesc.replace("\r", "\\r").replace("\n", "\\n");
            }
            str += "|" + logstepdesc;
            str += "|" + logerrordesc;
            // A null extra info is replaced by a fresh default object so that every field below
            // still gets appended.
            if (logextrainfo == null) {
                logextrainfo = new SDKReportClientBridge.LogExtraInfo();
            }
            str += "|" + logextrainfo.mUnzipTotalTimeMS;
            str += "|" + logextrainfo.mUnzipErrorFile;
            str += "|" + logextrainfo.mFreeDiskspace;
            str += "|" + logextrainfo.mTotalDiskspace;
            str += "|" + logextrainfo.mPackageSize;
            str += "|" + logextrainfo.mAppSize;
            str += "|" + logextrainfo.mDataSize;
            str += "|" + logextrainfo.mCacheSize;
            str += "|" + AppInfo.getOSVersion();
            str += "|" + AppInfo.getEngineVersion();
            str += "|" + AppInfo.getEngineInnerversion();
            str += "|" + logextrainfo.mUnzipVersion;
            str += "|" + logextrainfo.mCPUMaxFreq;
            str += "|" + logextrainfo.mSystemMemory;
            str += "|" + logextrainfo.mAvailableMemory;
            str += "|" + logextrainfo.mPSSBegin;
            str += "|" + logextrainfo.mPSSEnd;
            str += "|" + logextrainfo.mThreadCount;
            // Normalizing to "" keeps the text "null" out of the scripting backend field.
            if (mScriptingBackend == null || mScriptingBackend.isEmpty()) {
                mScriptingBackend = "";
                if (AppInfo.isDebugMode())
                    Log.w(TAG, "Warning, scripting backend is null or empty");
            }
            str += "|" + mScriptingBackend;
            str += "|" + AppInfo.getAPKUUId();
            str += "|" + AppInfo.getLaunchCount();
            str += "|" + AppInfo.getSceneName();
            str += "|" + AppInfo.getSceneProcessId();
            str += "|" + AppInfo.getSceneSessionId();
            str += "|" + AppInfo.getExtractUUId();
            return str;
        }

        /**
         * Layout: byte 0x02, the payload's byte length in ASCII digits followed by a comma, the
         * payload in the platform default charset, then 10 zero bytes. A 5-byte payload gives "5,"
         * (2 bytes) and an 18-byte buffer: 1 + 2 + 5 written bytes plus 10 zeros. The length
         * counts bytes, not characters.
         */
        private byte[] WrapBuffer(String logstr) {
            byte[] rawbuffer = logstr.getBytes();
            int rawbuffersize = rawbuffer.length;
            String ascii_rawbuffersizestr = rawbuffersize + ",";
            byte[] ascii_rawbuffersizebytes = ascii_rawbuffersizestr.getBytes();
            int ascii_rawbuffersize = ascii_rawbuffersizebytes.length;
            byte[] sendbuffer = new byte[ascii_rawbuffersize + rawbuffersize + 1 + 10];

            sendbuffer[0] = 0x02;
            System.arraycopy(ascii_rawbuffersizebytes, 0, sendbuffer, 1, ascii_rawbuffersize);
            System.arraycopy(rawbuffer, 0, sendbuffer, 1 + ascii_rawbuffersize, rawbuffersize);
            return sendbuffer;
        }

        @Override
        public void run() {
            try {
                // 10 is Android's background thread priority.
                android.os.Process.setThreadPriority(10);
            } catch (Throwable e) {
            }
            // Checks up to 22 times with 21 sleeps of 50 ms, about one second, until device
            // parameters and the scripting backend are both ready. After that the pass loop starts
            // anyway, and any missing values go out empty or as fallbacks.
            int j = 0;
            do {
                try {
                    if ((DeviceInformation.IsFinished() && mScriptingBackend != null && mScriptingBackend.length() > 0) || j > 20) {
                        break;
                    }
                    try {
                        Thread.sleep(50L);
                    } catch (Throwable e) {
                    }
                } catch (Throwable e) {
                    break;
                }
                ++j;
            } while (true);

            // Four passes. Reports queued during a pass go out on the next one, and those queued
            // after the last pass go to a new sender started at the end of run.
            for (int i = 0; i <= 3; ++i) {
                // Lock order is wait list, then new list. The new list's lock is dropped before
                // the wait list is cleared, so the move and the clear stay atomic only for
                // producers.
                mWaitSendLock.lock();
                mNewSendLock.lock();
                mNewSendList.addAll(mWaitSendList);
                mNewSendLock.unlock();
                mWaitSendList.clear();
                mWaitSendLock.unlock();

                // Held across the whole batch, including the network calls.
                mNewSendLock.lock();
                for (j = 0; j < mNewSendList.size(); ++j) {
                    // One connection attempt per item with no retry; if it fails, the item is lost
                    // when the list is cleared.
                    do {
                        Socket socket = null;
                        try {
                            // A one-second read timeout is set on the socket.
                            socket = new Socket(AppInfo.getReportIP(), AppInfo.getReportPort());
                            try {
                                socket.setKeepAlive(true);
                            } catch (Throwable e) {
                            }
                            try {
                                socket.setTcpNoDelay(true);
                            } catch (Throwable e) {
                            }
                            try {
                                socket.setSoTimeout(1000);
                            } catch (Throwable e) {
                            }
                            for (int k = 0; ; ++k) {
                                if (socket.isConnected())
                                    break;
                                if (k > 10)
                                    break;
                                try {
                                    Thread.sleep(50L);
                                } catch (Throwable e) {
                                }
                            }
                        } catch (Throwable e) {
                            socket = null;
                            e.printStackTrace();
                        }
                        if (socket != null && socket.isConnected()){
                            try {
                                SDKReportClientItem item = mNewSendList.get(j);
                                // WrapLog runs here, so device and AppInfo fields reflect send
                                // time while mCurrentTime reflects enqueue time.
                                String logstr = WrapLog(item.mLogStepDesc, item.mLogErrorDesc, item.mLogIndex, item.mCurrentTime, item.mLogExtraInfo);
                                byte[] sendbuffer = WrapBuffer(logstr);
                                OutputStream output = socket.getOutputStream();
                                output.write(sendbuffer);
                                output.flush();
                                output.close();
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            try {
                                socket.close();
                                socket = null;
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                socket.close();
                                socket = null;
                            } catch (Throwable e) {
                            }
                        }
                    } while (false);
                    // Also counts items whose connection attempt failed.
                    ++mSendCount;
                }
                try {
                    Thread.sleep(50L);
                } catch (Throwable e) {
                }
                // The batch is cleared whether or not each send succeeded.
                mNewSendList.clear();
                mNewSendLock.unlock();
            }
            // Reports queued after the last pass start a new sender here.
            mWaitSendLock.lock();
            // Clearing the flag under mWaitSendLock means a concurrent SendReport either queued
            // its item before this check, so it is found here, or it runs after the flag is
            // cleared and starts its own sender.
            mThreadIsRunning = false;
            if (mWaitSendList.size() > 0)
                CheckSendReportThread();
            mWaitSendLock.unlock();
        }
    }
}
