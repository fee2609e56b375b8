// Stand-in for the gameturbo SDK's backend contract (com.bytedance.frameworks.gpm.gameturbo.IGameTurbo):
// the 18 members that the phone-maker backends implement.
package com.bytedance.frameworks.gpm.gameturbo;

import android.content.Context;

public interface IGameTurbo {
    void init(Context context, GameTurboCallback callback);
    String getVersion();
    void updateBespokeStatus(String status);
    void setTargetFPS(int fps);
    boolean isSupported();
    void registerCallback(GameTurboCallback callback);
    void setCoreThreadID(int logicThreadID, int renderThreadID);
    void setCoreThreadID(int threadID);
    void setNonCoreThreadId(int threadID);
    void setBindCoreOperation(int a, int b);
    void startScene(int sceneID);
    void setNetworkLatency(int latency);
    void setQualityLevel(int level);
    void setResolutionLevel(int level);
    void setNumberOfPlayersOnScreen(int num);
    void getSystemStatus();
    void startGame();
    void endGame();
}
