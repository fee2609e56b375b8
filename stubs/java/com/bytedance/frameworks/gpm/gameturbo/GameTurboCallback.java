// Stand-in for the gameturbo SDK's callback to the game (com.bytedance.frameworks.gpm.gameturbo.GameTurboCallback):
// the init result, frequency (thermal) levels and temperatures reported by a backend.
package com.bytedance.frameworks.gpm.gameturbo;

public interface GameTurboCallback {
    void onSuccess(boolean supported);
    void notifyFrequency(int level, int rawState);
    void notifyTemperature(String temperature);
}
