/*
 * Runnable that reads CPU frequencies through AndroidUtile and adds thread, process and core-count
 * entries to a string map. It turns the map into a JSON object and, when both callback names are
 * non-empty, posts the JSON text to Unity through AndroidUtile$14$1 on the UI thread. The map is
 * local to each run and cleared at the end.
 */
package com.privotix.unityplugin;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

// Collects CPU frequencies (all cores when coreNum < 0) and posts them as JSON to Unity.
class AndroidUtile$14 implements Runnable {
    private static final String TAG = "MobaGame-AndroidUtile";

    private final int coreNum;
    private final String callbackGameObjectName;
    private final String callbackMethodName;
    private final Activity activity;

    AndroidUtile$14(
            int coreNum,
            String callbackGameObjectName,
            String callbackMethodName,
            Activity activity) {
        this.coreNum = coreNum;
        this.callbackGameObjectName = callbackGameObjectName;
        this.callbackMethodName = callbackMethodName;
        this.activity = activity;
    }

    @Override
    public void run() {
        Map map = new HashMap();
        // Any negative coreNum selects every core. The current and max arrays are walked
        // separately, so they may differ in length and each yields its own keys, e.g.
        // currFreq_cpu0 through currFreq_cpu7 for an eight-entry array.
        if (coreNum < 0) {
            double[] currFreqRet = AndroidUtile.GetCpusAllCoreCurFreq();
            double[] maxFreqRet = AndroidUtile.GetCpusAllCoreMaxFreq();
            for (int i = 0; i < currFreqRet.length; i++) {
                map.put("currFreq_cpu" + i, String.valueOf(currFreqRet[i]));
            }
            for (int i = 0; i < maxFreqRet.length; i++) {
                map.put("maxFreq_cpu" + i, String.valueOf(maxFreqRet[i]));
            }
        } else {
            // For coreNum 2 the map ends up with five entries: currFreq_cpu2, maxFreq_cpu2,
            // threadId, processId and cpunum.
            double _currFreqRet = AndroidUtile.GetCpuCoreCurFreq(coreNum);
            double _maxFreqRet = AndroidUtile.GetCpuCoreMaxFreq(coreNum);
            map.put("currFreq_cpu" + coreNum, String.valueOf(_currFreqRet));
            map.put("maxFreq_cpu" + coreNum, String.valueOf(_maxFreqRet));
        }
        // Records the id of whichever thread runs this Runnable, not the UI thread.
        map.put("threadId", String.valueOf(Thread.currentThread().getId()));
        map.put("processId", String.valueOf(android.os.Process.myPid()));
        map.put("cpunum", String.valueOf(AndroidUtile.getNumberOfCPUCores()));
        try {
            JSONObject obj = new JSONObject(map);
            if (callbackGameObjectName != null && !callbackGameObjectName.isEmpty() &&
                    callbackMethodName != null && !callbackMethodName.isEmpty()) {
                // 回调给主线程
                final String message = obj.toString();
                activity.runOnUiThread(new AndroidUtile$14$1(callbackGameObjectName, callbackMethodName, message));
            }
        } catch (Throwable _e) {
            if (Utile.isDebug()) {
                Utile.LogError(TAG, "StartCollectCPUFreq, Throwable: " + _e.toString());
            }
        }
        map.clear();
    }
}
