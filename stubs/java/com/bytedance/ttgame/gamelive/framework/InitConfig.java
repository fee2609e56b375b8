// Stand-in for the game-live framework's InitConfig: what the host game hands to the SDK in the main process.
package com.bytedance.ttgame.gamelive.framework;

public class InitConfig {
    final boolean debug, testEnv;
    final String deviceId, installId, channel, userId, monitorHost;

    public InitConfig(boolean debug, boolean testEnv, String deviceId, String installId, String channel,
                      String userId, String monitorHost) {
        this.debug = debug;
        this.testEnv = testEnv;
        this.deviceId = deviceId;
        this.installId = installId;
        this.channel = channel;
        this.userId = userId;
        this.monitorHost = monitorHost;
    }

    public String getMonitorHost() { return monitorHost; }
}
