// Stand-in for the game-live framework's MonitorSettings: applies the monitor's sampling/host settings.
package com.bytedance.ttgame.gamelive.framework.monitor;

import org.json.JSONObject;

public final class MonitorSettings {
    public static JSONObject settings;

    public static void apply(JSONObject value) { settings = value; }
}
