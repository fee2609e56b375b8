// Stand-in for the game-live framework's MonitorConfig: what the hybrid WebView monitor reports under.
package com.bytedance.ttgame.gamelive.framework.base;

public interface MonitorConfig {
    String getEnvName();
    String getAppId();
    boolean isTestEnv();
    String getDeviceId();
    String getInstallId();
    String getChannel();
    String getUserId();
    String getUserIdAlias();
    String getCountry();
    String getLanguage();
}
