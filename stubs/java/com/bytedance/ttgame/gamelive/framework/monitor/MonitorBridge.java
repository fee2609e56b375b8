// Stand-in for the game-live framework's MonitorBridge: where the sub-process monitor sends its data.
package com.bytedance.ttgame.gamelive.framework.monitor;

public final class MonitorBridge {
    public static String host;

    public static void setHost(String value) { host = value; }
}
