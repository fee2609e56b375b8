// Stand-in for the game-live framework's MonitorLauncher: starts the monitor SDK with the common params.
package com.bytedance.ttgame.gamelive.framework.monitor;

import org.json.JSONObject;

public final class MonitorLauncher {
    public static JSONObject params;

    public static void launch(JSONObject commonParams) { params = commonParams; }
}
