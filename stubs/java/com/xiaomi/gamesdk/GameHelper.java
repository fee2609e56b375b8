// Stand-in for the Xiaomi game SDK (com.xiaomi.gamesdk.GameHelper) and the device's game service behind it: the
// device says whether this game is supported (supportedGame), each request is recorded, and the device sends
// thermal levels to the registered listener.
package com.xiaomi.gamesdk;

import java.util.ArrayList;
import java.util.List;

import sdk.xiaomi.game.ResourceType;
import sdk.xiaomi.game.ThreadLevel;
import sdk.xiaomi.game.listener.ThermalLevelListener;

public class GameHelper {
    public static GameHelper instance;
    public boolean supportedGame;
    public String sdkVersion = "1.0";
    /** Requests in order, e.g. "gameLoading true" or "updateGameInfo {...}". */
    public final List<String> calls = new ArrayList<>();
    public ThermalLevelListener thermalListener;

    public static synchronized GameHelper getInstance() {
        if (instance == null) instance = new GameHelper();
        return instance;
    }

    public void sendThermalLevel(int level) {
        if (thermalListener != null) thermalListener.onLevelChanged(level);
    }

    public boolean isSupportedGame() { return supportedGame; }
    public String getSdkVersion() { return sdkVersion; }
    public void registerThermalChangedListener(ThermalLevelListener listener) { thermalListener = listener; }
    public void unregisterThermalChangedListener(ThermalLevelListener listener) {
        if (thermalListener == listener) thermalListener = null;
    }
    public void gameLoading(boolean on) { calls.add("gameLoading " + on); }
    public void gameUpdating(boolean on) { calls.add("gameUpdating " + on); }
    public void lightScene(boolean on, int ms) { calls.add("lightScene " + on + " " + ms); }
    public void battleStart(boolean on) { calls.add("battleStart " + on); }
    public void heavyScene(boolean on, int ms) { calls.add("heavyScene " + on + " " + ms); }
    public void tagThread(int tid, ResourceType type, ThreadLevel level) { calls.add("tagThread " + tid + " " + type + " " + level); }
    public void updateGameInfo(String json) { calls.add("updateGameInfo " + json); }
}
