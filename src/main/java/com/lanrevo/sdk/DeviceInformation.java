/*
 * Keeps one process-wide map of device parameters, guarded by a single static ReentrantLock, and
 * answers lookups from it. Init runs a RunnableThread once on a one-thread executor. The map stays
 * null until SetParams supplies it, and until then GetParams and LazyGetAll return "" and
 * IsFinished returns false. Values gathered by FatchWifiStateInfo go into a side map, and
 * FillOtherParameters copies them into the main map whenever either side changes, so the two can
 * arrive in any order. addString, addBoolean and addLong write normalized strings into any map the
 * caller passes.
 */
package com.lanrevo.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

public class DeviceInformation {

    private final static String TAG = "DeviceInformation";
    /**
     * Null until SetParams runs, and being non-null is the readiness signal for IsFinished,
     * GetParams and LazyGetAll. SetParams stores the caller's map object itself, so
     * FillOtherParameters writes into that same object.
     */
    private static Map<String, String> mDeviceParameters = null;
    /**
     * Holds values that can arrive before the main map exists; FillOtherParameters merges them in
     * later.
     */
    private static Map<String, String> mOtherParameters = new HashMap<String, String>();

    /**
     * Set only by Init and never cleared, so later Init calls only replace mStaticContext.
     */
    private static boolean mIsInited = false;
    private static ReentrantLock mThreadLock = new ReentrantLock();
    private static RunnableThread mRunnableThread = null;
    public static Activity mStaticContext = null;

    /**
     * Takes the ids from DeviceUtil after reloadNonPlayIds. If storing them throws, the error is
     * logged and the merge still runs, so values stored earlier are still copied.
     */
    public static void FatchWifiStateInfo(Context activity) {
        DeviceUtil.reloadNonPlayIds(activity);
        try {
            mOtherParameters.put("mac_md5", DeviceUtil.macShortMd5);
            mOtherParameters.put("android_id", DeviceUtil.androidId);
        }catch(Throwable e){
            Log.e(TAG, "FatchWifiStateInfo, Throwable: " + e.toString());
        }
        FillOtherParameters();
    }

    /**
     * The lock is released before FillOtherParameters, which takes the same lock itself.
     */
    public static void SetParams(Map<String, String> params) {
        mThreadLock.lock();
        mDeviceParameters = params;
        mThreadLock.unlock();
        FillOtherParameters();
    }

    /**
     * A null value is stored as "". Any exception from put, for example from a map that rejects
     * writes, is swallowed and the lock is still released.
     */
    public static void addString(Map<String, String> params, String key, String value) {
        mThreadLock.lock();
        try {
            if (value == null) {
                params.put(key, "");
            } else {
                params.put(key, value);
            }
        } catch (Exception e) {
        }
        mThreadLock.unlock();
    }

    /**
     * true becomes "1", false becomes "0" and null becomes "", by way of addLong and addString.
     */
    public static void addBoolean(Map<String, String> params, String key, Boolean value) {
        if (value == null) {
            addString(params, key, "");
        } else {
            final int intValue = value ? 1 : 0;
            addLong(params, key, (long) intValue);
        }
    }

    /**
     * Negative numbers are stored as "", so -1 gives "" and 42 gives "42".
     */
    public static void addLong(Map<String, String> params, String key, long value) {
        if (value < 0) {
            addString(params, key, "");
        } else {
            addString(params, key, Long.toString(value));
        }
    }


    /**
     * mStaticContext is replaced on every call, even after the first call has started the worker.
     * The executor is local and holds a single thread.
     */
    public static void Init(Context activity, Activity context_activity) {
        mStaticContext = context_activity;
        if (mIsInited) {
            return;
        }
        ExecutorService ex = Executors.newFixedThreadPool(1);
        mRunnableThread = new RunnableThread(activity);
        ex.execute(mRunnableThread);
        mIsInited = true;
    }

    /**
     * Checks run in order: initialized, map ready, then a usable key. Each failed check logs and
     * returns "". A missing key also returns "", but a key stored with a null value returns null.
     */
    public static String GetParams(String param) {
        if (!mIsInited) {
            Log.e(TAG, "GetParams, must init first");
            return "";
        }
        if (mDeviceParameters == null) {
            Log.e(TAG, "GetParams, please wait util thread finish");
            return "";
        }
        if (param == null || param.isEmpty()) {
            Log.e(TAG, "GetParams, param must not be nil or empty");
            return "";
        }
        mThreadLock.lock();
        String ret = "";
        if (mDeviceParameters.containsKey(param)) {
            String value = mDeviceParameters.get(param);
            ret = value;
        } else {
            //params or others do not containsKey
            Log.e(TAG, "GetParams, don't have key: " + param);
        }
        mThreadLock.unlock();
        return ret;
    }

    public static boolean IsFinished() {
        mThreadLock.lock();
        boolean ret = (mDeviceParameters != null);
        mThreadLock.unlock();
        return ret;
    }

    /**
     * Joins the entries as key=value pairs separated by "&", in the map's iteration order and
     * without escaping. A map iterating a=1 then b=2 gives "a=1&b=2", and an empty map gives "".
     */
    public static String LazyGetAll() {
        if (!mIsInited) {
            Log.e(TAG, "LazyGetAll, must init first");
            return "";
        }
        if (mDeviceParameters == null) {
            Log.e(TAG, "LazyGetAll, please wait util thread finish");
            return "";
        }
        String ret = "";
        mThreadLock.lock();
        for (Map.Entry<String, String> entry : mDeviceParameters.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            String str = key + "=" + value;
            if (ret.isEmpty()) {
                ret = str;
            } else {
                ret = ret + "&" + str;
            }
        }
        mThreadLock.unlock();
        return ret;
    }

    /**
     * The do/while(false) lets each break jump to the single unlock. Side-map entries overwrite
     * main-map entries that have the same key.
     */
    private static void FillOtherParameters() {
        mThreadLock.lock();
        do {
            if (mDeviceParameters == null) {
                break;
            }
            try{
                Map<String, String> others = mOtherParameters;
                if (others==null){
                    break;
                }
                for (Map.Entry<String, String> entry : others.entrySet()) {
                    try{
                        String key = entry.getKey();
                        String value = entry.getValue();
                        mDeviceParameters.put(key, value);
                    }catch(Throwable e){
                        Log.e(TAG, "FillOtherParameters, Throwable 1: " + e.toString());
                    }
                }
            }catch(Throwable e){
                Log.e(TAG, "FillOtherParameters, Throwable 2: " + e.toString());
            }
        } while (false);
        mThreadLock.unlock();
    }
}
