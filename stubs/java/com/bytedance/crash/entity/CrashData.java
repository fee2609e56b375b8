// Stand-in for the npth crash SDK's CrashData: the JSON body of one crash report.
package com.bytedance.crash.entity;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class CrashData {
    private final JSONObject json;

    public CrashData(JSONObject json) { this.json = json; }

    public static CrashData warpDart(long time, Context context, String stack) {
        CrashData data = new CrashData(new JSONObject());
        data.put("crash_time", time);
        data.put("data", stack);
        data.put("package", context.getPackageName());
        return data;
    }

    public static CrashData wrapGame(Context context, String type, String sceneId, String errors) {
        CrashData data = new CrashData(new JSONObject());
        data.put("crash_time", System.currentTimeMillis());
        data.put("game_type", type);
        data.put("scene_id", sceneId);
        data.put("data", errors);
        data.put("package", context.getPackageName());
        return data;
    }

    public JSONObject getJson() { return json; }

    public static void putJson(JSONObject target, Map<? extends String, ? extends String> map) {
        try {
            for (Map.Entry<? extends String, ? extends String> e : map.entrySet()) target.put(e.getKey(), e.getValue());
        } catch (JSONException ignored) {
        }
    }

    public void put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
        }
    }
}
