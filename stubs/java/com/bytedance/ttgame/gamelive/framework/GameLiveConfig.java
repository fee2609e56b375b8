// Stand-in for the game-live framework's GameLiveConfig. The main process keeps the InitConfig and caches it
// as "GlobalParams" JSON (CacheUtils); a sub-process reads the params back through setGlobalParams.
package com.bytedance.ttgame.gamelive.framework;

import android.content.Context;

import com.bytedance.ttgame.gamelive.framework.utils.CacheUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class GameLiveConfig {
    private static JSONObject params = new JSONObject();
    private static boolean subProcess;

    public static void init(Context context, InitConfig config) throws JSONException {
        params = new JSONObject().put("debug", config.debug).put("testEnv", config.testEnv)
                .put("deviceId", config.deviceId).put("installId", config.installId)
                .put("channel", config.channel).put("userId", config.userId)
                .put("monitorHost", config.monitorHost);
        CacheUtils.write("GlobalParams", params.toString(), context);
    }

    public static void initInSubProcess(Context context) { subProcess = true; }

    public static void setGlobalParams(String json) throws JSONException { params = new JSONObject(json); }

    public static boolean isSubProcess() { return subProcess; }

    public static boolean isDebug() { return params.optBoolean("debug"); }

    public static boolean isTestEnv() { return params.optBoolean("testEnv"); }

    public static String getDeviceId() { return params.optString("deviceId"); }

    public static String getInstallId() { return params.optString("installId"); }

    public static String getChannel() { return params.optString("channel"); }

    public static String getUserId() { return params.optString("userId"); }

    public static JSONObject getMonitorParams() throws JSONException {
        return new JSONObject().put("device_id", getDeviceId()).put("channel", getChannel());
    }

    public static JSONObject getMonitorSettings() throws JSONException {
        return new JSONObject().put("host", params.optString("monitorHost"));
    }

    public static Object getLogDepend() { return isDebug() ? "logcat" : null; }

    public static Object getWebDepend() { return params; }
}
